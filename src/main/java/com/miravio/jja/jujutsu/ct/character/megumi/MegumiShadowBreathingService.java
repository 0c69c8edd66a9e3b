/*
 * Runs one tick of air for a living entity, with surfaceY as the water line. At or above it, air
 * refills by 4 per tick, capped at m_6062_(). Below it, air drains and damage is dealt each time
 * air reaches -20.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.combat.damage.CombatDamageSources;
import com.miravio.jja.combat.damage.JjaDamageTypes;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.fluids.FluidType;

final class MegumiShadowBreathingService {
    private static final float VANILLA_DROWNING_DAMAGE = 2.0F;

    private MegumiShadowBreathingService() {
    }

    static void tick(LivingEntity living, double surfaceY) {
        boolean headSubmerged = living.m_20188_() < surfaceY;
        if (!headSubmerged) {
            living.m_20301_(Math.min(living.m_6062_(), living.m_20146_() + 4));
            return;
        }
        if (!living.canDrownInFluidType(ForgeMod.WATER_TYPE.get())
                || living.m_21023_(MobEffects.f_19608_)) {
            return;
        }

        int respiration = EnchantmentHelper.m_44918_(living);
        int air = living.m_20146_();
        // With respiration level r, air drops only when a draw in 0..r is zero, so r = 3 loses air
        // on about one tick in four.
        if (respiration <= 0 || living.m_217043_().m_188503_(respiration + 1) == 0) {
            air--;
        }
        if (air == -20) {
            air = 0;
            // Damage scales with m_21233_() but never falls below 2: a value of 40 gives 4.0, and
            // 10 gives 1.0, raised to 2.0.
            float scaled = living.m_21233_() / 20.0F * VANILLA_DROWNING_DAMAGE;
            living.m_6469_(
                    CombatDamageSources.create(
                            living.m_9236_(), JjaDamageTypes.SHADOW_DROWNING, null, null),
                    Math.max(VANILLA_DROWNING_DAMAGE, scaled));
        }
        living.m_20301_(air);
    }
}
