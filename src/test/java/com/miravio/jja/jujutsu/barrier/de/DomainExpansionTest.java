package com.miravio.jja.jujutsu.barrier.de;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.integration.jjc.adapter.DomainExpansionOnEffectActiveTickProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.DomainActiveProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.DomainExpansionEffectExpiresProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.DomainExpansionEffectStartedappliedProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.LogicAttackDomainProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.geometry.BarrierLatticeGeometry;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.progression.state.ProgressionCounter;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.UUID;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DomainExpansionTest {
    private static JjaHostExample host;
    private static ServerPlayer dev;
    private static ServerLevel level;
    private static final EntityType<CursedSpiritGrade010Entity> SPIRIT =
            new EntityType<>(null, MobCategory.MONSTER, EntityDimensions.m_20395_(0.6F, 1.8F), "cursed_spirit");

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
        level = host.server.m_129783_();
    }

    @AfterEach
    void closeDomain() {
        dev.m_21195_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
        DomainExpansionRadiusRuntime.clear(dev);
    }

    /** What JujutsuCraft does when a closed domain opens: the effect, then the centre it writes. */
    private static void openClosedDomain(Vec3 center) {
        dev.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        dev.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION), 1200, 0));
        CompoundTag data = dev.getPersistentData();
        data.m_128347_("x_pos_doma", center.f_82479_);
        data.m_128347_("y_pos_doma", center.f_82480_);
        data.m_128347_("z_pos_doma", center.f_82481_);
    }

    private static double radius() {
        return DomainExpansionOnEffectActiveTickProcedureAdapter.resolveCurrentRadius(dev, 22);
    }

    private static void activeTicks(int count) {
        for (int i = 0; i < count; i++) {
            DomainExpansionOnEffectActiveTickProcedureAdapter.onActiveTick(dev);
            DomainExpansionOnEffectActiveTickProcedureAdapter.tickCounter(dev);
        }
    }

    private static JujutsucraftModVariables.PlayerVariables jjc(ServerPlayer player) {
        return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    private CursedSpiritGrade010Entity mobAt(double x, double y, double z) {
        CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity(SPIRIT, level);
        mob.m_6034_(x, y, z);
        level.m_7967_(mob);
        return mob;
    }

    @Test
    void startedDomainCountsItsTicksAndTheHeldRadiusKeyMovesTheWallWithinItsBounds() {
        level.setGameTime(500L);
        openClosedDomain(new Vec3(0.5, 64, 0.5));
        EntityPersistentData.set(dev, DomainEntityData.DE_ELAPSED_TICKS, 77.0);
        int usesBefore = ProgressionStateRepository.counter(dev, ProgressionCounter.DOMAIN_EXPANSION_USED);

        // The effect's started-applied procedure: clock reset, use counted, start state latched.
        DomainExpansionEffectStartedappliedProcedureAdapter.resetCounter(dev);
        assertEquals(0.0, DomainCounters.value(dev));
        assertEquals(usesBefore + 1, ProgressionStateRepository.counter(dev, ProgressionCounter.DOMAIN_EXPANSION_USED));
        assertEquals(500L, EntityPersistentData.get(dev, DomainEntityData.STARTED_AT));
        assertFalse(EntityPersistentData.get(dev, DomainEntityData.SELECTIVE_SURE_HIT_UNLOCKED), "no selective sure-hit advancement");

        // Active ticks advance the clock; the native procedures read a 1200-tick clock from it.
        activeTicks(3);
        assertEquals(3.0, DomainCounters.value(dev));
        MobEffectInstance native1200 = DomainCounters.countDurationEffect(dev, JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
        assertEquals(1197, native1200.m_19557_());
        assertEquals(22.0, radius(), "no hold: the configured radius");

        // The expand key sends a hold packet; the wall grows a block per four active ticks.
        JjaNetwork.CHANNEL.sendToServer(new JjaDomainRadiusHoldMessage(DomainExpansionRadiusRuntime.Direction.EXPAND, true));
        activeTicks(8);
        assertEquals(24.0, radius());
        // Releasing stops it.
        JjaNetwork.CHANNEL.sendToServer(new JjaDomainRadiusHoldMessage(DomainExpansionRadiusRuntime.Direction.EXPAND, false));
        activeTicks(8);
        assertEquals(24.0, radius());
        // Shrinking stops at the base radius for a caster without the anti-barrierless advancement.
        JjaNetwork.CHANNEL.sendToServer(new JjaDomainRadiusHoldMessage(DomainExpansionRadiusRuntime.Direction.SHRINK, true));
        activeTicks(20);
        assertEquals(22.0, radius());
        // An unknown direction ordinal is ignored: the shrink hold stays.
        JjaNetwork.CHANNEL.sendToServer(new JjaDomainRadiusHoldMessage(7, false));
        JjaNetwork.CHANNEL.sendToServer(new JjaDomainRadiusHoldMessage(DomainExpansionRadiusRuntime.Direction.EXPAND, true));
        activeTicks(400);
        assertEquals(44.0, radius(), "the wall grows to twice its base at most");

        // With the domain closed the key no longer moves anything and the partial progress is dropped.
        dev.m_21195_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
        activeTicks(2);
        assertFalse(EntityPersistentData.contains(dev, DomainEntityData.DE_AUTO_RADIUS_PROGRESS));
        JjaNetwork.CHANNEL.sendToServer(new JjaDomainRadiusHoldMessage(DomainExpansionRadiusRuntime.Direction.EXPAND, false));

        // The effect's expiry procedure: the release effect takes the configured unstable time (a
        // creative-length one stays), and the domain's clock, radius and start state are dropped.
        MobEffectInstance unstable = new MobEffectInstance(JjcEffects.get(JjcEffect.UNSTABLE), 400, 0);
        assertEquals(1200, DomainExpansionEffectExpiresProcedureAdapter.resolveReleaseEffect(dev, unstable).m_19557_());
        MobEffectInstance creative = new MobEffectInstance(JjcEffects.get(JjcEffect.UNSTABLE), 20, 0);
        assertEquals(20, DomainExpansionEffectExpiresProcedureAdapter.resolveReleaseEffect(dev, creative).m_19557_());
        DomainExpansionEffectExpiresProcedureAdapter.clearCounter(dev);
        assertFalse(EntityPersistentData.contains(dev, DomainEntityData.DE_ELAPSED_TICKS));
        assertFalse(EntityPersistentData.contains(dev, DomainEntityData.DE_CURRENT_RADIUS));
        assertFalse(EntityPersistentData.contains(dev, DomainEntityData.STARTED_AT));
        assertEquals(22.0, radius());
    }

    @Test
    void theConfiguredRadiusIsWrittenToEveryLevelAtStartAndRestoredAfterADrift() {
        JujutsucraftModVariables.MapVariables variables = JujutsucraftModVariables.MapVariables.get(level);
        assertEquals(22.0, variables.DomainExpansionRadius, "domain_expansion_radius default");
        variables.DomainExpansionRadius = 9;
        host.run("tick 1");
        assertEquals(22.0, variables.DomainExpansionRadius);
    }

    @Test
    void sureHitReachesTargetsInsideTheClosedDomainOnlyDuringItsActiveTick() {
        openClosedDomain(new Vec3(0.5, 64, 0.5));
        DomainExpansionEffectStartedappliedProcedureAdapter.resetCounter(dev);
        LivingEntity inside = mobAt(10.5, 64, 0.5);
        LivingEntity outside = mobAt(30.5, 64, 0.5);

        assertFalse(DomainSureHitPolicy.allowsSureHit(dev, inside), "outside the domain's active tick");
        DomainActiveProcedureAdapter.enterDomainActiveTick(level, dev);
        try {
            assertTrue(DomainSureHitPolicy.allowsSureHit(dev, inside));
            assertFalse(DomainSureHitPolicy.allowsSureHit(dev, outside));
            // A covered domain has no sure hit.
            dev.getPersistentData().m_128379_("Cover", true);
            assertFalse(DomainSureHitPolicy.allowsSureHit(dev, inside));
            dev.getPersistentData().m_128379_("Cover", false);
        } finally {
            DomainActiveProcedureAdapter.exitDomainActiveTick(dev);
        }

        // The native target choice can only be vetoed: never the caster, never outside the closed barrier.
        assertTrue(LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(level, dev, inside, true));
        assertFalse(LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(level, dev, inside, false));
        assertFalse(LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(level, dev, dev, true));
        assertFalse(LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(level, dev, outside, true));

        // A complete physically gifted player (gift and no cursed energy at all) is never picked.
        ServerPlayer toji = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Toji"));
        toji.m_6034_(5.5, 64, 0.5);
        level.m_7967_(toji);
        toji.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.PHYSICAL_GIFTED_EFFECT), 1000, 0));
        jjc(toji).PlayerCursePowerFormer = 0;
        assertFalse(LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(level, dev, toji, true));
        jjc(toji).PlayerCursePowerFormer = 100;
        assertTrue(LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(level, dev, toji, true));

        // Selective sure-hit, latched when a domain starts: then only registered players are hit.
        host.server.m_6846_().add(toji);
        assertTrue(PlayerAdvancementService.award(dev, DomainExpansionProgression.SELECTIVE_SUREHIT_ID));
        try {
            assertTrue(LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(level, dev, toji, true),
                    "this domain started before the unlock");
            DomainExpansionEffectStartedappliedProcedureAdapter.resetCounter(dev);
            assertFalse(LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(level, dev, toji, true));
            assertTrue(LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(level, dev, inside, true), "not a player");
            assertTrue(host.run("jja set attack_target Toji").get(0).endsWith("-> 1"));
            assertTrue(LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(level, dev, toji, true));
        } finally {
            PlayerAdvancementService.revoke(dev, DomainExpansionProgression.SELECTIVE_SUREHIT_ID);
        }
    }

    @Test
    void aClashDropsTheNativePenaltyAndCountsPlayerDamageFromBodyHealth() {
        assertEquals(0.0, DomainExpansionOnEffectActiveTickProcedureAdapter.removeClashDamagePenalty(0.75));

        CompoundTag data = new CompoundTag();
        data.m_128347_("totalDamage", 4.0);
        // The first count only remembers the health; later ones add what was lost, capped at max health.
        assertEquals(4.0, DomainClashDamagePenalty.resolveAccumulatedTotalDamage(data, 4.0, 18.0F, 20.0F, true));
        assertEquals(9.0, DomainClashDamagePenalty.resolveAccumulatedTotalDamage(data, 4.0, 13.0F, 20.0F, true));
        data.m_128347_("totalDamage", 9.0);
        assertEquals(9.0, DomainClashDamagePenalty.resolveAccumulatedTotalDamage(data, 9.0, 20.0F, 20.0F, true), "healing adds nothing");
        data.m_128347_(DomainClashDamagePenalty.LAST_HEALTH_KEY, 500.0);
        assertEquals(29.0, DomainClashDamagePenalty.resolveAccumulatedTotalDamage(data, 9.0, 0.0F, 20.0F, true));
        // Other entities keep the native total.
        assertEquals(3.5, DomainClashDamagePenalty.resolveAccumulatedTotalDamage(data, 3.5, 1.0F, 20.0F, false));

        // Through the procedure's hook only the totalDamage key of a living entity is rewritten.
        CompoundTag devData = dev.getPersistentData();
        assertEquals(6.0, DomainExpansionOnEffectActiveTickProcedureAdapter.resolveAccumulatedTotalDamage(dev, devData, "cnt1", 6.0));
    }

    @Test
    void theBarrierIsABlockLatticeAroundTheRoundedCentreAndABarrierlessDomainReachesNineTimesAsFar() {
        // Distances run between the rounded centre and the block that holds the point.
        Vec3 center = new Vec3(10.4, 64, 0);
        assertEquals(4.0, BarrierLatticeGeometry.distanceSquaredToBarrierLattice(center, new Vec3(12.9, 64.5, 0.2)));
        assertEquals(Double.POSITIVE_INFINITY, BarrierLatticeGeometry.distanceSquaredToBarrierLattice(null, new Vec3(0, 0, 0)));
        assertTrue(BarrierLatticeGeometry.isWithinBarrierLattice(center, new BlockPos(12, 64, 0), 3));
        assertFalse(BarrierLatticeGeometry.isWithinBarrierLattice(center, new BlockPos(13, 64, 0), 3), "the edge is outside");
        assertFalse(BarrierLatticeGeometry.isWithinBarrierLattice(center, new BlockPos(10, 64, 0), -1));

        // In an outer cell a point counts only up to the cell's centre plane, seen from the centre.
        Vec3 origin = new Vec3(0, 64, 0);
        assertTrue(BarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(origin, new Vec3(2.4, 64.5, 0.5), 3));
        assertFalse(BarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(origin, new Vec3(2.7, 64.5, 0.5), 3));
        assertTrue(BarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(origin, new Vec3(1.9, 64.5, 0.5), 3), "an inner cell");
        // A body is inside a closed domain when its feet, middle or head is.
        assertTrue(DomainBarrierInteriorService.isBodyInsideBoundaryCells(origin, new AABB(2.1, 64, 0.2, 2.7, 65.8, 0.8), 3));
        assertFalse(DomainBarrierInteriorService.isBodyInsideBoundaryCells(origin, new AABB(2.5, 64, 0.2, 3.1, 65.8, 0.8), 3));

        // Sure-hit influence: at least one block, nine times the radius for a barrierless domain.
        assertEquals(180.0, DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(true, 20));
        assertEquals(1.0, DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(false, 0.5));
        // Holders of the anti-barrierless advancement may shrink to one block; radii stay at one or more.
        assertEquals(1.0, DomainRadiusBoundsPolicy.minimumRadius(true, 5));
        assertEquals(1.0, DomainRadiusBoundsPolicy.sanitize(0.3));
        // Ranges scale with the current radius while the domain is up; the shell reaches half a block past it.
        assertEquals(45.0, DomainExpansionRadiusRuntime.resolveActiveRangeForState(true, 30, 5, 1.5));
        assertEquals(5.0, DomainExpansionRadiusRuntime.resolveActiveRangeForState(false, 30, 5, 1.5));
        assertEquals(22.5, DomainExpansionRadiusRuntime.resolveBarrierEnvelopeRadius(22));
    }

    @Test
    void aBarrierBuildPastItsFirstTickKeepsTheDomainMarker() {
        Vec3 center = new Vec3(1000.5, 64, 0.5);
        openClosedDomain(center);
        dev.getPersistentData().m_128347_("cnt1", 5);
        Entity marker = JjcEntityTypes.get(JjcEntityType.DOMAIN_EXPANSION_ENTITY).m_20615_(level);
        marker.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        level.m_7967_(marker);

        assertTrue(DomainBarrierBuildService.tryExecute(level, center.f_82479_, center.f_82480_, center.f_82481_, dev));
        assertFalse(marker.m_213877_(), "the marker of the first tick is not respawned");
        marker.m_146870_();
        dev.getPersistentData().m_128473_("cnt1");
    }

    /** A failed auto sure-kill runs again on the next tick for its own assignment only; the others keep their interval. */
    @Test
    void aFailedAutoSureKillRetriesOnlyItsOwnAssignment() {
        DomainImbueCandidate failed = new DomainImbueCandidate("slot_1", 0, 0, 0, "none", null, 0.0, 0.0, null, 0.0);
        DomainImbueCandidate other = new DomainImbueCandidate("slot_2", 0, 0, 0, "none", null, 0.0, 0.0, null, 0.0);
        int interval = DomainImbueService.resolveAutoIntervalTicks(dev, 0.0);
        dev.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION), 1200, 0));
        // The domain clock reads a multiple of the interval, so the first assignment runs and emits nothing.
        EntityPersistentData.set(dev, DomainEntityData.DE_ELAPSED_TICKS, 1200.0 - interval * 10);
        DomainImbueAutoScheduler.tickDomainActiveAutoSureKill(dev, failed);
        DEElapsedTicks.tick(dev);

        assertTrue(DomainTechniqueExecutionScope.shouldRunAutoAttack(dev, failed), "nothing was emitted, so it retries");
        assertFalse(DomainTechniqueExecutionScope.shouldRunAutoAttack(dev, other), "off its interval");
        DEElapsedTicks.clear(dev);
    }
}
