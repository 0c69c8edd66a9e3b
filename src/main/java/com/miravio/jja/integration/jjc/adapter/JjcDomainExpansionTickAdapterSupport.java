/*
 * Hooks for JJC's domain expansion ticks and domain clashes. Active ticks run reservation
 * observation, visual sync, radius auto-shrink and open/closed clash erosion in that order, and a
 * post-active tick schedules auto sure-kill. Clash hooks record each side's adjusted power,
 * compute the threshold, map distances and candidates across portals, and adjust damage totals.
 * Radius and distance lookups fall back to JJC's own values when this mod has none.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.de.BarrierlessDomainDomainVisualSyncService;
import com.miravio.jja.jujutsu.barrier.de.BarrierlessDomainMasteryReservationService;
import com.miravio.jja.jujutsu.barrier.de.DomainClashDamagePenalty;
import com.miravio.jja.jujutsu.barrier.de.DomainClashService;
import com.miravio.jja.jujutsu.barrier.de.DomainClashStrengthService;
import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainImbueAssignmentQuery;
import com.miravio.jja.jujutsu.barrier.de.DomainImbueAutoScheduler;
import com.miravio.jja.jujutsu.barrier.de.DomainPortalClashCoordinator;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.sd.SimpleDomainExpireGuard;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

final class JjcDomainExpansionTickAdapterSupport {
    private JjcDomainExpansionTickAdapterSupport() {
    }

    static boolean shouldRunNativeSureHit(Entity entity) {
        // Decides whether JJC's native sure-hit runs for this entity, based on its imbue
        // assignment.
        return DomainImbueAssignmentQuery.shouldRunNativeSureHit(entity);
    }

    static void activeTick(Entity entity) {
        // Order within the tick: nearby barrierless domains are observed, visual state is synced,
        // the radius auto-shrinks, then open/closed clash erosion ticks.
        BarrierlessDomainMasteryReservationService.observeNearbyBarrierlessDomain(entity);
        BarrierlessDomainDomainVisualSyncService.syncActiveState(entity);
        DomainRadius.tickAutoShrink(entity);
        DomainPortalClashCoordinator.tickOpenClosedClashErosion(entity);
    }

    static void postActiveTick(Entity entity) {
        DomainImbueAutoScheduler.tickAutoSureKill(entity);
    }

    static void tickCounter(Entity entity) {
        // The domain counters tick before the clash visuals.
        DomainCounters.tick(entity);
        DomainClashService.tickVisual(entity);
    }

    static double recordClashPower(double functionalPowerPenalty,
                                   Entity entity,
                                   Entity target,
                                   double entityPower,
                                   double targetPower) {
        // Each side's recorded power is first passed through adjustRecordedDomainPower. The
        // threshold below is given the raw entityPower and targetPower, not the adjusted values
        // that were recorded.
        DomainClashService.recordPower(
                entity,
                DomainClashStrengthService.adjustRecordedDomainPower(entity, entityPower));
        DomainClashService.recordPower(
                target,
                DomainClashStrengthService.adjustRecordedDomainPower(target, targetPower));
        return DomainClashStrengthService.adjustClashThresholdForAdditionalMultipliers(
                functionalPowerPenalty,
                entity,
                target,
                entityPower,
                targetPower);
    }

    static double barrierlessDomainClashMultiplier(double original) {
        return DomainClashStrengthService.resolveBarrierlessDomainClashStrengthMultiplier(original);
    }

    static double openClosedDefeatThreshold(double original) {
        return DomainClashStrengthService.resolveOpenClosedFixedDurationDefeatThreshold(original);
    }

    /**
     * Extends JJC's candidate list with entities mapped through portals. The entity passed as
     * ignored is handed on so the coordinator can leave it out.
     */
    static <T extends Entity> List<T> appendMappedClashCandidates(LevelAccessor level,
                                                                  Class<T> entityClass,
                                                                  AABB searchBox,
                                                                  Predicate<? super T> predicate,
                                                                  List<T> candidates,
                                                                  Entity ignored) {
        return DomainPortalClashCoordinator.appendMappedClashCandidates(
                level,
                entityClass,
                searchBox,
                predicate,
                candidates,
                ignored);
    }

    static double removeClashDamagePenalty(double original) {
        return DomainClashDamagePenalty.remove(original);
    }

    static double accumulatedTotalDamage(Entity entity, CompoundTag tag, String key, double original) {
        // Only the key "totalDamage" on a living entity is adjusted. Any other key, or an entity
        // that is not living, returns the original value.
        if (!"totalDamage".equals(key) || !(entity instanceof LivingEntity livingEntity)) {
            return original;
        }

        // The accumulated total is derived from the stored tag, JJC's value, effective body
        // health, the value of m_21233_ and whether the entity is a player.
        return DomainClashDamagePenalty.resolveAccumulatedTotalDamage(
                tag,
                original,
                BodyHealthQuery.effectiveHealth(livingEntity),
                livingEntity.m_21233_(),
                entity instanceof Player);
    }

    static float effectiveHealth(Entity entity, float fallback) {
        return entity instanceof LivingEntity livingEntity
                ? BodyHealthQuery.effectiveHealth(livingEntity)
                : fallback;
    }

    static double currentRadius(Entity entity, double originalRadius) {
        return DomainRadius.current(entity, originalRadius);
    }

    static double mappedClashDistanceSquared(Entity entity, Entity target, double originalDistanceSquared) {
        double mappedDistanceSquared =
                DomainPortalClashCoordinator.resolveMappedClashDistanceSquared(entity, target);
        // NaN means the coordinator found no mapped distance, so JJC's own squared distance is
        // used.
        return Double.isNaN(mappedDistanceSquared) ? originalDistanceSquared : mappedDistanceSquared;
    }

    static SimpleDomainExpireGuard.Scope beginEffectRemoval(LivingEntity livingEntity, MobEffect effect) {
        // The effect is compared by identity with the registered simple domain effect. Any other
        // effect gets a no-op scope, so callers can close the returned scope unconditionally.
        return effect == JjcEffects.get(JjcEffect.SIMPLE_DOMAIN)
                ? SimpleDomainExpireGuard.enter(livingEntity)
                : SimpleDomainExpireGuard.noop();
    }
}
