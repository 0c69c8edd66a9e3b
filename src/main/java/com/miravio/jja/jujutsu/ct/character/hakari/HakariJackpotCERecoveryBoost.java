/*
 * Scales cursed-energy healing for living entities that carry one effect, and leaves the amount
 * unchanged otherwise.
 */
package com.miravio.jja.jujutsu.ct.character.hakari;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class HakariJackpotCERecoveryBoost {
    private static final double HAKARI_JACKPOT_CE_RECOVERY_MULTIPLIER = 10D;

    private HakariJackpotCERecoveryBoost() {
    }

    /**
     * Non-living entities and those without the effect get healCE back unchanged; with the effect,
     * e.g. 2.5 becomes 25.
     */
    public static double modifyHealCE(Entity entity, double healCE) {
        if (!(entity instanceof LivingEntity livingEntity)) {
            return healCE;
        }
        if (!livingEntity.m_21023_(JjcEffects.get(JjcEffect.JACKPOT))) {
            return healCE;
        }

        return healCE * HAKARI_JACKPOT_CE_RECOVERY_MULTIPLIER;
    }
}
