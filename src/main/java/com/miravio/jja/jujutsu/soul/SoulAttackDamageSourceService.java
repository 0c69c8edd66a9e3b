/*
 * Decides whether a hit counts as observed Split Soul Katana damage. It checks a thread-scoped
 * soul-attack flag from DamageExecutionContext first, then the two entities of the damage source
 * through SoulObservationService.
 */
package com.miravio.jja.jujutsu.soul;

import com.miravio.jja.combat.damage.DamageExecutionContext;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class SoulAttackDamageSourceService {
    private SoulAttackDamageSourceService() {
    }

    /**
     * Opens a soul-attack scope whose flag is the observation check run once on attackSource, and
     * returns that Scope to the caller.
     */
    public static DamageExecutionContext.Scope enterObservedSplitSoulKatanaAttack(@Nullable Entity attackSource) {
        return DamageExecutionContext.enterSoulAttack(SoulObservationService.isObservedSplitSoulKatanaAttack(attackSource));
    }

    /**
     * An active soul-attack flag answers true without looking at source. Otherwise m_7640_() and
     * m_7639_() are each tested, and a null source gives false.
     */
    public static boolean isObservedSplitSoulKatanaDamage(@Nullable DamageSource source) {
        return DamageExecutionContext.isSoulAttackActive()
                || (source != null
                        && (SoulObservationService.isObservedSplitSoulKatanaAttack(source.m_7640_())
                                || SoulObservationService.isObservedSplitSoulKatanaAttack(source.m_7639_())));
    }
}
