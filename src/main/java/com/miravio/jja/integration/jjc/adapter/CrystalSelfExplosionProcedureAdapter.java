/*
 * Both hooks act only on a LivingEntity whose level's m_5776_() is false; otherwise the amount or
 * native result passes through. The damage hook returns 0, and the follow-up hook returns
 * JjcBodyHealthAdapterSupport.preserveCrystalExplosionSurvival's result.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Server-side crystal self-explosion: the self damage is zeroed and survival is preserved. */
public final class CrystalSelfExplosionProcedureAdapter {
    private CrystalSelfExplosionProcedureAdapter() {
    }

    public static float resolveSelfDamageAmount(Entity entity, float amount) {
        return entity instanceof LivingEntity livingEntity && !livingEntity.m_9236_().m_5776_()
                ? 0.0F
                : amount;
    }

    public static boolean afterSelfDamage(Entity entity, boolean nativeResult) {
        return entity instanceof LivingEntity livingEntity && !livingEntity.m_9236_().m_5776_()
                ? JjcBodyHealthAdapterSupport.preserveCrystalExplosionSurvival(livingEntity)
                : nativeResult;
    }
}
