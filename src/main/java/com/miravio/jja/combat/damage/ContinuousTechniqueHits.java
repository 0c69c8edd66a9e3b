/*
 * Public facade over ContinuousTechniqueHitCommand for running actions in, and entering,
 * continuous technique hit scopes.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class ContinuousTechniqueHits {
    private ContinuousTechniqueHits() {
    }

    public static void run(@Nullable Entity source, String cueId, Runnable action) {
        ContinuousTechniqueHitCommand.run(source, cueId, action);
    }

    public static DamageExecutionContext.Scope enterPersistentSourceCue(
            @Nullable Entity source,
            String cueId) {
        return ContinuousTechniqueHitCommand.enterPersistentSourceCue(source, cueId);
    }

    /**
     * Adapts the JjaDamageContext.Scope to a DamageExecutionContext.Scope through a method
     * reference, so closing the returned scope closes the underlying one.
     */
    public static DamageExecutionContext.Scope enterRangeAttackCooldownBypass() {
        JjaDamageContext.Scope scope = ContinuousTechniqueHitCommand.enterRangeAttackCooldownBypass();
        return scope::close;
    }
}
