package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.shared.activation.CursedToolTechniqueDisruptionService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Jujutsucraft 攻击效果 Hook.
 *
 * <p>处理攻击效果的应用和 Kashimo 术式判定。
 */
public final class EffectAttackProcedureHook {

    /**
     * Technique id passed to the runtime check in hasKashimoTechnique.
     */
    private static final int KASHIMO_TECHNIQUE_ID = 7;

    private EffectAttackProcedureHook() {
    }

    /**
     * 应用技能干扰效果.
     *
     * @param source 效果来源
     * @param target 目标
     * @param effectInstance 效果实例
     * @param original 原始操作
     * @return 应用成功返回 true
     */
    public static boolean applyTechniqueDisruptionEffect(
        Entity source,
        LivingEntity target,
        MobEffectInstance effectInstance,
        Operation<Boolean> original
    ) {
        MobEffectInstance adjustedEffect = CursedToolTechniqueDisruptionService.resolveAppliedEffect(source, effectInstance);
        // A null adjusted effect short-circuits: the original apply is never called and the result
        // is false.
        boolean applied = adjustedEffect != null && original.call(target, adjustedEffect);
        // Runs after every attempt, whether or not the effect was applied, and receives the
        // unadjusted instance.
        CursedToolTechniqueDisruptionService.handleAttemptedEffect(source, target, effectInstance);
        return applied;
    }

    /**
     * 检查是否拥有 Kashimo 术式.
     *
     * @param entity 实体
     * @param original 原始判定结果
     * @return 拥有 Kashimo 术式或原始结果为 true 则返回 true
     */
    public static boolean hasKashimoTechnique(Entity entity, boolean original) {
        // When original is already true the runtime lookup is skipped.
        return original || JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(entity, KASHIMO_TECHNIQUE_ID);
    }
}
