/*
 * Decides whether a reflected "betrayal" flag may be written to a target. Setting it true is
 * allowed only when the root owner counts as ranged: a projectile, an entity type in the forge
 * ranged_ammo tag, or one with a nonzero "NameRanged_ranged" double in its persistent data. The
 * boolean overload applies the same rule to checks already made.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.todo;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;

public final class TodoBoogieWoogieReflectionRules {
    static final String BETRAYAL_KEY = "betrayal";
    static final String NAME_RANGED_RANGED_KEY = "NameRanged_ranged";

    /**
     * Tag over the entity-type registry, so the test matches on type, not on the single entity.
     */
    private static final TagKey<EntityType<?>> RANGED_AMMO_TAG = TagKey.<EntityType<?>>m_203882_(Registries.f_256939_,
        ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo")
        );

    private TodoBoogieWoogieReflectionRules() {
    }

    /**
     * Returns false only for key "betrayal" with value true and a root owner that is not ranged.
     * Other keys, and writes of false, always pass.
     */
    public static boolean shouldWriteBetrayal(@Nullable Entity rootOwner, String key, boolean targetValue) {
        return !BETRAYAL_KEY.equals(key)
            || !targetValue
            || isRangedAttackEntity(rootOwner);
    }

    /**
     * A null owner is never ranged. A missing persistent key reads as 0 and so does not count.
     */
    public static boolean isRangedAttackEntity(@Nullable Entity rootOwner) {
        if(null == rootOwner) return false;

        return rootOwner instanceof Projectile
            || rootOwner.m_6095_().m_204039_(RANGED_AMMO_TAG)
            || 0D != rootOwner.getPersistentData().m_128459_(NAME_RANGED_RANGED_KEY);
    }

    /**
     * Same rule as the entity overload, with the three ranged checks passed in.
     */
    static boolean shouldWriteBetrayal(
        boolean projectile,
        boolean tagRanged,
        boolean namedRanged,
        String key,
        boolean targetValue
    ) {
        return !BETRAYAL_KEY.equals(key)
            || !targetValue
            || projectile
            || tagRanged
            || namedRanged;
    }
}
