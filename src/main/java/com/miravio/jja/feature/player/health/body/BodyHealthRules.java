/*
 * Decides whether body health is active: a null entity or world gives false; otherwise the answer
 * is one global config flag, and the world's contents are not checked.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.config.JjaCommonConfig;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class BodyHealthRules {
    private BodyHealthRules() {
    }

    public static boolean isEnabled(@Nullable LivingEntity entity) {
        return entity != null && isEnabled(entity.m_9236_());
    }

    public static boolean isEnabled(@Nullable LevelAccessor world) {
        if (world == null) {
            return false;
        }

        return JjaCommonConfig.BODY_HEALTH_ENABLED.get();
    }
}
