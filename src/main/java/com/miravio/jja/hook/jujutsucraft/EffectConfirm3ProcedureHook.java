package com.miravio.jja.hook.jujutsucraft;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Jujutsucraft 效果确认 3 程序 Hook.
 *
 * <p>处理效果移除逻辑，特定效果 (MobEffects.f_19616_) 不被移除。
 */
public final class EffectConfirm3ProcedureHook {

    private EffectConfirm3ProcedureHook() {
    }

    /**
     * 移除效果.
     *
     * @param livingEntity 目标实体
     * @param effect 要移除的效果
     * @return 受保护的效果返回 false (不移除)，其他效果调用原始移除
     */
    public static boolean removeEffect(LivingEntity livingEntity, MobEffect effect) {
        // A null entity or effect removes nothing and reports false.
        if (livingEntity == null || effect == null) {
            return false;
        }
        // Compared by identity with the registered effect; this effect is never removed and the
        // call reports false.
        if (effect == MobEffects.f_19616_) {
            return false;
        }
        return livingEntity.m_21195_(effect);
    }
}
