/*
 * Maps each server-to-client message type to the client action that consumes it, registering one
 * handler per message class with JjaClientPacketDispatcher. Most handlers unpack the message's
 * accessors and pass them to a static client-state class, covering body health, curtains, domains,
 * revival, technique visuals, HUDs, twinned bodies and player data. Incoming packets are therefore
 * how these client states get updated. register is called from JjaClientEventRegistrar.register
 * after the client contracts are installed. Two handlers branch on the message contents, and two
 * are method references that receive the whole message.
 */
package com.miravio.jja.registration.client;

import com.miravio.jja.combat.animation.client.PhysicalAttackAnimationMirrorClientState;
import com.miravio.jja.integration.forge.network.JjaClientPacketDispatcher;
import com.miravio.jja.integration.forge.playerdata.client.JjaPlayerStateClientSync;
import com.miravio.jja.integration.forge.playerdata.network.JjaPlayerStateSyncMessage;
import com.miravio.jja.jujutsu.barrier.curtain.JjaCurtainVisualStateMessage;
import com.miravio.jja.jujutsu.barrier.curtain.client.CurtainClientState;
import com.miravio.jja.jujutsu.barrier.de.DomainBarrierPassThroughService;
import com.miravio.jja.jujutsu.barrier.de.JjaBarrierlessDomainDomainVisualStateMessage;
import com.miravio.jja.jujutsu.barrier.de.JjaDomainBarrierPassWindowMessage;
import com.miravio.jja.jujutsu.barrier.de.client.BarrierlessDomainDomainVisualClientState;
import com.miravio.jja.jujutsu.body.JjaBodyHealthDebugOpenMessage;
import com.miravio.jja.jujutsu.body.JjaBodyHealthSyncMessage;
import com.miravio.jja.jujutsu.body.JjaPartHealthOpenMessage;
import com.miravio.jja.jujutsu.body.client.BodyHealthClientSync;
import com.miravio.jja.jujutsu.body.client.BodyHealthDebugClientState;
import com.miravio.jja.jujutsu.body.client.PartHealthScreens;
import com.miravio.jja.jujutsu.ct.activation.JjaPhysicalAttackAnimationMirrorMessage;
import com.miravio.jja.jujutsu.ct.character.choso.client.ChosoPiercingBloodBeamClientState;
import com.miravio.jja.jujutsu.ct.character.choso.network.JjaPiercingBloodBeamFrameMessage;
import com.miravio.jja.jujutsu.ct.character.hanami.network.JjaHanamiWoodenBallVisualMessage;
import com.miravio.jja.jujutsu.ct.character.kenjaku.JjaKenjakuBodyVisualStateMessage;
import com.miravio.jja.jujutsu.ct.character.kenjaku.client.KenjakuBodyClientState;
import com.miravio.jja.jujutsu.ct.character.megumi.client.IncompleteDivineDogVisualState;
import com.miravio.jja.jujutsu.ct.character.megumi.network.JjaIncompleteDivineDogVisualMessage;
import com.miravio.jja.jujutsu.ct.character.okkotsu.JjaOkkotsuRikaHudStateMessage;
import com.miravio.jja.jujutsu.ct.character.okkotsu.client.OkkotsuRikaHudClientState;
import com.miravio.jja.jujutsu.ct.character.rozetsu.client.RozetsuSummonAvailabilityClientState;
import com.miravio.jja.jujutsu.ct.character.rozetsu.network.JjaRozetsuSummonAvailabilityMessage;
import com.miravio.jja.jujutsu.ct.display.JjaCooldownHudDurationMessage;
import com.miravio.jja.jujutsu.ct.display.client.CooldownHudClientState;
import com.miravio.jja.jujutsu.ct.hanami.client.HanamiWoodenBallVisualState;
import com.miravio.jja.jujutsu.ct.management.JjaTechniqueManagementStateMessage;
import com.miravio.jja.jujutsu.ct.management.client.TechniqueManagementClientState;
import com.miravio.jja.jujutsu.ct.visual.JjaAttackVisualParticleMessage;
import com.miravio.jja.jujutsu.ct.visual.client.AttackVisualParticleClientState;
import com.miravio.jja.jujutsu.rct.JjaBrainDestructionHoldStateMessage;
import com.miravio.jja.jujutsu.rct.client.RCTClientEvents;
import com.miravio.jja.jujutsu.revival.JjaReviveAssistHudMessage;
import com.miravio.jja.jujutsu.revival.JjaReviveStateMessage;
import com.miravio.jja.jujutsu.revival.client.JjaReviveClientState;
import com.miravio.jja.jujutsu.trait.sixeyes.JjaOwnedSummonOverlayMessage;
import com.miravio.jja.jujutsu.trait.sixeyes.JjaSukunaTargetedParticleMarkerMessage;
import com.miravio.jja.jujutsu.trait.sixeyes.SixEyesOverlayService;
import com.miravio.jja.jujutsu.trait.sixeyes.client.particle.SixEyesCEParticleRenderService;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyExtraHandItemsMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyExtraHandUseAnimationMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyStateMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyClientState;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyExtraHandUseAnimationState;

import net.minecraft.world.phys.Vec3;

final class JjaClientPacketConsumers {

    private JjaClientPacketConsumers() {
    }

    static void register() {
        // Nothing from the message is read; PartHealthScreens.open receives null.
        JjaClientPacketDispatcher.register(JjaPartHealthOpenMessage.class, message -> PartHealthScreens.open(null));
        JjaClientPacketDispatcher.register(JjaBodyHealthDebugOpenMessage.class, message -> BodyHealthDebugClientState.openScreen());
        // Body-health sync is keyed by entity id, so one message type serves any entity the client
        // tracks, carrying its enabled flag and body health.
        JjaClientPacketDispatcher.register(JjaBodyHealthSyncMessage.class, message -> BodyHealthClientSync.apply(
                message.entityId(),
                message.enabled(),
                message.bodyHealth()
        ));
        // The whole list of curtain states and the shell visibility override are passed together
        // in a single applySnapshot call.
        JjaClientPacketDispatcher.register(
                JjaCurtainVisualStateMessage.class,
                message -> CurtainClientState.applySnapshot(message.states(), message.shellVisibilityOverride())
        );
        // The window centre arrives as three separate numbers and is rebuilt into a Vec3 here;
        // radius and durationTicks are passed through as sent.
        JjaClientPacketDispatcher.register(
                JjaDomainBarrierPassWindowMessage.class,
                message -> DomainBarrierPassThroughService.clientAddWindow(
                        new Vec3(message.x(), message.y(), message.z()),
                        message.radius(),
                        message.durationTicks()
                )
        );
        // Eight values in message order, keyed by ownerId: the active flag, centre coordinates,
        // effective radius, colour and domain power.
        JjaClientPacketDispatcher.register(
                JjaBarrierlessDomainDomainVisualStateMessage.class,
                message -> BarrierlessDomainDomainVisualClientState.apply(
                        message.ownerId(),
                        message.active(),
                        message.centerX(),
                        message.centerY(),
                        message.centerZ(),
                        message.effectiveRadius(),
                        message.ceColor(),
                        message.domainPower()
                )
        );
        // Only the holding flag is carried; RCTClientEvents, also registered on the Forge bus by
        // SorceryClientEventRegistrar, stores it.
        JjaClientPacketDispatcher.register(
                JjaBrainDestructionHoldStateMessage.class,
                message -> RCTClientEvents.applyBrainDestructionHoldState(message.holding())
        );
        // Assist state and waiting state arrive as separate message types but feed the same
        // JjaReviveClientState, each with its own remainingTicks.
        JjaClientPacketDispatcher.register(
                JjaReviveAssistHudMessage.class,
                message -> JjaReviveClientState.applyAssistState(message.active(), message.remainingTicks(), message.targetId())
        );
        JjaClientPacketDispatcher.register(
                JjaReviveStateMessage.class,
                message -> JjaReviveClientState.applyWaitingState(message.waiting(), message.remainingTicks(), message.remainingRevives(), message.specialStage())
        );
        // Mirroring is recorded per entity and animation name, together with whether it is
        // mirrored and whether it mirrors to the left.
        JjaClientPacketDispatcher.register(
                JjaPhysicalAttackAnimationMirrorMessage.class,
                message -> PhysicalAttackAnimationMirrorClientState.update(
                        message.entityId(),
                        message.animationName(),
                        message.mirrored(),
                        message.mirrorToLeft()
                )
        );
        // Passed as a method reference, so the beam state receives the whole frame message rather
        // than unpacked fields.
        JjaClientPacketDispatcher.register(
                JjaPiercingBloodBeamFrameMessage.class,
                ChosoPiercingBloodBeamClientState::apply
        );
        // Position is applied along with the active flag for the entity given by entityId.
        JjaClientPacketDispatcher.register(
                JjaHanamiWoodenBallVisualMessage.class,
                message -> HanamiWoodenBallVisualState.apply(
                        message.entityId(),
                        message.active(),
                        message.x(),
                        message.y(),
                        message.z()
                )
        );
        // Only the entity id and its incomplete flag are carried.
        JjaClientPacketDispatcher.register(
                JjaIncompleteDivineDogVisualMessage.class,
                message -> IncompleteDivineDogVisualState.apply(message.entityId(), message.incomplete())
        );
        // The texture resource and model kind are stored per entity while active.
        JjaClientPacketDispatcher.register(
                JjaKenjakuBodyVisualStateMessage.class,
                message -> KenjakuBodyClientState.apply(
                        message.entityId(),
                        message.active(),
                        message.textureResource(),
                        message.modelKind()
                )
        );
        // No entity id is sent, so this state describes the local player's HUD only.
        JjaClientPacketDispatcher.register(
                JjaOkkotsuRikaHudStateMessage.class,
                message -> OkkotsuRikaHudClientState.apply(
                        message.manifestationKind(),
                        message.storedCE(),
                        message.copiedDismantleVisible()
                )
        );
        // Feeds the snapshot that the Rozetsu summon queries installed in JjaClientEventRegistrar
        // read back.
        JjaClientPacketDispatcher.register(
                JjaRozetsuSummonAvailabilityMessage.class,
                message -> RozetsuSummonAvailabilityClientState.apply(
                        message.playerId(),
                        message.normalAvailableCount(),
                        message.vesselAvailable()
                )
        );
        JjaClientPacketDispatcher.register(
                JjaCooldownHudDurationMessage.class,
                message -> {
                    // A message with a null kind is dropped, so CooldownHudClientState.apply never
                    // receives a null kind.
                    if (message.kind() != null) {
                        CooldownHudClientState.apply(message.kind(), message.durationTicks());
                    }
                }
        );
        JjaClientPacketDispatcher.register(
                JjaTechniqueManagementStateMessage.class,
                TechniqueManagementClientState::apply
        );
        // Ten fields go to add in message order, each message contributing one particle with its
        // own lifetimeTicks.
        JjaClientPacketDispatcher.register(
                JjaAttackVisualParticleMessage.class,
                message -> AttackVisualParticleClientState.add(
                        message.kind(),
                        message.x(),
                        message.y(),
                        message.z(),
                        message.yaw(),
                        message.pitch(),
                        message.size(),
                        message.texture(),
                        message.animation(),
                        message.lifetimeTicks()
                )
        );
        JjaClientPacketDispatcher.register(
                JjaOwnedSummonOverlayMessage.class,
                message -> {
                    // Only active messages use the entity id and fade ticks; an inactive one
                    // clears the target and ignores every other field.
                    if (message.active()) {
                        SixEyesOverlayService.applyOwnedSummonTarget(
                                message.entityId(),
                                message.fadeTicksRemaining(),
                                message.fadeTicksMaximum()
                        );
                    } else {
                        SixEyesOverlayService.clearOwnedSummonTarget();
                    }
                }
        );
        // The particle id and position are passed so the particle render service can mark that
        // particle.
        JjaClientPacketDispatcher.register(
                JjaSukunaTargetedParticleMarkerMessage.class,
                message -> SixEyesCEParticleRenderService.markSukunaTargetedParticle(
                        message.particleId(),
                        message.x(),
                        message.y(),
                        message.z()
                )
        );
        // Extra-hand items, the extra-hand use animation and the active flag arrive as three
        // message types, all keyed by entityId.
        JjaClientPacketDispatcher.register(
                JjaTwinnedBodyExtraHandItemsMessage.class,
                message -> TwinnedBodyClientState.applyExtraHandItems(
                        message.entityId(),
                        message.rightHand(),
                        message.leftHand()
                )
        );
        // Playback goes to a separate animation state rather than TwinnedBodyClientState, taking
        // the entity and the hand used.
        JjaClientPacketDispatcher.register(
                JjaTwinnedBodyExtraHandUseAnimationMessage.class,
                message -> TwinnedBodyExtraHandUseAnimationState.play(
                        message.entityId(),
                        message.hand()
                )
        );
        JjaClientPacketDispatcher.register(
                JjaTwinnedBodyStateMessage.class,
                message -> TwinnedBodyClientState.apply(
                        message.entityId(),
                        message.active()
                )
        );
        // The whole player data object is handed over in one call rather than unpacked field by
        // field.
        JjaClientPacketDispatcher.register(
                JjaPlayerStateSyncMessage.class,
                message -> JjaPlayerStateClientSync.apply(message.data())
        );
    }
}
