/*
 * Declares the mod's network packets as one fixed list of specs. Each spec pairs a numeric ID, a
 * path-like name, a message class and a codec, and serverbound specs also carry the handler that
 * runs for the sending ServerPlayer. register hands the whole list to JjaNetwork during common
 * setup, and packets() exposes that same list. The transaction packets 14, 48 and 49 reply through
 * sendTechniqueManagementState, which returns the resulting state message, the class registered as
 * ID 15, to the sender. Other serverbound packets delegate to input facades or to dedicated packet
 * handler classes.
 */
package com.miravio.jja.registration;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.integration.forge.network.JjaPacketCodec;
import com.miravio.jja.integration.forge.network.JjaPacketSpec;
import com.miravio.jja.integration.forge.playerdata.network.JjaPlayerStateSyncMessage;
import com.miravio.jja.jujutsu.barrier.curtain.JjaCurtainVisualStateMessage;
import com.miravio.jja.jujutsu.barrier.de.DomainRadiusPacketHandler;
import com.miravio.jja.jujutsu.barrier.de.JjaBarrierlessDomainDomainVisualStateMessage;
import com.miravio.jja.jujutsu.barrier.de.JjaDomainBarrierPassWindowMessage;
import com.miravio.jja.jujutsu.barrier.de.JjaDomainRadiusHoldMessage;
import com.miravio.jja.jujutsu.body.BodyHealthDebugInput;
import com.miravio.jja.jujutsu.body.BodyHealthMutationService;
import com.miravio.jja.jujutsu.body.JjaBodyHealthDebugOpenMessage;
import com.miravio.jja.jujutsu.body.JjaBodyHealthSyncMessage;
import com.miravio.jja.jujutsu.body.JjaPartHealthOpenMessage;
import com.miravio.jja.jujutsu.body.JjaRedistributePartHealthMessage;
import com.miravio.jja.jujutsu.body.JjaSetAllActivePartsToOneHPMessage;
import com.miravio.jja.jujutsu.ct.activation.JjaPhysicalAttackAnimationMirrorMessage;
import com.miravio.jja.jujutsu.ct.character.choso.network.JjaPiercingBloodBeamFrameMessage;
import com.miravio.jja.jujutsu.ct.character.hanami.network.JjaHanamiWoodenBallVisualMessage;
import com.miravio.jja.jujutsu.ct.character.kenjaku.JjaKenjakuBodyVisualStateMessage;
import com.miravio.jja.jujutsu.ct.character.kenjaku.JjaKenjakuUseKeyReleasedMessage;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyInput;
import com.miravio.jja.jujutsu.ct.character.megumi.network.JjaIncompleteDivineDogVisualMessage;
import com.miravio.jja.jujutsu.ct.character.megumi.network.JjaMegumiShadowHotbarSwapMessage;
import com.miravio.jja.jujutsu.ct.character.megumi.network.MegumiShadowPacketHandler;
import com.miravio.jja.jujutsu.ct.character.okkotsu.JjaOkkotsuRikaHudStateMessage;
import com.miravio.jja.jujutsu.ct.character.rozetsu.network.JjaRozetsuSummonAvailabilityMessage;
import com.miravio.jja.jujutsu.ct.display.JjaCooldownHudDurationMessage;
import com.miravio.jja.jujutsu.ct.management.JjaSummonControlTransactionMessage;
import com.miravio.jja.jujutsu.ct.management.JjaTechniqueManagementOpenMessage;
import com.miravio.jja.jujutsu.ct.management.JjaTechniqueManagementStateMessage;
import com.miravio.jja.jujutsu.ct.management.JjaTechniqueSettingTransactionMessage;
import com.miravio.jja.jujutsu.ct.management.JjaTechniqueSlotAssignMessage;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementInput;
import com.miravio.jja.jujutsu.ct.summon.JjaShikigamiEnhancementToggleMessage;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementInput;
import com.miravio.jja.jujutsu.ct.visual.JjaAttackVisualParticleMessage;
import com.miravio.jja.jujutsu.rct.JjaBrainDestructionHoldMessage;
import com.miravio.jja.jujutsu.rct.JjaBrainDestructionHoldStateMessage;
import com.miravio.jja.jujutsu.rct.JjaRCTToggleMessage;
import com.miravio.jja.jujutsu.rct.RCTPacketHandler;
import com.miravio.jja.jujutsu.rct.RCTSettings;
import com.miravio.jja.jujutsu.revival.JjaReviveAssistHudMessage;
import com.miravio.jja.jujutsu.revival.JjaReviveCoreClickMessage;
import com.miravio.jja.jujutsu.revival.JjaReviveGiveUpMessage;
import com.miravio.jja.jujutsu.revival.JjaReviveHoldMessage;
import com.miravio.jja.jujutsu.revival.JjaReviveStateMessage;
import com.miravio.jja.jujutsu.revival.RevivalInput;
import com.miravio.jja.jujutsu.revival.RevivalPacketHandler;
import com.miravio.jja.jujutsu.trait.sixeyes.JjaOwnedSummonOverlayMessage;
import com.miravio.jja.jujutsu.trait.sixeyes.JjaSukunaTargetedParticleMarkerMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyExtraHandItemsMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyExtraHandUseAnimationMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyExtraLeftUseMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyStateMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyPacketHandler;
import com.miravio.jja.network.ServerPlayTransport;
import com.miravio.jja.player.input.network.JjaPlayerInputHoldMessage;
import com.miravio.jja.player.input.network.PlayerInputPacketHandler;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Registration of the network packets and their IDs.
 */
final class JjaPacketCatalog {
    /**
     * Holds 42 specs: 17 serverbound, which each carry a handler, and 25 clientbound, which carry
     * only a codec. The IDs are distinct and rise in list order but are not contiguous, since 3
     * through 11, 18, 35 and 43 do not appear. List.of makes the list unmodifiable and rejects
     * null entries, and it is built once when the class initializes. JjaPacketCodec.empty takes
     * only a factory and is used for messages whose handlers, where they have one, never read the
     * message argument.
     */
    private static final List<JjaPacketSpec<?>> PACKETS = List.of(
            JjaPacketSpec.serverbound(
                    0,
                    "reverse_cursed_technique/toggle",
                    JjaRCTToggleMessage.class,
                    JjaPacketCodec.of(JjaRCTToggleMessage::encode, JjaRCTToggleMessage::new),
                    (player, message) -> JjaRCTToggleMessage.handle(player, message, type -> switch (type) {
                        // This lambda is what JjaRCTToggleMessage.handle receives for the toggle
                        // type. The setting is read when the lambda is called, not when PACKETS is
                        // built, so a later change to RCTSettings is seen by later packets.
                        case OUTPUT -> RCTSettings.outputEnabled();
                        // Each case calls its own RCTSettings accessor, so one toggle type never
                        // reads another type's flag.
                        case BRAIN_REGENERATION -> RCTSettings.brainRegenerationEnabled();
                        // The switch expression has no default branch, so it must cover every
                        // constant of the type enum. Adding a constant there fails compilation
                        // here until a case is added.
                        case AUTO -> RCTSettings.autoEnabled();
                    })),
            JjaPacketSpec.serverbound(
                    1,
                    "technique/summon/enhancement_toggle",
                    JjaShikigamiEnhancementToggleMessage.class,
                    JjaPacketCodec.empty(JjaShikigamiEnhancementToggleMessage::new),
                    (player, message) -> SummonEnhancementInput.toggle(player)),
            JjaPacketSpec.serverbound(
                    2,
                    "technique/management/open",
                    JjaTechniqueManagementOpenMessage.class,
                    JjaPacketCodec.empty(JjaTechniqueManagementOpenMessage::new),
                    (player, message) -> TechniqueManagementInput.open(player)),
            JjaPacketSpec.serverbound(
                    12,
                    "technique/character/kenjaku/use_key_released",
                    JjaKenjakuUseKeyReleasedMessage.class,
                    JjaPacketCodec.empty(JjaKenjakuUseKeyReleasedMessage::new),
                    (player, message) -> KenjakuBodyInput.releaseUseKey(player)),
            JjaPacketSpec.serverbound(
                    13,
                    "technique/character/megumi/shadow_hotbar_swap",
                    JjaMegumiShadowHotbarSwapMessage.class,
                    JjaPacketCodec.of(JjaMegumiShadowHotbarSwapMessage::encode, JjaMegumiShadowHotbarSwapMessage::new),
                    MegumiShadowPacketHandler::handle),
            JjaPacketSpec.serverbound(
                    14,
                    "technique/management/registration_mutation",
                    JjaTechniqueSlotAssignMessage.class,
                    JjaPacketCodec.of(JjaTechniqueSlotAssignMessage::encode, JjaTechniqueSlotAssignMessage::new),
                    (player, message) -> sendTechniqueManagementState(player,
                            JjaTechniqueSlotAssignMessage.handle(player, message))),
            JjaPacketSpec.clientbound(
                    15,
                    "technique/management/state",
                    JjaTechniqueManagementStateMessage.class,
                    JjaPacketCodec.of(JjaTechniqueManagementStateMessage::encode, JjaTechniqueManagementStateMessage::new)),
            JjaPacketSpec.clientbound(
                    16,
                    "technique/cooldown_hud/duration",
                    JjaCooldownHudDurationMessage.class,
                    JjaPacketCodec.of(JjaCooldownHudDurationMessage::encode, JjaCooldownHudDurationMessage::new)),
            JjaPacketSpec.clientbound(
                    17,
                    "technique/character/okkotsu/rika_hud_state",
                    JjaOkkotsuRikaHudStateMessage.class,
                    JjaPacketCodec.of(JjaOkkotsuRikaHudStateMessage::encode, JjaOkkotsuRikaHudStateMessage::new)),
            JjaPacketSpec.serverbound(
                    19,
                    "reverse_cursed_technique/brain_destruction_hold",
                    JjaBrainDestructionHoldMessage.class,
                    JjaPacketCodec.of(JjaBrainDestructionHoldMessage::encode, JjaBrainDestructionHoldMessage::new),
                    RCTPacketHandler::handleBrainDestructionHold),
            JjaPacketSpec.clientbound(
                    20,
                    "reverse_cursed_technique/brain_destruction_hold_state",
                    JjaBrainDestructionHoldStateMessage.class,
                    JjaPacketCodec.of(JjaBrainDestructionHoldStateMessage::encode, JjaBrainDestructionHoldStateMessage::new)),
            JjaPacketSpec.clientbound(
                    21,
                    "player/state_sync",
                    JjaPlayerStateSyncMessage.class,
                    JjaPacketCodec.of(JjaPlayerStateSyncMessage::encode, JjaPlayerStateSyncMessage::new)),
            JjaPacketSpec.serverbound(
                    22,
                    "player/input_hold",
                    JjaPlayerInputHoldMessage.class,
                    JjaPacketCodec.of(JjaPlayerInputHoldMessage::encode, JjaPlayerInputHoldMessage::new),
                    PlayerInputPacketHandler::handle),
            JjaPacketSpec.clientbound(
                    23,
                    "player/body/health_sync",
                    JjaBodyHealthSyncMessage.class,
                    JjaPacketCodec.of(JjaBodyHealthSyncMessage::encode, JjaBodyHealthSyncMessage::new)),
            JjaPacketSpec.clientbound(
                    24,
                    "player/body/part_health_open",
                    JjaPartHealthOpenMessage.class,
                    JjaPacketCodec.empty(JjaPartHealthOpenMessage::new)),
            JjaPacketSpec.serverbound(
                    25,
                    "player/body/redistribute_part_health",
                    JjaRedistributePartHealthMessage.class,
                    JjaPacketCodec.empty(JjaRedistributePartHealthMessage::new),
                    (player, message) -> BodyHealthMutationService.redistributePartHealth(player)),
            JjaPacketSpec.clientbound(
                    26,
                    "domain/curtain/visual_state",
                    JjaCurtainVisualStateMessage.class,
                    JjaPacketCodec.of(JjaCurtainVisualStateMessage::encode, JjaCurtainVisualStateMessage::new)),
            JjaPacketSpec.serverbound(
                    27,
                    "domain/expansion/radius_hold",
                    JjaDomainRadiusHoldMessage.class,
                    JjaPacketCodec.of(JjaDomainRadiusHoldMessage::encode, JjaDomainRadiusHoldMessage::new),
                    DomainRadiusPacketHandler::handle),
            JjaPacketSpec.clientbound(
                    28,
                    "domain/expansion/barrier_pass_window",
                    JjaDomainBarrierPassWindowMessage.class,
                    JjaPacketCodec.of(JjaDomainBarrierPassWindowMessage::encode, JjaDomainBarrierPassWindowMessage::new)),
            JjaPacketSpec.clientbound(
                    29,
                    "domain/expansion/barrierless_visual_state",
                    JjaBarrierlessDomainDomainVisualStateMessage.class,
                    JjaPacketCodec.of(
                            JjaBarrierlessDomainDomainVisualStateMessage::encode,
                            JjaBarrierlessDomainDomainVisualStateMessage::new)),
            JjaPacketSpec.clientbound(
                    30,
                    "revival/assist_hud",
                    JjaReviveAssistHudMessage.class,
                    JjaPacketCodec.of(JjaReviveAssistHudMessage::encode, JjaReviveAssistHudMessage::new)),
            JjaPacketSpec.clientbound(
                    31,
                    "revival/state",
                    JjaReviveStateMessage.class,
                    JjaPacketCodec.of(JjaReviveStateMessage::encode, JjaReviveStateMessage::new)),
            JjaPacketSpec.serverbound(
                    32,
                    "revival/hold",
                    JjaReviveHoldMessage.class,
                    JjaPacketCodec.of(JjaReviveHoldMessage::encode, JjaReviveHoldMessage::new),
                    RevivalPacketHandler::handleHold),
            JjaPacketSpec.serverbound(
                    33,
                    "revival/give_up",
                    JjaReviveGiveUpMessage.class,
                    JjaPacketCodec.empty(JjaReviveGiveUpMessage::new),
                    (player, message) -> RevivalInput.giveUp(player)),
            JjaPacketSpec.serverbound(
                    34,
                    "revival/core_click",
                    JjaReviveCoreClickMessage.class,
                    JjaPacketCodec.empty(JjaReviveCoreClickMessage::new),
                    (player, message) -> RevivalInput.clickCore(player)),
            JjaPacketSpec.clientbound(
                    36,
                    "trait/twinned_body/state",
                    JjaTwinnedBodyStateMessage.class,
                    JjaPacketCodec.of(JjaTwinnedBodyStateMessage::encode, JjaTwinnedBodyStateMessage::new)),
            JjaPacketSpec.clientbound(
                    37,
                    "trait/twinned_body/extra_hand_items",
                    JjaTwinnedBodyExtraHandItemsMessage.class,
                    JjaPacketCodec.of(JjaTwinnedBodyExtraHandItemsMessage::encode, JjaTwinnedBodyExtraHandItemsMessage::new)),
            JjaPacketSpec.serverbound(
                    38,
                    "trait/twinned_body/extra_left_use",
                    JjaTwinnedBodyExtraLeftUseMessage.class,
                    JjaPacketCodec.of(JjaTwinnedBodyExtraLeftUseMessage::encode, JjaTwinnedBodyExtraLeftUseMessage::new),
                    TwinnedBodyPacketHandler::handleExtraLeftUse),
            JjaPacketSpec.clientbound(
                    39,
                    "trait/twinned_body/extra_hand_use_animation",
                    JjaTwinnedBodyExtraHandUseAnimationMessage.class,
                    JjaPacketCodec.of(
                            JjaTwinnedBodyExtraHandUseAnimationMessage::encode,
                            JjaTwinnedBodyExtraHandUseAnimationMessage::new)),
            JjaPacketSpec.clientbound(
                    40,
                    "technique/character/kenjaku/body_visual_state",
                    JjaKenjakuBodyVisualStateMessage.class,
                    JjaPacketCodec.of(JjaKenjakuBodyVisualStateMessage::encode, JjaKenjakuBodyVisualStateMessage::new)),
            JjaPacketSpec.clientbound(
                    41,
                    "technique/character/hanami/wooden_ball_visual",
                    JjaHanamiWoodenBallVisualMessage.class,
                    JjaPacketCodec.of(JjaHanamiWoodenBallVisualMessage::encode, JjaHanamiWoodenBallVisualMessage::new)),
            JjaPacketSpec.clientbound(
                    42,
                    "trait/six_eyes/owned_summon_overlay",
                    JjaOwnedSummonOverlayMessage.class,
                    JjaPacketCodec.of(JjaOwnedSummonOverlayMessage::encode, JjaOwnedSummonOverlayMessage::new)),
            JjaPacketSpec.clientbound(
                    44,
                    "technique/visual/attack_particle",
                    JjaAttackVisualParticleMessage.class,
                    JjaPacketCodec.of(JjaAttackVisualParticleMessage::encode, JjaAttackVisualParticleMessage::new)),
            JjaPacketSpec.clientbound(
                    45,
                    "technique/character/choso/piercing_blood_beam_frame",
                    JjaPiercingBloodBeamFrameMessage.class,
                    JjaPacketCodec.of(JjaPiercingBloodBeamFrameMessage::encode, JjaPiercingBloodBeamFrameMessage::new)),
            JjaPacketSpec.clientbound(
                    46,
                    "technique/activation/physical_attack_animation_mirror",
                    JjaPhysicalAttackAnimationMirrorMessage.class,
                    JjaPacketCodec.of(
                            JjaPhysicalAttackAnimationMirrorMessage::encode,
                            JjaPhysicalAttackAnimationMirrorMessage::new)),
            JjaPacketSpec.clientbound(
                    47,
                    "technique/character/megumi/incomplete_divine_dog_visual",
                    JjaIncompleteDivineDogVisualMessage.class,
                    JjaPacketCodec.of(
                            JjaIncompleteDivineDogVisualMessage::encode,
                            JjaIncompleteDivineDogVisualMessage::new)),
            JjaPacketSpec.serverbound(
                    48,
                    "technique/management/setting_transaction",
                    JjaTechniqueSettingTransactionMessage.class,
                    JjaPacketCodec.of(JjaTechniqueSettingTransactionMessage::encode, JjaTechniqueSettingTransactionMessage::new),
                    (player, message) -> sendTechniqueManagementState(player,
                            JjaTechniqueSettingTransactionMessage.handle(player, message))),
            JjaPacketSpec.serverbound(
                    49,
                    "technique/management/control_transaction",
                    JjaSummonControlTransactionMessage.class,
                    JjaPacketCodec.of(JjaSummonControlTransactionMessage::encode, JjaSummonControlTransactionMessage::new),
                    (player, message) -> sendTechniqueManagementState(player,
                            JjaSummonControlTransactionMessage.handle(player, message))),
            JjaPacketSpec.clientbound(
                    50,
                    "player/body/health_debug_open",
                    JjaBodyHealthDebugOpenMessage.class,
                    JjaPacketCodec.empty(JjaBodyHealthDebugOpenMessage::new)),
            JjaPacketSpec.serverbound(
                    51,
                    "player/body/set_all_active_parts_to_one_hp",
                    JjaSetAllActivePartsToOneHPMessage.class,
                    JjaPacketCodec.empty(JjaSetAllActivePartsToOneHPMessage::new),
                    (player, message) -> BodyHealthDebugInput.setAllActivePartsToOneHp(player)),
            JjaPacketSpec.clientbound(
                    52,
                    "technique/character/rozetsu/summon_availability",
                    JjaRozetsuSummonAvailabilityMessage.class,
                    JjaPacketCodec.of(JjaRozetsuSummonAvailabilityMessage::encode, JjaRozetsuSummonAvailabilityMessage::new)),
            JjaPacketSpec.clientbound(
                    53,
                    "trait/six_eyes/sukuna_targeted_particle_marker",
                    JjaSukunaTargetedParticleMarkerMessage.class,
                    JjaPacketCodec.of(
                            JjaSukunaTargetedParticleMarkerMessage::encode,
                            JjaSukunaTargetedParticleMarkerMessage::new)));

    /**
     * The class holds only static state and methods, so it is never instantiated.
     */
    private JjaPacketCatalog() {
    }

    /**
     * Shared reply path for the three transaction packets, which are slot assignment, setting
     * transaction and summon control transaction. Each transaction's handle returns a
     * JjaTechniqueManagementStateMessage, and this method sends it back to the same player who
     * sent the request. The player's client therefore receives the updated management state as
     * packet ID 15 right after its change is processed.
     */
    private static void sendTechniqueManagementState(ServerPlayer player, JjaTechniqueManagementStateMessage response) {
        // A null response means the transaction produced no new state to report. In that case
        // nothing is sent and the client keeps what it already shows. Without the check, null
        // would be passed to the transport.
        if (response != null) {
            // The reply goes only to the requesting player, not to every player on the server.
            ServerPlayTransport.sendToPlayer(player, response);
        }
    }

    /**
     * Signature fits a Forge common-setup listener. The event itself is not read, and registration
     * depends only on PACKETS.
     */
    static void register(FMLCommonSetupEvent event) {
        // All 42 specs of both directions go to JjaNetwork in one call and in list order, so every
        // ID, codec and handler is registered together.
        JjaNetwork.registerAll(PACKETS);
    }

    /**
     * Gives other code read access to the same spec list that register uses, so both see identical
     * IDs and codecs. Because the list comes from List.of, callers cannot add, remove or replace
     * entries through it.
     */
    static List<JjaPacketSpec<?>> packets() {
        // Each call returns the same instance, not a copy.
        return PACKETS;
    }
}
