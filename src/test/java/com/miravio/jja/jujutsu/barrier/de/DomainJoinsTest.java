/*
 * Calls the domain adapters in the order JujutsuCraft's mixins call them and checks what each
 * returns or leaves behind. One host, its player and a level are created once and shared by every
 * test, so state written to the player's persistent data, to ScaledDomainCoordinator.SESSIONS or
 * to the common config carries from test to test unless it is undone. withImmersivePortals gives
 * the two scaled-domain tests a portal-capable setup and undoes it in its finally block: it
 * discards any session, turns scaled domains back on and removes immersive_portals from the mod
 * list. The shrine and simple-domain tests need no portal setup and run against the plain host.
 */
package com.miravio.jja.jujutsu.barrier.de;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.JjaMod;
import com.miravio.jja.integration.forge.config.common.JjaCommonConfig;
import com.miravio.jja.integration.immersiveportals.ImmersiveDomainPortalAdapter;
import com.miravio.jja.integration.jjc.adapter.DomainExpansionCreateBarrierProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.JjcRangeAttackCombatAdapterSupport;
import com.miravio.jja.integration.jjc.adapter.JjcRangeAttackDomainAdapterSupport;
import com.miravio.jja.integration.jjc.adapter.procedure.DomainExpansionBattleProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.MalevolentShrineActiveProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.SimpleDomainOnEffectActiveTickProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.sd.JjcSimpleDomainRules;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import host.JjaHostExample;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.platform_specific.IPRegistry;
import qouteall.imm_ptl.core.portal.Portal;

/** The domain entry points, called as their mixins call them. */
class DomainJoinsTest {
    /**
     * The type has no factory, so it is only used to construct mobs directly in mobAt; the 0.6 by
     * 1.8 dimensions give those mobs a body box.
     */
    private static final EntityType<CursedSpiritGrade010Entity> SPIRIT =
            new EntityType<>(null, MobCategory.MONSTER, EntityDimensions.m_20395_(0.6F, 1.8F), "cursed_spirit");
    /**
     * Set once in start and shared by every test, so each test must leave the player's effects and
     * data as it found them.
     */
    private static JjaHostExample host;
    private static ServerPlayer dev;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
        level = host.server.m_129783_();
    }

    /**
     * The mob stays in the level after the test; only the simple-domain holder is explicitly
     * removed.
     */
    private static CursedSpiritGrade010Entity mobAt(double x, double y, double z) {
        CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity(SPIRIT, level);
        mob.m_6034_(x, y, z);
        level.m_7967_(mob);
        return mob;
    }

    /**
     * The cast is unchecked because the spec's value map is untyped. The setting is written
     * straight into the live config and is never restored here, so callers rely on
     * withImmersivePortals resetting it to true.
     */
    @SuppressWarnings("unchecked")
    private static void setScaledDomain(boolean enabled) {
        ((ForgeConfigSpec.ConfigValue<Boolean>) JjaCommonConfig.spec().getValues().get("JJA.domain.scaled_domain")).set(enabled);
    }

    /**
     * With Immersive Portals present (the host's mod list and portal type stand-ins; the host gives the server its
     * jja:domain level), the owner's first build counters set and scaled domains on, runs body with a marker; then
     * closes any session and resets all.
     */
    private static void withImmersivePortals(java.util.function.Consumer<Entity> body) {
        // Saved so the finally block can put back whatever transport the host had before this test
        // replaced it.
        DomainPortalTransport before = ScaledDomainCoordinator.transport();
        // The mod list now names immersive_portals, so code that checks for the mod finds it
        // present.
        ModList.install(Set.of("forge", "minecraft", "jujutsucraft", JjaMod.MOD_ID, "immersive_portals"));
        // A portal entity type is registered for the duration so the portal adapter has a type to
        // create portals from.
        IPRegistry.PORTAL = Optional.of(new EntityType<>(Portal::new, MobCategory.MISC, EntityDimensions.m_20395_(0F, 0F), "portal"));
        ScaledDomainCoordinator.configureTransport(new ImmersiveDomainPortalAdapter());
        try {
            dev.m_6034_(0.5, 64, 0.5);
            CompoundTag data = dev.getPersistentData();
            data.m_128347_("select", 1);
            data.m_128347_("cnt7", 1);
            // A cnt1 of 1 marks the build's first tick, which is the tick on which the battle
            // procedure adds its marker.
            data.m_128347_("cnt1", 1);
            // The mob is placed on the owner and handed to the body as the barrier marker.
            body.accept(mobAt(0.5, 64, 0.5));
        } finally {
            // Any session the body opened is discarded before the transport is restored, so no
            // session is left in SESSIONS for the next test.
            Optional.ofNullable(ScaledDomainCoordinator.SESSIONS.get(dev.m_20148_()))
                    .ifPresent(session -> ScaledDomainLifecycle.discard(host.server, session));
            setScaledDomain(true);
            ScaledDomainCoordinator.configureTransport(before);
            IPRegistry.PORTAL = Optional.empty();
            ModList.install(Set.of("forge", "minecraft", "jujutsucraft", JjaMod.MOD_ID));
            // These keys are removed so the next test starts without build counters on the shared
            // player.
            for (String key : List.of("select", "cnt7", "cnt1")) {
                dev.getPersistentData().m_128473_(key);
            }
        }
    }

    /** The marker the battle procedure adds opens a building session for its owner when scaled domains are on, none when off. */
    @Test
    void theBattleMarkerOpensABuildingSessionOnlyWithScaledDomainsOn() {
        withImmersivePortals(marker -> {
            setScaledDomain(false);
            // The same marker is attached twice: the first attach, with scaled domains off, must
            // leave SESSIONS empty for the owner, so the second attach is the one that opens the
            // session.
            DomainExpansionBattleProcedureAdapter.attachNativeBarrierMarker(level, dev, marker);
            assertNull(ScaledDomainCoordinator.SESSIONS.get(dev.m_20148_()), "scaled domains off");

            setScaledDomain(true);
            DomainExpansionBattleProcedureAdapter.attachNativeBarrierMarker(level, dev, marker);
            ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(dev.m_20148_());
            assertNotNull(session);
            assertTrue(session.isBuilding());
        });
    }

    /**
     * As the battle mixin joins the speed: the exterior build's speed, read before its marker opened the session,
     * is handed to the session by the marker handler, so the session survives the next build's observe; the
     * interior build's speed is scaled by interior/exterior radius.
     */
    @Test
    void theExteriorBuildSpeedIsKeptOnTheSessionAndScalesTheInteriorBuild() {
        withImmersivePortals(marker -> {
            // Before any session exists the speed comes back unchanged, which is the read the
            // marker handler later hands to the session.
            assertEquals(1.0, DomainExpansionBattleProcedureAdapter.scaleInteriorBarrierSpeed(level, dev, 1.0));
            DomainExpansionBattleProcedureAdapter.attachNativeBarrierMarker(level, dev, marker);
            DomainExpansionBattleProcedureAdapter.scaleInteriorBarrierSpeed(level, dev, 1.0);
            ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(dev.m_20148_());
            assertEquals(1.0, session.exteriorNativeBuildSpeed());

            // The next build's observe must not replace the session, because it already holds the
            // exterior speed.
            DomainExpansionCreateBarrierProcedureAdapter.observeNativeBarrierInvocation(dev);
            assertSame(session, ScaledDomainCoordinator.SESSIONS.get(dev.m_20148_()), "kept through the next build");
            // In the domain dimension the speed is multiplied by interior radius over exterior
            // boundary radius; for example an interior radius of 11 and an exterior of 22 turn a
            // speed of 1.0 into 0.5.
            assertEquals(session.interiorRadius() / session.exteriorBoundaryRadius,
                    DomainExpansionBattleProcedureAdapter.scaleInteriorBarrierSpeed(
                            host.server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION), dev, 1.0));
        });
    }

    /** A range attack the shrine runs inside its batch finds its targets through the slash scope. */
    @Test
    void theShrinesRangeAttackInsideItsBatchRunsUnderTheSlashScope() {
        List<Entity> nativeTargets = List.of(mobAt(3.5, 64, 0.5));
        // The batch is opened before the range attack's scope and closed in finally after the
        // scope's try-with-resources has closed it.
        MalevolentShrineActiveProcedureAdapter.beginAttackBatch(dev);
        try (MalevolentShrineSlashExecutionScope.Scope scope =
                MalevolentShrineActiveProcedureAdapter.enterNativeRangeAttack(level, dev)) {
            assertTrue(MalevolentShrineSlashExecutionScope.isActive(dev));
            // While the scope is active the native list is replaced by the scope's targets, and
            // with no sure-hit domain up that list is empty.
            assertEquals(List.of(), JjcRangeAttackDomainAdapterSupport.resolveEntities(nativeTargets, Entity.class,
                    target -> true, dev), "no sure-hit domain here, so the scope holds no targets");
            assertTrue(JjcRangeAttackCombatAdapterSupport.suppressKnockback());
        } finally {
            MalevolentShrineActiveProcedureAdapter.endAttackBatch(dev);
        }
        assertFalse(MalevolentShrineSlashExecutionScope.isActive(dev));
        // Once the batch has ended, the native list is returned as the same instance, untouched.
        assertSame(nativeTargets, JjcRangeAttackDomainAdapterSupport.resolveEntities(nativeTargets, Entity.class,
                target -> true, dev));
    }

    /** The holder's active tick shares its simple domain with a player near it; without the tick it lapses. */
    @Test
    void aSimpleDomainsProtectionReachesANearbyPlayerAndLapsesWithoutTheHoldersTick() {
        MobEffect simpleDomain = JjcEffects.get(JjcEffect.SIMPLE_DOMAIN);
        // The installed rule always answers true, so sharing is never refused by it.
        JjcSimpleDomainRules.install(() -> true);
        CursedSpiritGrade010Entity holder = mobAt(40.5, 64, 0.5);
        holder.m_7292_(new MobEffectInstance(simpleDomain, 1200, 1));
        dev.m_6034_(42.5, 64, 0.5);
        // The player's own simple domain is removed first, so any effect found afterwards can only
        // come from the holder's tick.
        dev.m_21195_(simpleDomain);

        SimpleDomainOnEffectActiveTickProcedureAdapter.onActiveTick(holder);
        // The holder has amplifier 1 while the shared effect has amplifier 0, so the shared effect
        // is distinguishable from the holder's own.
        assertEquals(0, dev.m_21124_(simpleDomain).m_19564_());
        // Five server ticks pass without the holder's active tick being called, and that is enough
        // for the shared effect to be gone.
        host.run("tick 5");
        assertNull(dev.m_21124_(simpleDomain), "the holder's tick stopped");
        holder.m_146870_();
    }
}
