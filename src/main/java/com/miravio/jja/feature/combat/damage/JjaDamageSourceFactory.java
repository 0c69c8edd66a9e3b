/*
 * Builds a DamageSource for a damage type key by looking the type up in the level's registry and
 * attaching whichever entities are present.
 */
package com.miravio.jja.feature.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

@SuppressWarnings("null")
public final class JjaDamageSourceFactory {
	private JjaDamageSourceFactory() {
	}

	public static DamageSource create(Level level, ResourceKey<DamageType> damageType, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
		Registry<DamageType> registry = level.m_9598_().m_175515_(Registries.f_268580_);
		Holder.Reference<DamageType> holder = registry.m_246971_(damageType);
		// The constructor is picked by which entities are non-null: with both it takes direct and
		// causing, with only direct it takes one entity, otherwise none. A causing entity given
		// without a direct entity is dropped.
		if (directEntity != null && causingEntity != null)
			return new DamageSource(holder, directEntity, causingEntity);
		if (directEntity != null)
			return new DamageSource(holder, directEntity);
		return new DamageSource(holder);
	}
}
