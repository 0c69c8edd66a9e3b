package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.inumaki.CursedSpeechGuardMitigationService;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;

/**
 * Jujutsucraft 咒言效果 - 爆炸 Hook.
 *
 * <p>处理爆炸咒言效果在防护下的减免。
 */
public final class EffectCursedSpeechExplodeProcedureHook {

    private EffectCursedSpeechExplodeProcedureHook() {
    }

    /**
     * 调整被防护保护的效果实例.
     *
     * @param attacker 攻击者
     * @param target 目标
     * @param effectInstance 效果实例
     * @return 防护减免后的效果实例
     */
    public static MobEffectInstance adjustGuardedEffect(Entity attacker, Entity target, MobEffectInstance effectInstance) {
        // Same delegation as the other cursed speech hooks; the service alone decides the returned
        // instance.
        return CursedSpeechGuardMitigationService.adjustEffectInstance(attacker, target, effectInstance);
    }
}
