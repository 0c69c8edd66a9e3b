package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.inumaki.CursedSpeechGuardMitigationService;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;

/**
 * Jujutsucraft 咒言效果 1 Hook.
 *
 * <p>处理咒言效果在防护下的减免。
 */
public final class EffectCursedSpeech1ProcedureHook {

    private EffectCursedSpeech1ProcedureHook() {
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
        // All cursed speech hooks share this mitigation service, so a change there alters every
        // variant the same way.
        return CursedSpeechGuardMitigationService.adjustEffectInstance(attacker, target, effectInstance);
    }
}
