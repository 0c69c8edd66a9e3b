/*
 * Gates the Malevolent Shrine active procedure. Attack batches are forwarded to
 * MalevolentShrineAttackService.begin and end, and each native range attack opens a slash scope
 * that the caller closes. Every side effect first requires that DomainClashService does not cancel
 * the environment, then asks the attack service whether that kind of effect runs. The side effects
 * are the dismantle terrain with its iteration and particle counts, the dust_amount write and the
 * slash visual command. Duration and range go through the shared domain helpers, with 9.0 as the
 * range argument.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainClashService;
import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.de.MalevolentShrineAttackService;
import com.miravio.jja.jujutsu.barrier.de.MalevolentShrineDismantleTerrainService;
import com.miravio.jja.jujutsu.barrier.de.MalevolentShrineSlashExecutionScope;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class MalevolentShrineActiveProcedureAdapter {
    private MalevolentShrineActiveProcedureAdapter() {
    }

    public static void beginAttackBatch(Entity entity) {
        MalevolentShrineAttackService.begin(entity);
    }

    public static void endAttackBatch(Entity entity) {
        MalevolentShrineAttackService.end(entity);
    }

    /**
     * Opens the slash scope of one range attack of the batch; the caller closes it.
     */
    public static MalevolentShrineSlashExecutionScope.Scope enterNativeRangeAttack(LevelAccessor world, Entity entity) {
        return MalevolentShrineAttackService.enterNativeRangeAttack(world, entity);
    }

    public static MobEffectInstance adjustDomainDuration(
            LivingEntity livingEntity,
            MobEffect effect,
            MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        // Same helper as the Kurourushi adapter, but with 9.0 in place of 1.0.
        return DomainRadius.activeRange(livingEntity, radius, 9.0D);
    }

    public static boolean shouldCancelClashingEnvironment(Entity entity) {
        return DomainClashService.shouldCancelEnvironment(entity);
    }

    /**
     * Takes the barrierless state and both radii as plain values and passes the same 9.0 that
     * adjustDomainRange uses.
     */
    static double adjustDomainRangeForState(
            boolean barrierlessDomainActive,
            double currentRadius,
            double fallbackRadius) {
        return DomainRadius.activeRangeForState(
                barrierlessDomainActive,
                currentRadius,
                fallbackRadius,
                9.0D);
    }

    public static boolean shouldWriteDoubleState(String key, Entity entity) {
        // Only dust_amount is gated, and every other key is written. Example: any other key gives
        // true; dust_amount while a clash cancels gives false.
        return !"dust_amount".equals(key)
                || shouldRunDomainAttackSideEffect(entity)
                        && MalevolentShrineAttackService.shouldRunTerrain(entity);
    }

    public static double resolveDoubleStateValue(String key, double value, Entity entity) {
        // When the write is gated off, the value already stored under key in the entity's
        // persistent data is returned, so writing the result back leaves the stored value as it
        // was.
        return shouldWriteDoubleState(key, entity) ? value : entity.getPersistentData().m_128459_(key);
    }

    public static boolean shouldRunDomainAttackSideEffect(Entity entity) {
        // The exact inverse of the clash cancel, and the first condition of every gated side
        // effect below.
        return !shouldCancelClashingEnvironment(entity);
    }

    public static boolean shouldRunDismantleTerrain(Entity entity) {
        return shouldRunDomainAttackSideEffect(entity)
                && MalevolentShrineAttackService.shouldRunTerrain(entity);
    }

    public static int terrainIterationCount(int original, Entity entity) {
        // Zero iterations turn the terrain pass off; otherwise the dismantle service scales the
        // original count.
        return shouldRunDismantleTerrain(entity) ? MalevolentShrineDismantleTerrainService.scaleTerrainIterations(original, entity) : 0;
    }

    public static int resolveTerrainParticleCount(int count, Entity entity) {
        return shouldRunDismantleTerrain(entity) ? count : 0;
    }

    public static Entity resolveTerrainOwner(Entity terrainOwner, Entity domainOwner) {
        // The decision is taken for domainOwner but returns terrainOwner, or null when terrain is
        // off.
        return shouldRunDismantleTerrain(domainOwner) ? terrainOwner : null;
    }

    public static boolean shouldRunSlashVisual(Entity entity) {
        // Needs both the clash check and the attack service's slash-visual permission.
        return shouldRunDomainAttackSideEffect(entity)
                && MalevolentShrineAttackService.shouldRunSlashVisual(entity);
    }

    // A no-op command replaces the slash visual when it must not run.
    public static String resolveSlashVisualCommand(String command, Entity entity) {
        return shouldRunSlashVisual(entity) ? command : "return 0";
    }
}
