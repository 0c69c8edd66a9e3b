/*
 * Refuses the mod's unstable effect and hands every other effect to the entity's own effect-adding
 * call, returning that call's result.
 */
package com.miravio.jja.feature.jja.domain.da;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Bloquea el efecto "Inestable"; cualquier otro efecto se aplica normalmente.
 */
public final class DisableUnstableDuringDA {
    private DisableUnstableDuringDA() {}

    public static boolean addEffect(LivingEntity entity, MobEffectInstance effect) {
        if (entity == null || effect == null) return false;
        // The effect is matched by identity against the registered unstable effect, and a refusal
        // returns false, just as null input does.
        if (effect.m_19544_() == JujutsucraftModMobEffects.UNSTABLE.get()) {
            return false;
        }
        return entity.m_7292_(effect);
    }

}
