/*
 * Wraps the native active-tick procedure of a cursed technique effect in a per-thread scope.
 * beginTechniqueTick decides once whether the native body should run, enters the attack scope when
 * it does, and pushes a scope linked to any enclosing one. The caller must close that scope, for
 * example with try-with-resources, so that the attack scope is exited and the enclosing scope
 * restored. While the scope is open, resolveNativeAliveDecision folds that decision into the
 * native alive check for the same entity. The other hooks pass equipment reads, Jinichi skill
 * replacement and domain expansion removal on to support classes.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class CursedTechniqueOnPotionActiveTickProcedureAdapter {
    /**
     * Holds the innermost open scope for the current thread; nested ticks form a chain through
     * each scope's previous field.
     */
    private static final ThreadLocal<TechniqueTickScope> ACTIVE_TICK = new ThreadLocal<>();

    private CursedTechniqueOnPotionActiveTickProcedureAdapter() {
    }

    public static ItemStack resolveEquipmentRead(
            LivingEntity livingEntity,
            EquipmentSlot equipmentSlot,
            ItemStack original) {
        return JjcCuriosEquipmentAdapterSupport.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static TechniqueTickScope beginTechniqueTick(Entity entity) {
        TechniqueTickScope previous = ACTIVE_TICK.get();
        // Short-circuits, so availability is not checked when a Kenjaku body takeover manages the
        // tick.
        boolean runNativeBody = !CursedTechniqueTickAdapterSupport.isKenjakuBodyTakeoverTickManaged(entity)
                && !CursedTechniqueTickAdapterSupport.isTechniqueTickUnavailable(entity);
        if (runNativeBody) {
            // Summon preparation and attack-scope entry happen only for a running body, which
            // matches close(), where the attack scope is exited only when runNativeBody is set.
            CursedTechniqueTickAdapterSupport.prepareNonPlayerSummonEnhancement(entity);
            CursedTechniqueTickAdapterSupport.enterTechniqueAttackScope(entity);
        }
        TechniqueTickScope scope = new TechniqueTickScope(entity, runNativeBody, previous);
        ACTIVE_TICK.set(scope);
        return scope;
    }

    // Only the entity of the active tick is gated; any other read keeps the native value.
    public static boolean resolveNativeAliveDecision(boolean original, Entity entity) {
        TechniqueTickScope scope = ACTIVE_TICK.get();
        // Example: with an open scope for this entity and runNativeBody false, a native true
        // becomes false; with no scope, or a scope for another entity, the value passes through
        // unchanged.
        return scope != null && scope.entity == entity ? original && scope.runNativeBody : original;
    }

    public static long resolveJinichiReplacementSkill(Entity entity, long originalSkill) {
        return CursedTechniqueTickAdapterSupport.resolveJinichiReplacementSkill(entity, originalSkill);
    }

    // Yields null instead of the domain expansion effect when its removal is suppressed.
    public static MobEffect resolveRemovedEffect(LivingEntity livingEntity, MobEffect effect, Entity entity) {
        // The check compares by identity, so removal from a different living entity, or removal of
        // any other effect, passes through.
        if (effect == JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()
                && livingEntity == entity && !shouldAllowDomainExpansionRemoval(entity)) {
            return null;
        }
        return effect;
    }

    private static boolean shouldAllowDomainExpansionRemoval(Entity entity) {
        return CursedTechniqueTickAdapterSupport.shouldAllowDomainExpansionRemoval(entity);
    }

    /** Per-thread record of a running technique tick; closing it restores the enclosing scope. */
    public static final class TechniqueTickScope implements AutoCloseable {
        private final Entity entity;
        private final boolean runNativeBody;
        private final TechniqueTickScope previous;
        /**
         * Guards against a second close, so the attack scope is exited and the thread-local
         * restored at most once.
         */
        private boolean closed;

        private TechniqueTickScope(Entity entity, boolean runNativeBody, TechniqueTickScope previous) {
            this.entity = entity;
            this.runNativeBody = runNativeBody;
            this.previous = previous;
        }

        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            // The finally block restores the thread-local even if exiting the attack scope throws,
            // so a later tick on this thread never sees a stale scope.
            try {
                if (runNativeBody) {
                    CursedTechniqueTickAdapterSupport.exitTechniqueAttackScope(entity);
                }
            } finally {
                if (previous == null) {
                    // Closing the outermost scope removes the thread's entry instead of leaving a
                    // value behind.
                    ACTIVE_TICK.remove();
                } else {
                    ACTIVE_TICK.set(previous);
                }
            }
        }
    }
}
