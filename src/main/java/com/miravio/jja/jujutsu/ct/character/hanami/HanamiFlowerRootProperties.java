/*
 * Scaling formulas for the flower root, plus a check for whether an entity is marked as a root;
 * null entities are never roots.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class HanamiFlowerRootProperties {
    private static final String KEY_FLOWER_ROOT = "jjaHanamiFlowerRoot";

    private HanamiFlowerRootProperties() {
    }

    public static boolean isFlowerRoot(@Nullable Entity entity) {
        return entity != null && EntityPersistentData.get(entity, HanamiEntityData.FLOWER_ROOT).booleanValue();
    }

    /**
     * At charge 5, size is 5.0, damage 22.5 and underground offset 7.0, and negative charge counts
     * as 0 in each formula.
     */
    static double size(double charge) {
        return 2.5D * (1.0D + Math.max(charge, 0.0D) * 0.2D);
    }

    public static double damage(double charge) {
        return 15.0D * (1.0D + Math.max(charge, 0.0D) * 0.1D);
    }

    /**
     * 30 ticks is 1.5 seconds at the normal 20 ticks per second.
     */
    static int stunDurationTicks() {
        return 30;
    }

    static double undergroundOffset(double charge) {
        return 3.5D * (1.0D + Math.max(charge, 0.0D) * 0.2D);
    }

}
