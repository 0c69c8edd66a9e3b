/*
 * Tells whether an entity, or a dimension key, is MegumiShadowCaptureService.SHADOW_DIMENSION; a
 * null entity counts as outside it.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class MegumiShadowWorldRules {
    private MegumiShadowWorldRules() {
    }

    public static boolean isInsideShadowDimension(Entity entity) {
        return entity != null && isShadowDimension(entity.m_9236_().m_46472_());
    }

    static boolean isShadowDimension(ResourceKey<Level> dimension) {
        return MegumiShadowCaptureService.SHADOW_DIMENSION.equals(dimension);
    }
}
