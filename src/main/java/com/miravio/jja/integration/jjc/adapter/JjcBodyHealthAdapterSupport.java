/*
 * Body-health hooks for JJC. They read effective health, keep an entity alive after a crystal
 * explosion, restore the health boost from physical ability, and bracket a reset with begin and
 * finish calls.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.body.BodyHealthMutation;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.body.BodyHealthRules;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class JjcBodyHealthAdapterSupport {
    private JjcBodyHealthAdapterSupport() {
    }

    static float effectiveHealth(Entity entity, float fallback) {
        // Entities that are not living have no body health, so JJC's fallback value is returned.
        if (!(entity instanceof LivingEntity livingEntity)) {
            return fallback;
        }

        return BodyHealthQuery.effectiveHealth(livingEntity);
    }

    /**
     * Always returns true. When body health is enabled and every part is set to 1.0, that is
     * enough. Otherwise, for example when body health is disabled or the part update fails,
     * m_21153_ is called with 1.0 instead.
     */
    static boolean preserveCrystalExplosionSurvival(LivingEntity livingEntity) {
        if (BodyHealthRules.isEnabled(livingEntity)
                && BodyHealthMutation.setAllPartsHealth(livingEntity, 1.0F)) {
            return true;
        }

        livingEntity.m_21153_(1.0F);
        return true;
    }

    static boolean applyPhysicalAbilityHealthBoostRestore(LivingEntity livingEntity) {
        return BodyHealthMutation.applyPlayerPhysicalAbilityHealthBoostRestore(livingEntity);
    }

    /**
     * beginReset and finishReset open and close a BodyHealthMutation reset transaction, so they
     * are meant to be called as a pair around JJC's reset.
     */
    static void beginReset(Entity entity) {
        BodyHealthMutation.beginResetTransaction(entity);
    }

    static void finishReset(Entity entity) {
        BodyHealthMutation.finishResetTransaction(entity);
    }
}
