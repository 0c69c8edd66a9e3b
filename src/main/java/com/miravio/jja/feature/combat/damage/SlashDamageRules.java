/*
 * Decides whether Guard reduces an incoming hit or is skipped because the hit is a slash. The
 * public overloads fill in a null immediate entity and then fall into the package-private boolean
 * helpers, which hold the actual rules. The result picks either the already-guarded damage or the
 * raw damage. A defender can still Guard a slash through a positive GUARD effect, or by guarding
 * or attacking while holding an eligible weapon.
 */
package com.miravio.jja.feature.combat.damage;

import com.miravio.jja.feature.player.health.body.BodyHealthArmRouteResolver;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shared slash damage classification and Guard bypass rules.
 */
public final class SlashDamageRules {
    private SlashDamageRules() {
    }

    /**
     * A null source is never slash damage; otherwise the source is tested with the
     * JjaDamageTypes.IS_SLASH tag.
     */
    public static boolean isSlashDamage(@Nullable DamageSource damageSource) {
        return damageSource != null && damageSource.m_269533_(JjaDamageTypes.IS_SLASH);
    }

    public static boolean shouldBypassGuardMitigation(@Nullable DamageSource damageSource, @Nullable Entity sourceEntity) {
        return shouldBypassGuardMitigation(damageSource, null, sourceEntity);
    }

    /**
     * Slash detection is delegated to JjaAttackDamageTypeResolver, which receives all three
     * inputs, so a slash can be recognised from the immediate entity as well as from the source.
     */
    public static boolean shouldBypassGuardMitigation(@Nullable DamageSource damageSource,
            @Nullable Entity immediateSourceEntity,
            @Nullable Entity sourceEntity) {
        return JjaAttackDamageTypeResolver.isSlashAttack(damageSource, immediateSourceEntity, sourceEntity);
    }

    public static double resolveGuardMitigatedDamage(double guardedDamage,
            double rawDamage,
            @Nullable DamageSource damageSource,
            @Nullable Entity immediateSourceEntity,
            @Nullable Entity sourceEntity,
            @Nullable Entity defender) {
        // Both the bypass and the defender's ability to Guard are evaluated on every call before
        // the pure rule below picks a value.
        return resolveGuardMitigatedDamage(shouldBypassGuardMitigation(damageSource, immediateSourceEntity, sourceEntity),
                canGuardSlash(defender),
                guardedDamage,
                rawDamage);
    }

    public static double resolveGuardMitigatedDamage(double guardedDamage,
            double rawDamage,
            @Nullable DamageSource damageSource,
            @Nullable Entity sourceEntity,
            @Nullable Entity defender) {
        return resolveGuardMitigatedDamage(guardedDamage, rawDamage, damageSource, null, sourceEntity, defender);
    }

    /**
     * Raw damage is returned only when the hit bypasses Guard and the defender cannot guard
     * slashes. For example, with guarded 4 and raw 10, a slash against a defender without Guard
     * yields 10. The same slash against a defender with a positive GUARD effect yields 4, and a
     * non-slash hit always yields 4.
     */
    static double resolveGuardMitigatedDamage(boolean bypassesGuardMitigation,
            boolean canGuardSlash,
            double guardedDamage,
            double rawDamage) {
        return bypassesGuardMitigation && !canGuardSlash ? rawDamage : guardedDamage;
    }

    public static boolean canGuardSlash(@Nullable Entity entity) {
        return shouldAllowGuardMitigation(isGuardingOrAttacking(entity),
                hasGuardEligibleWeapon(entity),
                isJustGuarding(entity));
    }

    /**
     * A just-guard alone is enough. Otherwise both conditions must hold: being in a guard or
     * attack state without a weapon, or holding a weapon while idle, does not allow mitigation.
     */
    static boolean shouldAllowGuardMitigation(boolean guardingOrAttacking,
            boolean hasWeapon,
            boolean justGuard) {
        return justGuard || guardingOrAttacking && hasWeapon;
    }

    /**
     * Non-living or null entities never just-guard. A GUARD effect whose m_19564_ value is zero
     * also does not count; the value must be above zero.
     */
    public static boolean isJustGuarding(@Nullable Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            MobEffectInstance guard = livingEntity.m_21124_(JujutsucraftModMobEffects.GUARD.get());
            return guard != null && guard.m_19564_() > 0;
        }
        return false;
    }

    public static boolean isGuardingOrAttacking(@Nullable Entity entity) {
        return entity instanceof LivingEntity livingEntity
                && BodyHealthArmRouteResolver.isGuardingOrAttacking(livingEntity);
    }

    /**
     * Only living entities are checked; weapon eligibility is decided by
     * BodyHealthArmRouteResolver.
     */
    public static boolean hasGuardEligibleWeapon(@Nullable Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            return BodyHealthArmRouteResolver.hasGuardEligibleWeapon(livingEntity);
        }
        return false;
    }

}
