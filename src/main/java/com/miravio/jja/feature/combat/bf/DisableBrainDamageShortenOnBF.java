/*
 * Guards an entity's remove-effect and add-effect calls against the brain damage effect: null
 * arguments or that effect return false and leave the entity untouched, while any other effect
 * goes straight to the entity and its result is returned.
 */
package com.miravio.jja.feature.combat.bf;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class DisableBrainDamageShortenOnBF {
    private DisableBrainDamageShortenOnBF() {
    }

    public static boolean removeEffect(LivingEntity livingEntity, MobEffect effect) {
        if (livingEntity == null || effect == null) {
            return false;
        }

        // Matched by identity against the registered effect instance, so only that exact effect is
        // blocked.
        if (effect == JujutsucraftModMobEffects.BRAIN_DAMAGE.get()) {
            return false;
        }

        return livingEntity.m_21195_(effect);
    }

    public static boolean addEffect(LivingEntity livingEntity, MobEffectInstance effectInstance) {
        if (livingEntity == null || effectInstance == null) {
            return false;
        }

        if (effectInstance.m_19544_() == JujutsucraftModMobEffects.BRAIN_DAMAGE.get()) {
            return false;
        }

        return livingEntity.m_7292_(effectInstance);
    }
}
