/*
 * A beneficial effect that adds one attribute modifier scaled by the amplifier and hands its
 * m_6742_ calls to RedFlowingScaleRuntime.
 */
package com.miravio.jja.jujutsu.ct.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class RedFlowingScaleMobEffect extends MobEffect {
    public RedFlowingScaleMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x660000);
        this.m_19472_(Attributes.f_22281_,
                "f9e51d3d-9463-4c14-9d2e-4d0c88876551",
                0.0D,
                AttributeModifier.Operation.ADDITION);
    }

    @Override
    public String m_19481_() {
        return "jujutsu.technique.choso5";
    }

    @Override
    public double m_7048_(int amplifier, AttributeModifier modifier) {
        // Scales linearly with the amplifier, with negative amplifiers clamped to zero: amplifier
        // 0 gives 0.0, and amplifier 2 gives 1.2.
        return 0.6D * Math.max(0, amplifier);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // This does nothing until RedFlowingScaleRuntime.install provides an implementation.
        RedFlowingScaleRuntime.applyActiveTick(entity);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for every duration and amplifier.
        return true;
    }
}
