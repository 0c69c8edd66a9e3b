/*
 * Supplies the health a hurt check reads: living entities report the body health API's effective
 * health, while any other entity keeps the vanilla health passed in.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TodoAoiEntityIsHurtProcedureHook {
    private TodoAoiEntityIsHurtProcedureHook() {
    }

    public static float getEffectiveHealth(Entity entity, float vanillaHealth) {
        return entity instanceof LivingEntity livingEntity
                ? JjaBodyHealthApi.getEffectiveHealth(livingEntity)
                : vanillaHealth;
    }
}
