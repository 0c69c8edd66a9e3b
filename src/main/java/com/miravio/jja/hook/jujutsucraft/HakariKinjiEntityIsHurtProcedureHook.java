/*
 * Replaces the health value the hurt procedure reads with the body-health system's effective
 * health.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class HakariKinjiEntityIsHurtProcedureHook {
    private HakariKinjiEntityIsHurtProcedureHook() {
    }

    public static float getEffectiveHealth(Entity entity, float currentHealth) {
        // Non-living entities keep the passed health; for living ones, the passed value is
        // ignored.
        if (!(entity instanceof LivingEntity livingEntity)) {
            return currentHealth;
        }
        return JjaBodyHealthApi.getEffectiveHealth(livingEntity);
    }
}
