/*
 * Adjusts the projection sorcery effect. A skipped freeze becomes the same effect type with
 * duration 0. A freeze on another target is normalized to 20 ticks. The hooks after application
 * and for follow lock are forwarded to ProjectionSorceryAdapterSupport with their arguments
 * unchanged.
 */
package com.miravio.jja.integration.jjc.adapter;

import java.util.Objects;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class SkillProjectionSorceryProcedureAdapter {
    private static final int SKILL_FREEZE_DURATION_TICKS = 20;

    private SkillProjectionSorceryProcedureAdapter() {
    }

    public static MobEffectInstance resolveProjectionSorceryEffect(Entity source, LivingEntity target, MobEffectInstance jjcEffect) {
        if (ProjectionSorceryAdapterSupport.shouldSkipFreeze(source, target, jjcEffect)) {
            // Skip case: the same effect type at duration 0, built with the constructor's default
            // amplifier, so the freeze has no lasting time.
            return new MobEffectInstance(jjcEffect.m_19544_(), 0);
        }
        return resolveSkillFreezeEffectInstance(source, target, jjcEffect);
    }

    public static void afterProjectionSorceryEffect(
            LevelAccessor world,
            Entity source,
            LivingEntity target,
            MobEffectInstance jjcAdjustedEffect,
            boolean jjcApplied) {
        ProjectionSorceryAdapterSupport.onFreezeApplied(
                world,
                source,
                target,
                jjcAdjustedEffect,
                jjcApplied);
    }

    public static boolean jjaShouldKeepProjectionFollowLocked(Entity entity, boolean jjcDefault) {
        return ProjectionSorceryAdapterSupport.shouldKeepFollowLocked(entity, jjcDefault);
    }

    /**
     * The effect is rebuilt only when the target is not the source, the effect is
     * PROJECTION_SORCERY and its duration is not already 20. Amplifier, ambient, visible and icon
     * flags are kept. For example, 60 ticks at amplifier 1 becomes 20 ticks at amplifier 1, while
     * a 20-tick effect or a self-target returns the same instance.
     */
    private static MobEffectInstance resolveSkillFreezeEffectInstance(Entity source, LivingEntity target, MobEffectInstance jjcEffect) {
        return target != source && jjcEffect.m_19544_() == JujutsucraftModMobEffects.PROJECTION_SORCERY.get() && jjcEffect.m_19557_() != SKILL_FREEZE_DURATION_TICKS
                ? new MobEffectInstance(Objects.requireNonNull(jjcEffect.m_19544_()), SKILL_FREEZE_DURATION_TICKS, jjcEffect.m_19564_(), jjcEffect.m_19571_(), jjcEffect.m_19572_(), jjcEffect.m_19575_())
                : jjcEffect;
    }
}
