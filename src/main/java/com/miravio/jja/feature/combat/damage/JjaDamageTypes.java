/*
 * Declares the mod's damage type keys in the "jja" namespace of the damage type registry, so
 * REVIVE_FORCED_DEATH names jja:revive_forced_death.
 */
package com.miravio.jja.feature.combat.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

@SuppressWarnings("null")
public final class JjaDamageTypes {
	public static final ResourceKey<DamageType> REVIVE_FORCED_DEATH = damageType("revive_forced_death");

	private JjaDamageTypes() {
	}

	private static ResourceKey<DamageType> damageType(String path) {
		return ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("jja", path));
	}
}
