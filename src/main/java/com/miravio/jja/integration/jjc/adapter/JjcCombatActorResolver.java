/*
 * Finds the living entity responsible for a combat source. A living entity that is not
 * projectile-like is itself the actor. Projectiles, entities whose type carries the forge
 * ranged-ammo tag, and non-living entities are resolved to their first living owner instead.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

public final class JjcCombatActorResolver {
    /**
     * Entity-type tag forge:ranged_ammo, used to treat tagged entities as projectiles even when
     * they are not Projectile instances.
     */
    private static final TagKey<EntityType<?>> FORGE_RANGED_AMMO =
            TagKey.m_203882_(Registries.f_256939_, ResourceLocation.m_135820_("forge:ranged_ammo"));

    private JjcCombatActorResolver() {
    }

    @Nullable
    public static LivingEntity resolve(@Nullable Entity source) {
        if (source == null) {
            return null;
        }

        // A projectile-like or non-living source is looked up through firstLivingOwner in the
        // source's own level, and that lookup may yield null.
        return !isProjectileLike(source) && source instanceof LivingEntity livingEntity
                ? livingEntity
                : JjcEntityRelations.firstLivingOwner(source.m_9236_(), source);
    }

    private static boolean isProjectileLike(Entity source) {
        return source instanceof Projectile || source.m_6095_().m_204039_(FORGE_RANGED_AMMO);
    }
}
