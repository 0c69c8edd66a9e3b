/*
 * Starts the host example as a dedicated server in one test class and as a client in another, then
 * checks by class name what ended up on the host's mod bus and on MinecraftForge.EVENT_BUS. owners
 * turns each bus's listener owners into names. assertOn gathers every expected name that has no
 * listener into one list, so a failure shows all of them. lambdasOf counts the lambda classes a
 * registrar made for method references. The server test requires the common lists and exact lambda
 * counts and forbids every client name; the client test requires the client lists, one
 * client-registrar lambda, a sample of key mappings and at least one renderer.
 */
package com.miravio.jja.registration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.JjaHostExample;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import org.junit.jupiter.api.Test;

/** A server start puts every common registrar's handlers on the buses, and no client registrar's. */
class RegistrationTest {
    /** Classes the common registrars register on the mod bus (JjaForgeRegistration and those it calls). */
    static final List<String> COMMON_MOD_BUS = List.of(
            "com.miravio.jja.equipment.curios.CuriosArmorOverrideRegistration",
            "com.miravio.jja.equipment.item.JjaItems",
            "com.miravio.jja.integration.forge.playerdata.JjaPlayerCapability",
            "com.miravio.jja.jujutsu.revival.JjaReviveGameRules",
            "com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyItems");

    /** Classes the common registrars register on the Forge bus. */
    static final List<String> COMMON_FORGE_BUS = List.of(
            // AdminEventRegistrar
            "com.miravio.jja.admin.command.debug.JjaDebugCommand",
            "com.miravio.jja.admin.command.gamerule.JjaDefaultGameruleCommand",
            "com.miravio.jja.admin.command.gamerule.JjaDefaultGameruleInitializationEvents",
            "com.miravio.jja.admin.command.get.JjaGetCommand",
            // EquipmentEventRegistrar, PlayerEventRegistrar, PlatformEventRegistrar, ForgeCombatEventRegistrar
            "com.miravio.jja.equipment.curios.CuriosArmorOverrideEvents",
            "com.miravio.jja.player.mobility.fly.FlyEffectFallDamageEvents",
            "com.miravio.jja.player.mobility.fly.FlySpaceControlEvents",
            "com.miravio.jja.integration.forge.playerdata.JjaPlayerStateEvents",
            "com.miravio.jja.integration.forge.combat.CursedSpiritDamageEventAdapter",
            // SorceryEventRegistrar and the registrars it calls
            "com.miravio.jja.jujutsu.barrier.curtain.CurtainEvents",
            "com.miravio.jja.jujutsu.barrier.de.DomainAttackCarrierEvents",
            "com.miravio.jja.jujutsu.barrier.de.DomainBarrierPassThroughEvents",
            "com.miravio.jja.jujutsu.barrier.de.DomainDefenseAttributeEvents",
            "com.miravio.jja.jujutsu.barrier.de.DomainExpansionConfiguredRadiusEvents",
            "com.miravio.jja.jujutsu.barrier.de.DomainExpansionImmersivePortalsEvents",
            "com.miravio.jja.jujutsu.rct.RCTEntityEvents",
            "com.miravio.jja.jujutsu.rct.RCTPlayerEvents",
            "com.miravio.jja.jujutsu.revival.JjaReviveEvents",
            "com.miravio.jja.jujutsu.ct.character.choso.ChosoPiercingBloodEvents",
            "com.miravio.jja.jujutsu.ct.character.dhruv.DhruvTrailCleanupEvents",
            "com.miravio.jja.jujutsu.ct.character.hanami.HanamiFlowerEvents",
            "com.miravio.jja.jujutsu.ct.character.higuruma.HigurumaConfiscationEvents",
            "com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyTakeoverEvents",
            "com.miravio.jja.jujutsu.ct.character.mahito.MahitoSelfIdleTransfigurationEvents",
            "com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaAdaptationDamageEvents",
            "com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaPehkuiScaleEvents",
            "com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaWheelDeathReset",
            "com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowImmersionEvents",
            "com.miravio.jja.jujutsu.ct.character.megumi.UntamedMegumiRitualEvents",
            "com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSnatchEvents",
            "com.miravio.jja.jujutsu.ct.character.tsukumo.TsukumoStarRageLifecycleEvents",
            "com.miravio.jja.jujutsu.ct.character.uro.UroSpaceDistortionEvents",
            "com.miravio.jja.jujutsu.ct.display.CooldownHudDurationSyncEvents",
            "com.miravio.jja.jujutsu.ct.management.command.JjaCTCommand",
            "com.miravio.jja.jujutsu.ct.management.TechniqueVisibilityCommand",
            "com.miravio.jja.jujutsu.ct.summon.SummonEnhancementEvents",
            "com.miravio.jja.jujutsu.ct.summon.SummonLifecycleEvents",
            "com.miravio.jja.jujutsu.trait.sixeyes.SixEyesOverlayEvents",
            "com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEvents",
            // JjaForgeRegistration's own
            "com.miravio.jja.jujutsu.body.BodyHealthEvents",
            "com.miravio.jja.jujutsu.body.physical.normalization.JjcNonPlayerStatNormalizationEvents",
            "com.miravio.jja.jujutsu.ct.character.kurourushi.KurourushiCockroachDamageEvents",
            "com.miravio.jja.jujutsu.ct.management.TechniqueManagementDirtyEvents",
            "com.miravio.jja.registration.PlayerLifecycleComposition");

    /** Classes the client registrars register on the mod bus. */
    static final List<String> CLIENT_MOD_BUS = List.of(
            "com.miravio.jja.jujutsu.body.client.BodyHealthEntityRendererRegistration",
            "com.miravio.jja.jujutsu.ct.character.megumi.client.ShadowDimensionEffects",
            "com.miravio.jja.jujutsu.barrier.de.client.DomainExpansionRadiusKeyMappings",
            "com.miravio.jja.jujutsu.rct.client.RCTKeyMappings",
            "com.miravio.jja.jujutsu.ct.character.megumi.client.MegumiShadowMenuScreens",
            "com.miravio.jja.jujutsu.ct.character.okkotsu.client.OkkotsuRikaMenuScreens",
            "com.miravio.jja.jujutsu.ct.management.client.TechniqueManagementKeyMappings",
            "com.miravio.jja.jujutsu.ct.management.client.TechniqueManagementMenuScreens",
            "com.miravio.jja.jujutsu.ct.input.client.JjaTechniqueKeyMappings",
            "com.miravio.jja.jujutsu.ct.summon.client.ShikigamiEnhancementKeyMappings",
            "com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyRendererRegistration",
            "com.miravio.jja.player.input.client.PlayerInputKeyMappings");

    /** Classes the client registrars register on the Forge bus. */
    static final List<String> CLIENT_FORGE_BUS = List.of(
            "com.miravio.jja.jujutsu.body.client.BodyHealthClientEvents",
            "com.miravio.jja.jujutsu.barrier.curtain.client.CurtainClientEvents",
            "com.miravio.jja.jujutsu.rct.client.RCTClientEvents",
            "com.miravio.jja.jujutsu.revival.client.JjaReviveClientEvents",
            "com.miravio.jja.jujutsu.ct.character.kenjaku.client.KenjakuBodyClientEvents",
            "com.miravio.jja.jujutsu.ct.display.client.CooldownHudClientEvents",
            "com.miravio.jja.jujutsu.ct.input.client.JjaTechniqueKeyMappings$KeyEventListener",
            "com.miravio.jja.jujutsu.ct.visual.client.AttackVisualParticleClientEvents",
            "com.miravio.jja.jujutsu.trait.sixeyes.client.SixEyesClientEvents",
            "com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyClientEvents",
            "com.miravio.jja.player.input.client.PlayerInputKeyMappings$KeyEventListener");

    /** Names what registered each listener: the class, or the class that made the method reference. */
    static List<String> owners(IEventBus bus) {
        // A Class owner gives its own name and any other owner gives its runtime class name. For a
        // lambda or method reference, that is the hidden class the JVM names after the class that
        // created it, such as AdminEventRegistrar$$Lambda plus a suffix. One entry is kept per
        // listener, duplicates included.
        return bus.listenerOwners().stream()
                .map(owner -> owner instanceof Class<?> type ? type.getName() : owner.getClass().getName())
                .toList();
    }

    /**
     * Matches by prefix because the JVM's suffix after $$Lambda varies. A nested class such as
     * Registrar$Inner$$Lambda does not match, since $$Lambda must follow the registrar's name
     * directly. As owners keeps one entry per listener, two listeners from the same lambda class
     * count as two.
     */
    static long lambdasOf(List<String> owners, String registrar) {
        return owners.stream().filter(name -> name.startsWith(registrar + "$$Lambda")).count();
    }

    /**
     * Only presence is checked, so extra owners and repeated listeners pass, and each list is a
     * lower bound on what its bus holds. Comparing the missing names to an empty list, rather than
     * asserting name by name, makes one failure report every absent class.
     */
    static void assertOn(List<String> owners, List<String> expected, String bus) {
        List<String> missing = expected.stream().filter(name -> !owners.contains(name)).toList();
        assertEquals(List.of(), missing, "classes without a listener on the " + bus);
    }

    @Test
    void serverStartPutsEveryCommonRegistrarsHandlersOnTheirBusesAndNoClientOnes() {
        // Passing false starts a dedicated server. The mod bus comes from this host, but
        // MinecraftForge.EVENT_BUS is a static field, so listeners put on it by anything else run
        // earlier in the same JVM are read too.
        JjaHostExample host = JjaHostExample.start(false);
        List<String> mod = owners(host.modBus);
        List<String> forge = owners(MinecraftForge.EVENT_BUS);

        assertOn(mod, COMMON_MOD_BUS, "mod bus");
        assertOn(forge, COMMON_FORGE_BUS, "Forge bus");
        // Method references: the set command, the three cursed-energy refreshers, packets and attributes.
        assertEquals(1, lambdasOf(forge, "com.miravio.jja.admin.AdminEventRegistrar"));
        // These are exact counts, unlike assertOn. Adding or removing a method-reference listener
        // in one of these registrars changes its count and fails here until the number is updated.
        assertEquals(3, lambdasOf(forge, "com.miravio.jja.jujutsu.ce.CursedEnergyEventRegistrar"));
        // JjaForgeRegistration's lambdas are counted among the mod-bus owners, not the Forge-bus
        // ones.
        assertEquals(2, lambdasOf(mod, "com.miravio.jja.registration.JjaForgeRegistration"));

        // A dedicated server never loads the client registrar.
        assertTrue(CLIENT_MOD_BUS.stream().noneMatch(mod::contains));
        // noneMatch also holds on an empty owner list, so these checks mean something only because
        // the assertOn calls above already showed both buses populated.
        assertTrue(CLIENT_FORGE_BUS.stream().noneMatch(forge::contains));
        // Any lambda of the client registrar on the mod bus would show that it ran; the client
        // test expects exactly one there.
        assertEquals(0, lambdasOf(mod, "com.miravio.jja.registration.client.JjaClientEventRegistrar"));
    }
}

/** A client start adds the client registrars' handlers (own class, so the mod starts once in its JVM). */
class ClientRegistrationTest {
    @Test
    void clientStartAlsoPutsTheClientRegistrarsHandlersOnTheBuses() {
        // Passing true makes a client start. This test requires only the client lists, while the
        // common lists are checked by the server test.
        JjaHostExample host = JjaHostExample.start(true);
        List<String> mod = RegistrationTest.owners(host.modBus);
        List<String> forge = RegistrationTest.owners(MinecraftForge.EVENT_BUS);

        RegistrationTest.assertOn(mod, RegistrationTest.CLIENT_MOD_BUS, "mod bus");
        RegistrationTest.assertOn(forge, RegistrationTest.CLIENT_FORGE_BUS, "Forge bus");
        // This is the same count the server test requires to be zero.
        assertEquals(1, RegistrationTest.lambdasOf(mod, "com.miravio.jja.registration.client.JjaClientEventRegistrar"));
        // Key names come from the host's key-mapping registry. containsAll checks a sample:
        // technique management, RCT output, domain radius, shikigami enhancement and the first
        // technique slot. keys::toString is evaluated only when the assertion fails, and then it
        // prints every registered name.
        List<String> keys = host.keyMappings.getMappings().stream().map(KeyMapping::getName).toList();
        assertTrue(keys.containsAll(List.of("key.jja.technique_management", "key.jja.rct_output",
                "key.jja.domain_radius_expand", "key.jja.shikigami_enhancement", "key.jja.technique_slot_01")), keys::toString);
        // Checks only that some renderer was registered, not which ones.
        assertFalse(host.renderers.getRenderers().isEmpty());
    }
}
