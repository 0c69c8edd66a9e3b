/*
 * Runs damage code inside a continuous-technique-hit context combined with a persistent source cue
 * from LogicalAttackHitGate. It also builds cooldown-bypass scopes keyed on that context.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

final class ContinuousTechniqueHitCommand {
    private ContinuousTechniqueHitCommand() {
    }

    /**
     * A null action returns without entering any scope. Otherwise the scope is closed in finally,
     * even if the action throws.
     */
    public static void run(@Nullable Entity source, String cueId, Runnable action) {
        if (action == null) {
            return;
        }
        DamageExecutionContext.Scope scope = enterPersistentSourceCue(source, cueId);
        try {
            action.run();
        } finally {
            scope.close();
        }
    }

    /**
     * Scopes close in reverse order of entry. If entering the hit gate fails, the continuous scope
     * already opened is closed before rethrowing.
     */
    public static DamageExecutionContext.Scope enterPersistentSourceCue(
            @Nullable Entity source,
            String cueId) {
        JjaDamageContext.Scope continuousScope = JjaDamageContext.enterContinuousTechniqueHit(true);
        try {
            DamageExecutionContext.Scope hitScope = LogicalAttackHitGate.enterPersistentSourceCue(source, cueId);
            return () -> {
                try {
                    hitScope.close();
                } finally {
                    continuousScope.close();
                }
            };
        } catch (RuntimeException | Error exception) {
            continuousScope.close();
            throw exception;
        }
    }

    /**
     * The bypass scope receives whether a continuous technique hit is active at the moment of this
     * call.
     */
    public static JjaDamageContext.Scope enterRangeAttackCooldownBypass() {
        return JjaDamageContext.enterVanillaDamageCooldownBypass(
                JjaDamageContext.isContinuousTechniqueHitActive());
    }
}
