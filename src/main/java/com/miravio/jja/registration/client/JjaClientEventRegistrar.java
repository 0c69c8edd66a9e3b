/*
 * Sets up the mod's client side. register first installs client implementations into shared ports:
 * packet transport, Curios renderers, animation durations, skill input, visuals, curtain and
 * twinned-body queries, mob-effect creation, Rozetsu summon snapshots and body-part rendering. It
 * then registers the client packet handlers, and only after that attaches listener classes to the
 * mod and Forge event buses. Curios armor renderers are added later, inside client setup's
 * enqueued work, and only when Curios is available. The installed adapters forward to static
 * client-state and body-health helpers, so those classes hold the state the ports expose.
 */
package com.miravio.jja.registration.client;

import com.miravio.jja.combat.animation.client.AnimationDurations;
import com.miravio.jja.equipment.curios.CuriosInventory;
import com.miravio.jja.equipment.curios.CuriosManagedItemRegistry;
import com.miravio.jja.equipment.curios.client.CuriosRenderers;
import com.miravio.jja.integration.curios.client.CuriosRendererAdapter;
import com.miravio.jja.integration.forge.network.client.JjaClientPacketTransport;
import com.miravio.jja.integration.jjc.adapter.client.JjcAttackVisualAdapter;
import com.miravio.jja.integration.jjc.adapter.client.JjcChosoParticleAdapter;
import com.miravio.jja.integration.jjc.forge.client.JjcSkillInputAdapter;
import com.miravio.jja.integration.playeranimator.adapter.client.PlayerAnimatorDurationAdapter;
import com.miravio.jja.integration.playeranimator.adapter.client.PlayerAnimatorTwinnedBodyAnimationAdapter;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainClientQueries;
import com.miravio.jja.jujutsu.barrier.curtain.client.CurtainClientState;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.client.BodyHealthArmorRenderer;
import com.miravio.jja.jujutsu.body.client.BodyHealthClientEvents;
import com.miravio.jja.jujutsu.body.client.BodyHealthEntityRendererRegistration;
import com.miravio.jja.jujutsu.body.client.BodyHealthHudCarrierPose;
import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderContext;
import com.miravio.jja.jujutsu.body.client.BodyHealthPlayerModelTint;
import com.miravio.jja.jujutsu.body.client.BodyHealthPlayerModelVisibility;
import com.miravio.jja.jujutsu.body.client.BodyPartRendering;
import com.miravio.jja.jujutsu.ct.character.megumi.client.ShadowDimensionEffects;
import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuClientSummonQueries;
import com.miravio.jja.jujutsu.ct.character.rozetsu.client.RozetsuSummonAvailabilityClientState;
import com.miravio.jja.jujutsu.ct.effect.JjaMobEffectFactory;
import com.miravio.jja.jujutsu.ct.effect.client.JjaClientMobEffectFactory;
import com.miravio.jja.jujutsu.ct.jjc.character.choso.client.JjcChosoParticlePort;
import com.miravio.jja.jujutsu.ct.jjc.input.client.JjcSkillInputPort;
import com.miravio.jja.jujutsu.ct.jjc.visual.client.JjcAttackVisualPort;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyClientQueries;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyClientState;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyTechniqueAnimationState;
import com.miravio.jja.network.ClientPacketTransport;
import com.miravio.jja.player.client.PlayerClientEventRegistrar;
import com.miravio.jja.registration.ClientEventRegistrar;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Holds no state of its own; everything it wires lives in the static classes it installs and
 * registers.
 */
public final class JjaClientEventRegistrar implements ClientEventRegistrar {

    @Override
    public void register(IEventBus modBus, IEventBus forgeBus) {
        // Runs before any handler or listener is registered, so code reached through those
        // registrations finds these port implementations already in place.
        installClientContracts();
        JjaClientPacketConsumers.register();

        // addListener works out the event type, FMLClientSetupEvent, from the referenced method's
        // parameter.
        modBus.addListener(JjaClientEventRegistrar::registerCuriosArmorRenderers);

        // Registering a Class binds only its static subscriber methods. The mod bus carries
        // lifecycle and registration events, and the Forge bus carries in-game events.
        modBus.register(BodyHealthEntityRendererRegistration.class);
        forgeBus.register(BodyHealthClientEvents.class);

        // Player and sorcery listeners are split into their own registrars but receive the same
        // two buses.
        PlayerClientEventRegistrar.register(modBus, forgeBus);
        SorceryClientEventRegistrar.register(modBus, forgeBus);

        modBus.register(ShadowDimensionEffects.class);
    }

    private static void registerCuriosArmorRenderers(FMLClientSetupEvent event) {
        // enqueueWork defers the lambda to the main thread after the parallel setup phase, so the
        // registry walk and renderer registration do not run on a loading worker thread.
        event.enqueueWork(() -> {
            // Without Curios nothing is registered here; the CuriosRenderers adapter installed in
            // installClientContracts stays in place either way.
            if (!CuriosInventory.isAvailable()) {
                return;
            }
            // Every managed item gets the same callback. CuriosArmorRenderService decides per
            // stack, at render time, whether the slot and armor type allow drawing.
            CuriosManagedItemRegistry.forEachManagedItem(item -> CuriosRenderers.register(
                    item,
                    CuriosArmorRenderService::renderManagedArmor
            ));
        });
    }

    private static void installClientContracts() {
        // Client-to-server sends made through ClientPacketTransport are routed to the Forge
        // transport's sendToServer.
        ClientPacketTransport.install(JjaClientPacketTransport::sendToServer);
        // The CuriosRenderers.register calls made during client setup go through this same
        // CuriosRenderers class, whose adapter is set here during register.
        CuriosRenderers.install(new CuriosRendererAdapter());
        AnimationDurations.install(new PlayerAnimatorDurationAdapter());
        TwinnedBodyTechniqueAnimationState.install(new PlayerAnimatorTwinnedBodyAnimationAdapter());
        JjcSkillInputPort.install(new JjcSkillInputAdapter());
        JjcAttackVisualPort.install(new JjcAttackVisualAdapter());
        JjcChosoParticlePort.install(new JjcChosoParticleAdapter());
        // Both queries are given as method references, so each call reads the current client state
        // rather than a captured value.
        CurtainClientQueries.install(CurtainClientState::canLocalPlayerPassThroughShell);
        TwinnedBodyClientQueries.install(TwinnedBodyClientState::isActive);
        // Effect creation through JjaMobEffectFactory uses the client-side factory when running on
        // this side.
        JjaMobEffectFactory.install(JjaClientMobEffectFactory::create);
        // Rozetsu summon queries read the last availability snapshot synced to this client.
        RozetsuClientSummonQueries.install(new RozetsuClientSummonQueries.Snapshot() {
            // Each method forwards its player and fallback unchanged to
            // RozetsuSummonAvailabilityClientState, which JjaClientPacketConsumers updates from
            // JjaRozetsuSummonAvailabilityMessage.
            @Override
            public boolean hasSnapshot(Player player) {
                return RozetsuSummonAvailabilityClientState.hasSnapshot(player);
            }

            @Override
            public boolean canSpawnNormal(Player player, boolean fallback) {
                return RozetsuSummonAvailabilityClientState.canSpawnNormal(player, fallback);
            }

            @Override
            public int normalAvailableCount(Player player, int fallback) {
                return RozetsuSummonAvailabilityClientState.normalAvailableCount(player, fallback);
            }

            @Override
            public boolean canSpawnVessel(Player player, boolean fallback) {
                return RozetsuSummonAvailabilityClientState.canSpawnVessel(player, fallback);
            }
        });
        // Seven callbacks, each a direct forward to a body-health client helper.
        // shouldSuppressExtraLayer uses the same check that CuriosArmorRenderService applies
        // before drawing Curios armor.
        BodyPartRendering.install(new BodyPartRendering.Access() {
            @Override
            public void applyCarrierPose(LivingEntity entity, PlayerModel<?> model) {
                BodyHealthHudCarrierPose.apply(entity, model);
            }

            @Override
            public boolean shouldSuppressTechniqueAnimation(LivingEntity entity) {
                return BodyHealthHudRenderContext.shouldSuppressTwinnedBodyTechniqueAnimation(entity);
            }

            @Override
            public boolean isPartVisible(LivingEntity entity, BodyPart part) {
                return BodyHealthPlayerModelVisibility.isPartVisible(entity, part);
            }

            @Override
            public int resolveOverlay(LivingEntity entity, BodyPart part, int packedOverlay) {
                // The incoming packedOverlay is passed along, so the tint helper can return it or
                // a replacement for this body part.
                return BodyHealthPlayerModelTint.resolveOverlay(entity, part, packedOverlay);
            }

            @Override
            public boolean shouldFreezePose(LivingEntity entity) {
                return BodyHealthHudRenderContext.shouldFreezePlayerPose(entity);
            }

            @Override
            public boolean shouldSuppressExtraLayer(LivingEntity entity) {
                return BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer(entity);
            }

            @Override
            public void renderChestArmArmor(
                    ItemStack stack,
                    LivingEntity entity,
                    HumanoidModel<?> parentModel,
                    BodyPart part,
                    PoseStack poseStack,
                    MultiBufferSource buffer,
                    int packedLight
            ) {
                // Chest-armor drawing for a single arm part is handed to the same renderer class
                // that draws managed Curios armor.
                BodyHealthArmorRenderer.renderChestArmArmor(
                        stack,
                        entity,
                        parentModel,
                        part,
                        poseStack,
                        buffer,
                        packedLight
                );
            }
        });
    }
}
