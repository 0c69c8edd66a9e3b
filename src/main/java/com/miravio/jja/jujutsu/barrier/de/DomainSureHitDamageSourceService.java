/*
 * Decides once whether a hit belongs to the domain sure-hit context and enters a
 * DamageExecutionContext scope carrying that result.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.DamageExecutionContext;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * damage source が必中の文脈かを判定し、その結果で damage 実行 context に入る。
 */
public final class DomainSureHitDamageSourceService {
    private DomainSureHitDamageSourceService() {}

    public static DamageExecutionContext.Scope enterSureHitContext(@Nullable LevelAccessor world, DamageSource original, @Nullable Entity attackSource, @Nullable Entity target) {
        // The flag is computed from original, attackSource and target and passed to
        // enterDomainSureHit whether it is true or false.
        return DamageExecutionContext.enterDomainSureHit(DomainSureHitGuardContextService.isSureHitContext(world, original, attackSource, target));
    }
}
