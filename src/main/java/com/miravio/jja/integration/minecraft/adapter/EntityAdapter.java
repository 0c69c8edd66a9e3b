/*
 * Answers entity hooks using shadow, Hanami, twinned-body and body-health rules. Methods that
 * return Boolean use null for no override and a value to replace the normal answer. The boolean
 * methods add suppressions on top of normal behaviour.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.body.BodyHealthLimbPenaltyService;
import com.miravio.jja.jujutsu.ct.character.hanami.HanamiPlantPassThroughService;
import com.miravio.jja.jujutsu.ct.character.hanami.HanamiWoodenBallService;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowCollision;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowImmersionService;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowWorldRules;
import com.miravio.jja.jujutsu.ct.effect.InfinityBypassProofService;
import com.miravio.jja.jujutsu.ct.jjc.character.hanami.HanamiWoodenSpearCollisionService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyCombatPassContext;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;

import javax.annotation.Nullable;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;

public final class EntityAdapter {
    private EntityAdapter() {
    }

    public static boolean shouldBypassTwinnedBodyEchoCooldown(Entity target, @Nullable DamageSource damageSource) {
        return shouldBypassActiveEchoPair(target, damageSource);
    }

    /**
     * Only shadow-invulnerable targets get an override: they are invulnerable unless
     * InfinityBypassProofService says the damage source can bypass, in which case the override is
     * false.
     */
    @Nullable
    public static Boolean resolveInvulnerabilityOverride(Entity target, @Nullable DamageSource damageSource) {
        if (!MegumiShadowImmersionService.isShadowInvulnerable(target)) {
            return null;
        }

        return !InfinityBypassProofService.canBypass(target.m_9236_(), damageSource, target);
    }

    /**
     * Gravity and below-world transitions share one test, so both are switched off together inside
     * the shadow dimension.
     */
    public static boolean shouldDisableGravity(Entity entity) {
        return MegumiShadowWorldRules.isInsideShadowDimension(entity);
    }

    public static boolean shouldSuppressBelowWorldTransition(Entity entity) {
        return MegumiShadowWorldRules.isInsideShadowDimension(entity);
    }

    @Nullable
    public static Boolean resolveEyeInFluidOverride(Entity entity, TagKey<Fluid> fluidTag) {
        // Null entities, non-living entities and levels whose m_5776_ is true get no override.
        if (entity == null || entity.m_9236_().m_5776_() || !(entity instanceof LivingEntity livingEntity)) {
            return null;
        }

        // The override can only force true: for tag f_13131_ with the head in shadow fluid it
        // returns TRUE, and otherwise null leaves the normal check in place.
        return shouldOverrideEyeInFluid(fluidTag, MegumiShadowCollision.isInsideShadowFluid(livingEntity)) ? Boolean.TRUE : null;
    }

    @Nullable
    public static Boolean resolveInWallOverride(Entity entity) {
        // Returns only FALSE or null, so this can clear the in-wall state for pass-through plants
        // but never set it.
        return HanamiPlantPassThroughService.shouldSuppressPassThroughPlantSuffocation(entity) ? Boolean.FALSE : null;
    }

    public static AABB adjustBodyHealthBoundingBox(Entity entity, AABB original) {
        return BodyHealthLimbPenaltyService.adjustBoundingBox(entity, original);
    }

    @Nullable
    public static Boolean resolveCanCollideWithOverride(Entity mover, Entity obstacle) {
        // Either Hanami rule disables collision; no case forces collision on, so the result is
        // FALSE or null.
        return HanamiWoodenSpearCollisionService.shouldDisableCollisionBetweenOwnRoot(mover, obstacle)
            || HanamiWoodenBallService.shouldDisableCollision(mover, obstacle)
            ? Boolean.FALSE
            : null;
    }

    public static boolean shouldSuppressPush(Entity source, Entity pushed) {
        // It is enough for either entity to be a Blue or projectile slash entity; the Hanami
        // checks run only with source as the mover and pushed as the obstacle.
        return isNoncollidingJjcEntity(source)
            || isNoncollidingJjcEntity(pushed)
            || HanamiWoodenSpearCollisionService.shouldDisableCollisionBetweenOwnRoot(source, pushed)
            || HanamiWoodenBallService.shouldDisableCollision(source, pushed);
    }

    public static boolean isNoncollidingJjcEntity(Entity entity) {
        return JjcEntityKinds.is(entity, JjcEntityKind.BlueEntity)
            || JjcEntityKinds.is(entity, JjcEntityKind.ProjectileSlashEntity);
    }

    private static boolean shouldBypassActiveEchoPair(Entity target, @Nullable DamageSource damageSource) {
        // Bypasses only while an extra-arm attack is in progress and the source has an attacker
        // that the pass context pairs with the target.
        if (damageSource == null || !TwinnedBodyCombatPassContext.isExtraArmAttack()) {
            return false;
        }

        Entity attacker = damageSource.m_7639_();
        return attacker != null && TwinnedBodyCombatPassContext.matches(attacker, target);
    }

    static boolean shouldOverrideEyeInFluid(@Nullable TagKey<Fluid> fluidTag, boolean headInsideShadow) {
        // Compares by reference against the FluidTags.f_13131_ constant.
        return fluidTag == FluidTags.f_13131_ && headInsideShadow;
    }
}
