/*
 * Public entry point that builds a DamageSource by forwarding the level, the damage type key and
 * the optional direct and causing entities to JjaDamageSourceFactory unchanged.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class CombatDamageSources {
    private CombatDamageSources() {
    }

    public static DamageSource create(
            Level level,
            ResourceKey<DamageType> damageType,
            @Nullable Entity directEntity,
            @Nullable Entity causingEntity) {
        return JjaDamageSourceFactory.create(level, damageType, directEntity, causingEntity);
    }
}
