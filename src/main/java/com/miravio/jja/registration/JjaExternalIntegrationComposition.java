/*
 * Fills each static port with its concrete implementation in one pass. The order is JujutsuCraft
 * world content and logic, then player state, techniques, barriers and bodies, Forge platform
 * services, optional mods, and last the config-backed settings. Each call hands a new adapter
 * instance to its port. Any code that reads a port before install runs gets whatever that port
 * held beforehand; for FlyEquipmentContext, for example, that is its vanilla Access.
 */
package com.miravio.jja.registration;

import com.miravio.jja.admin.config.AdminSettings;
import com.miravio.jja.combat.config.CombatSettings;
import com.miravio.jja.combat.targeting.JjcTargeting;
import com.miravio.jja.equipment.curios.CuriosInventory;
import com.miravio.jja.equipment.curios.CuriosItemRegistration;
import com.miravio.jja.equipment.jjc.JjcItemLogic;
import com.miravio.jja.generated.jjc.GeneratedJjcTechniqueCatalog;
import com.miravio.jja.integration.curios.CuriosInventoryAdapter;
import com.miravio.jja.integration.curios.CuriosItemRegistrationAdapter;
import com.miravio.jja.integration.forge.ModPresence;
import com.miravio.jja.integration.forge.config.ForgeConfigValues;
import com.miravio.jja.integration.forge.inventory.ForgeTechniqueInventoryAdapter;
import com.miravio.jja.integration.forge.inventory.ForgeTechniqueItemRegistryAdapter;
import com.miravio.jja.integration.forge.network.ForgeServerPlayTransport;
import com.miravio.jja.integration.immersiveportals.ImmersiveDomainPortalAdapter;
import com.miravio.jja.integration.immersiveportals.ImmersiveShadowTeleportAdapter;
import com.miravio.jja.integration.jjc.JjcTickSchedulerAdapter;
import com.miravio.jja.integration.jjc.adapter.RedFlowingScaleAdapter;
import com.miravio.jja.integration.jjc.attribute.JjcAttributeAdapter;
import com.miravio.jja.integration.jjc.barrier.JjcDomainRuntimeAdapter;
import com.miravio.jja.integration.jjc.barrier.JjcSimpleDomainRuleAdapter;
import com.miravio.jja.integration.jjc.block.JjcBlockAdapter;
import com.miravio.jja.integration.jjc.block.JjcShadowBlockFactoryAdapter;
import com.miravio.jja.integration.jjc.combat.JjcTargetingAdapter;
import com.miravio.jja.integration.jjc.effect.JjcEffectAdapter;
import com.miravio.jja.integration.jjc.entity.JjcBodyEntityAdapter;
import com.miravio.jja.integration.jjc.entity.JjcEntityFlagAdapter;
import com.miravio.jja.integration.jjc.entity.JjcEntityKindAdapter;
import com.miravio.jja.integration.jjc.entity.JjcEntityTypeAdapter;
import com.miravio.jja.integration.jjc.forge.revival.JjcReviveAnimationAdapter;
import com.miravio.jja.integration.jjc.item.JjcItemAdapter;
import com.miravio.jja.integration.jjc.logic.JjcCharacterLogicAdapter;
import com.miravio.jja.integration.jjc.logic.JjcItemLogicAdapter;
import com.miravio.jja.integration.jjc.logic.JjcSummonLogicAdapter;
import com.miravio.jja.integration.jjc.logic.JjcTechniqueLogicAdapter;
import com.miravio.jja.integration.jjc.logic.JjcVisualEffectAdapter;
import com.miravio.jja.integration.jjc.logic.JjcWorldLogicAdapter;
import com.miravio.jja.integration.jjc.onboarding.JjcOnboardingRuleAdapter;
import com.miravio.jja.integration.jjc.particle.JjcParticleAdapter;
import com.miravio.jja.integration.jjc.player.JjcBodyRuntimeAdapter;
import com.miravio.jja.integration.jjc.player.JjcDodgeAdapter;
import com.miravio.jja.integration.jjc.player.JjcPlayerStateAdapter;
import com.miravio.jja.integration.jjc.player.JjcVelocitySyncPortAdapter;
import com.miravio.jja.integration.jjc.technique.JjcEntityTechniqueIdAdapter;
import com.miravio.jja.integration.jjc.technique.JjcRandomTechniqueSelectorAdapter;
import com.miravio.jja.integration.jjc.technique.JjcTechniqueRuntimeAdapter;
import com.miravio.jja.integration.jjc.technique.JjcTechniqueVisualAdapter;
import com.miravio.jja.integration.jjc.world.JjcGameRulesAdapter;
import com.miravio.jja.integration.jjc.world.JjcWorldProgressAdapter;
import com.miravio.jja.integration.pehkui.PehkuiEntityScaleAdapter;
import com.miravio.jja.jujutsu.barrier.BarrierSettings;
import com.miravio.jja.jujutsu.barrier.de.ScaledDomainCoordinator;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainRuntimes;
import com.miravio.jja.jujutsu.barrier.sd.JjcSimpleDomainRules;
import com.miravio.jja.jujutsu.body.BodySettings;
import com.miravio.jja.jujutsu.body.JjcBodyEntities;
import com.miravio.jja.jujutsu.body.JjcBodyRuntime;
import com.miravio.jja.jujutsu.ce.CursedEnergySettings;
import com.miravio.jja.jujutsu.ct.CursedTechniqueSettings;
import com.miravio.jja.jujutsu.ct.character.megumi.JjcShadowBlockFactory;
import com.miravio.jja.jujutsu.ct.character.megumi.ShadowTeleportation;
import com.miravio.jja.jujutsu.ct.effect.RedFlowingScaleRuntime;
import com.miravio.jja.jujutsu.ct.inventory.TechniqueInventoryAccess;
import com.miravio.jja.jujutsu.ct.inventory.TechniqueItemRegistry;
import com.miravio.jja.jujutsu.ct.jjc.JjcCharacterLogic;
import com.miravio.jja.jujutsu.ct.jjc.JjcSummonLogic;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueCatalog;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueVisuals;
import com.miravio.jja.jujutsu.ct.selection.JjcRandomTechniqueSelector;
import com.miravio.jja.jujutsu.onboarding.OnboardingSettings;
import com.miravio.jja.jujutsu.onboarding.reward.JjcOnboardingRules;
import com.miravio.jja.jujutsu.progression.ProgressionSettings;
import com.miravio.jja.jujutsu.rct.RCTSettings;
import com.miravio.jja.jujutsu.revival.JjcReviveAnimationSync;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodySettings;
import com.miravio.jja.network.ServerPlayTransport;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.mobility.JjcVelocitySyncPort;
import com.miravio.jja.player.mobility.dodge.DodgeService;
import com.miravio.jja.player.mobility.scale.EntityScales;
import com.miravio.jja.world.config.WorldSettings;
import com.miravio.jja.world.jjc.JjcGameRules;
import com.miravio.jja.world.jjc.JjcTickScheduler;
import com.miravio.jja.world.jjc.JjcVisualEffects;
import com.miravio.jja.world.jjc.JjcWorldLogic;
import com.miravio.jja.world.jjc.content.JjcAttributes;
import com.miravio.jja.world.jjc.content.JjcBlocks;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.miravio.jja.world.jjc.content.JjcParticles;
import com.miravio.jja.world.jjc.entity.JjcEntityFlags;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityTechniqueIds;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.spawn.JjcWorldProgress;

/**
 * Installs the adapters that bind the mod's ports to JujutsuCraft, Forge and the optional mods.
 */
final class JjaExternalIntegrationComposition {
    /**
     * Mod id of Immersive Portals, whose adapters are compiled against its types.
     */
    private static final String IMMERSIVE_PORTALS = "immersive_portals";

    private JjaExternalIntegrationComposition() {
    }

    /**
     * The groups run in a fixed sequence, and the settings ports are filled last. Gameplay code
     * that goes through these ports depends on this having run first.
     */
    static void install() {
        installJjcWorld();
        installJjcPlayer();
        installJjcTechnique();
        installJjcBarrierAndBody();
        installForgePlatform();
        // This is the only group whose installs depend on which other mods are present.
        installOptionalMods();
        // One fresh ForgeConfigValues instance is created here and shared by every settings port.
        installSettings(new ForgeConfigValues());
    }

    /**
     * Content lookups for items, effects, blocks, attributes, particles and entity types come
     * first. FlyEffectGrantRules, for example, resolves the fly effect through JjcEffects and
     * Hiten through JjcItems, so those calls only work once this group has run.
     */
    private static void installJjcWorld() {
        JjcItems.install(new JjcItemAdapter());
        JjcEffects.install(new JjcEffectAdapter());
        JjcBlocks.install(new JjcBlockAdapter());
        JjcAttributes.install(new JjcAttributeAdapter());
        JjcParticles.install(new JjcParticleAdapter());
        JjcEntityTypes.install(new JjcEntityTypeAdapter());
        JjcEntityKinds.install(new JjcEntityKindAdapter());
        JjcEntityFlags.install(new JjcEntityFlagAdapter());
        // Per-entity technique ids, game rules, world progress and tick scheduling each get a
        // JujutsuCraft-backed adapter.
        JjcEntityTechniqueIds.install(new JjcEntityTechniqueIdAdapter());
        JjcGameRules.install(new JjcGameRulesAdapter());
        JjcWorldProgress.install(new JjcWorldProgressAdapter());
        JjcTickScheduler.install(new JjcTickSchedulerAdapter());
        // World logic and visual effect hooks complete the world group.
        JjcVisualEffects.install(new JjcVisualEffectAdapter());
        JjcWorldLogic.install(new JjcWorldLogicAdapter());
        // JjcItemLogic sits in the equipment package but binds to a JujutsuCraft logic adapter, so
        // it is installed with the world group.
        JjcItemLogic.install(new JjcItemLogicAdapter());
    }

    /**
     * Player-facing ports. JjcPlayerStates answers technique queries such as FlyEffectGrantRules'
     * Kaori technique check.
     */
    private static void installJjcPlayer() {
        JjcPlayerStates.install(new JjcPlayerStateAdapter());
        // Velocity sync, dodge and targeting each bind to their own JujutsuCraft adapter.
        JjcVelocitySyncPort.install(new JjcVelocitySyncPortAdapter());
        DodgeService.install(new JjcDodgeAdapter());
        JjcTargeting.install(new JjcTargetingAdapter());
    }

    /**
     * Technique ports for character, summon and technique logic, visuals and runtime.
     */
    private static void installJjcTechnique() {
        JjcCharacterLogic.install(new JjcCharacterLogicAdapter());
        JjcSummonLogic.install(new JjcSummonLogicAdapter());
        JjcTechniqueLogic.install(new JjcTechniqueLogicAdapter());
        JjcTechniqueVisuals.install(new JjcTechniqueVisualAdapter());
        JjcTechniqueRuntime.install(new JjcTechniqueRuntimeAdapter());
        // The catalog is a generated class rather than an adapter, yet it is installed into its
        // port the same way.
        JjcTechniqueCatalog.install(new GeneratedJjcTechniqueCatalog());
        JjcRandomTechniqueSelector.install(new JjcRandomTechniqueSelectorAdapter());
        // A method reference is passed here, so this port's install takes a functional interface
        // rather than an adapter object.
        RedFlowingScaleRuntime.install(RedFlowingScaleAdapter::applyActiveTick);
        // The shadow block extends a JujutsuCraft barrier block, so its factory lives here.
        JjcShadowBlockFactory.install(new JjcShadowBlockFactoryAdapter());
    }

    /**
     * Ports for body entities and runtime, domain runtimes, simple domain rules, onboarding
     * rewards and revive animation sync.
     */
    private static void installJjcBarrierAndBody() {
        JjcBodyEntities.install(new JjcBodyEntityAdapter());
        JjcBodyRuntime.install(new JjcBodyRuntimeAdapter());
        JjcDomainRuntimes.install(new JjcDomainRuntimeAdapter());
        JjcSimpleDomainRules.install(new JjcSimpleDomainRuleAdapter());
        JjcOnboardingRules.install(new JjcOnboardingRuleAdapter());
        JjcReviveAnimationSync.install(new JjcReviveAnimationAdapter());
    }

    /**
     * Forge-side services: technique inventory access, the technique item registry and the server
     * play network transport.
     */
    private static void installForgePlatform() {
        TechniqueInventoryAccess.install(new ForgeTechniqueInventoryAdapter());
        TechniqueItemRegistry.install(new ForgeTechniqueItemRegistryAdapter());
        ServerPlayTransport.install(new ForgeServerPlayTransport());
    }

    /**
     * Curios and Pehkui are reached by reflection, and their adapters report themselves
     * unavailable when the mod is absent, so they are always installed. The Immersive Portals
     * adapters name that mod's classes, so they are installed only when it is loaded; otherwise
     * the ports keep their unavailable defaults.
     */
    private static void installOptionalMods() {
        // Installed with no presence check. The doc comment above explains why these adapters are
        // safe to create without their mods.
        CuriosInventory.install(new CuriosInventoryAdapter());
        CuriosItemRegistration.install(new CuriosItemRegistrationAdapter());
        // Pehkui's scale adapter backs EntityScales. While it reports itself unavailable,
        // PehkuiTargetedMovement uses a scale of 1.
        EntityScales.install(new PehkuiEntityScaleAdapter());
        // Checks whether the mod is loaded by its id. The two Immersive Portals adapters are only
        // constructed inside this branch.
        if (ModPresence.isLoaded(IMMERSIVE_PORTALS)) {
            ShadowTeleportation.install(new ImmersiveShadowTeleportAdapter());
            // Domain portal transport is set through configureTransport rather than install.
            // Without Immersive Portals it is never called, and the coordinator keeps what it had.
            ScaledDomainCoordinator.configureTransport(new ImmersiveDomainPortalAdapter());
        }
    }

    /**
     * One ForgeConfigValues serves every settings port; it caches nothing, so each read follows
     * the current config.
     */
    private static void installSettings(ForgeConfigValues values) {
        // Each settings area receives the same values object. Admin, combat, cursed energy, cursed
        // technique, barrier, body, progression, RCT, onboarding, twinned body and world settings
        // all read through it.
        AdminSettings.install(values);
        CombatSettings.install(values);
        CursedEnergySettings.install(values);
        CursedTechniqueSettings.install(values);
        BarrierSettings.install(values);
        BodySettings.install(values);
        ProgressionSettings.install(values);
        RCTSettings.install(values);
        OnboardingSettings.install(values);
        TwinnedBodySettings.install(values);
        // World settings come last, but no install call in this method reads another.
        WorldSettings.install(values);
    }
}
