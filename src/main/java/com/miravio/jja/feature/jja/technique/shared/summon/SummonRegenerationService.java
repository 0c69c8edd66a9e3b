package com.miravio.jja.feature.jja.technique.shared.summon;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class SummonRegenerationService {
    /**
     * This value is matched exactly in shouldApplyRegenerationEffect.
     */
    static final int REGENERATION_DURATION_TICKS = -1;
    static final int REGENERATION_AMPLIFIER = 0;

    private SummonRegenerationService() {
    }

    public static void tick(LivingEntity summon) {
        if (summon == null || summon.m_9236_().m_5776_() || !SummonEnhancementCatalog.isFixedEnhancementTargetType(summon.m_6095_())) {
            return;
        }

        if (shouldApplyRegenerationEffect(summon.m_21124_(MobEffects.f_19605_))) {
            summon.m_7292_(new MobEffectInstance(
                    MobEffects.f_19605_,
                    REGENERATION_DURATION_TICKS,
                    REGENERATION_AMPLIFIER,
                    false,
                    false
            ));
        }
    }

    /**
     * Reapplies when the effect is absent, weaker, or at amplifier 0 with any other duration. A
     * stronger effect is kept, so later ticks never overwrite it.
     */
    static boolean shouldApplyRegenerationEffect(@Nullable MobEffectInstance regenerationEffect) {
        return regenerationEffect == null
                || regenerationEffect.m_19564_() < REGENERATION_AMPLIFIER
                || (regenerationEffect.m_19564_() == REGENERATION_AMPLIFIER && regenerationEffect.m_19557_() != REGENERATION_DURATION_TICKS);
    }
}
