/*
 * Adapts the AI blue procedure: targeting distance and velocity go through player movement
 * scaling, and the damage base and equipment reads are replaced. A maximum blue tick scope decides
 * whether the native body runs. beginMaximumBlueTick pushes a scope onto a per-thread chain, and
 * resolveNativeStartedBody and resolveFinalAliveDecision read it only for the matching entity.
 * Closing the scope restores the previous one, so begins and closes must nest and each scope must
 * be closed.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.ContinuousTechniqueHits;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoLimitlessProjectileRuntime;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class AIBlueProcedureAdapter {
    /**
     * Cue key handed to ContinuousTechniqueHits when the blue field's per-tick damage is entered.
     */
    private static final String JJA_BLUE_FIELD_DAMAGE_CUE = "jja_gojo_blue_field_damage";
    /**
     * Top of a linked chain of scopes for the current thread; empty when no maximum blue tick is
     * active.
     */
    private static final ThreadLocal<MaximumBlueTickScope> MAXIMUM_BLUE_TICK =
            new ThreadLocal<>();

    private AIBlueProcedureAdapter() {}

    public static double scaleTargetingDistance(Entity entity, double original) {
        return PlayerMovement.scaleMaxDistance(entity, original);
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }

    /**
     * The original is ignored, so the base always comes from the Gojo runtime.
     */
    public static double resolveBlueDamageBase(double original) {
        return GojoLimitlessProjectileRuntime.blueDamageBase();
    }

    public static ItemStack resolveEquipmentRead(
            LivingEntity entity,
            EquipmentSlot slot,
            ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(entity, slot, original);
    }

    public static MaximumBlueTickScope beginMaximumBlueTick(LevelAccessor world, Entity entity) {
        // The current top is kept as previous so that nested begins can be unwound in order.
        MaximumBlueTickScope previous = MAXIMUM_BLUE_TICK.get();
        // The runtime's visual-only result is computed once here, and that tick's work with the
        // runtime, and it stays fixed in the scope for later reads.
        MaximumBlueTickScope scope = new MaximumBlueTickScope(
                entity,
                GojoLimitlessProjectileRuntime.tickMaximumBlueVisualOnly(world, entity),
                previous);
        MAXIMUM_BLUE_TICK.set(scope);
        return scope;
    }

    public static boolean resolveNativeStartedBody(boolean original, Entity entity) {
        MaximumBlueTickScope scope = MAXIMUM_BLUE_TICK.get();
        // For the scope's entity the body runs only when original is true and the tick is not
        // visual-only; for example, original true with visualOnly true yields false. Other
        // entities, or no scope, keep original.
        return scope != null && scope.entity == entity ? original && !scope.visualOnly : original;
    }

    public static boolean resolveFinalAliveDecision(boolean original, Entity entity) {
        MaximumBlueTickScope scope = MAXIMUM_BLUE_TICK.get();
        // A visual-only tick for the scope's entity forces true; in every other case original
        // stands.
        return scope != null && scope.entity == entity && scope.visualOnly ? true : original;
    }

    public static double resolveNativeLifetimeBase(Entity entity, double original) {
        return GojoLimitlessProjectileRuntime.resolveMaximumBlueNativeLifetimeBase(entity, original);
    }

    public static void tickMaximumBlueAfterJjc(Entity entity) {
        GojoLimitlessProjectileRuntime.tickMaximumBlueAfterJjc(entity);
    }

    public static DamageExecutionContext.Scope enterBlueFieldTickDamage(Entity entity) {
        return ContinuousTechniqueHits.enterPersistentSourceCue(entity, JJA_BLUE_FIELD_DAMAGE_CUE);
    }

    /**
     * One link in the per-thread chain, holding the entity, its visual-only flag and the scope it
     * replaced.
     */
    public static final class MaximumBlueTickScope implements AutoCloseable {
        private final Entity entity;
        private final boolean visualOnly;
        private final MaximumBlueTickScope previous;
        private boolean closed;

        private MaximumBlueTickScope(
                Entity entity,
                boolean visualOnly,
                MaximumBlueTickScope previous) {
            this.entity = entity;
            this.visualOnly = visualOnly;
            this.previous = previous;
        }

        @Override
        public void close() {
            // A repeated close returns early, so the previous scope is not restored twice.
            if (closed) {
                return;
            }
            closed = true;
            // With no previous scope the ThreadLocal entry is removed, not set to null.
            if (previous == null) {
                MAXIMUM_BLUE_TICK.remove();
            } else {
                MAXIMUM_BLUE_TICK.set(previous);
            }
        }
    }
}
