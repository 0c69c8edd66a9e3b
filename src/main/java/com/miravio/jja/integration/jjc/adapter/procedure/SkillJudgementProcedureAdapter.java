/*
 * Rewrites a domain expansion effect instance before the skill uses it. Other effects, and null,
 * pass through unchanged.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.effect.MobEffectInstance;

public final class SkillJudgementProcedureAdapter
{
    private SkillJudgementProcedureAdapter()
    {
    }

    public static MobEffectInstance resolveEffect(final MobEffectInstance effectInstance)
    {
        if (effectInstance == null)
        {
            return effectInstance;
        }

        // Compares by identity against the registered DOMAIN_EXPANSION effect. A match is rebuilt
        // with the same effect and a duration of 0, which drops the amplifier and the other
        // settings of the given instance.
        return effectInstance.m_19544_() == JjcEffects.get(JjcEffect.DOMAIN_EXPANSION)
            ? new MobEffectInstance(effectInstance.m_19544_(), 0)
            : effectInstance;
    }
}
