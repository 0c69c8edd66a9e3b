/*
 * Body-health features count as enabled only when a non-null level is present and the body-health
 * setting is on; the entity overload resolves the entity's level and defers to the level check.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Small shared predicates for body-health rules.
 */
public final class BodyHealthRules {
    private BodyHealthRules() {}

    public static boolean isEnabled(@Nullable LivingEntity entity) {
        return entity != null && isEnabled(entity.m_9236_());
    }

    public static boolean isEnabled(@Nullable LevelAccessor world) {
        return world != null && BodySettings.healthEnabled();
    }
}
