/*
 * Supplies replacement values for the AI reverse cursed technique procedure. Each method takes the
 * native value and returns the one to use. The usage limit, health and max health come from the
 * RCT services, the self-heal startup threshold is pinned, and startup readiness is widened.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.rct.RCTAiUsageLimitService;
import com.miravio.jja.jujutsu.rct.RCTEffectSupport;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class AIActive2ProcedureAdapter {
    private AIActive2ProcedureAdapter() {}

    public static int resolveRctUsageLimit(Entity entity, int original) {
        return RCTAiUsageLimitService.resolveUsageLimit(entity, original);
    }

    public static float resolveRctHealth(LivingEntity entity, float original) {
        return RCTEffectSupport.resolveAiRctHealth(entity, original);
    }

    public static float resolveRctMaxHealth(LivingEntity entity, float original) {
        return RCTEffectSupport.resolveAiRctMaxHealth(entity, original);
    }

    // The startup threshold is fixed, regardless of the original value.
    public static double resolveSelfRctStartupThreshold(double original) {
        return 60.0D;
    }

    // Brain damage also counts as ready for self reverse cursed technique.
    public static boolean isSelfRctStartupReady(Entity entity, boolean original) {
        // A true original short-circuits, so no effect is checked. Only a LivingEntity can qualify
        // through the brain damage effect; any other entity keeps false.
        return original || entity instanceof LivingEntity living
                && living.m_21023_(JujutsucraftModMobEffects.BRAIN_DAMAGE.get());
    }
}
