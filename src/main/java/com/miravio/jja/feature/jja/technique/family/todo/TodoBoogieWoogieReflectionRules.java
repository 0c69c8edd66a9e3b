package com.miravio.jja.feature.jja.technique.family.todo;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;

/** Classifies projectile-like hits for Boogie Woogie reflection. */
public final class TodoBoogieWoogieReflectionRules {
	static final String BETRAYAL_KEY = "betrayal";
	static final String NAME_RANGED_RANGED_KEY = "NameRanged_ranged";

	/**
	 * Entity types in the forge:ranged_ammo tag count as ranged sources even when they are not
	 * Projectile subclasses.
	 */
	private static final TagKey<EntityType<?>> RANGED_AMMO_TAG = TagKey.m_203882_(
			Registries.f_256939_,
			ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo")
	);

	private TodoBoogieWoogieReflectionRules() {
	}

	/**
	 * Setting the betrayal flag to true is only allowed for ranged attack entities; any other
	 * key or value may always be written.
	 */
	public static boolean shouldWriteBetrayal(@Nullable Entity source, String key, boolean value) {
		// Because of short-circuiting, other keys and false writes never inspect the source. A
		// null source blocks only a true betrayal write.
		return !BETRAYAL_KEY.equals(key) || !value || isRangedAttackEntity(source);
	}

	public static boolean isRangedAttackEntity(@Nullable Entity source) {
		if (source == null)
			return false;
		return source instanceof Projectile
				|| source.m_6095_().m_204039_(RANGED_AMMO_TAG)
				|| source.getPersistentData().m_128459_(NAME_RANGED_RANGED_KEY) != 0.0;
	}

	/** Same rule as above, taking the ranged-attack checks as precomputed flags. */
	static boolean shouldWriteBetrayal(boolean projectileLike, boolean rangedAmmo, boolean nameRangedFlag, String key,
			boolean value) {
		// This must stay in step with the entity overload so both paths give the same answer for
		// the same facts.
		return !BETRAYAL_KEY.equals(key) || !value || projectileLike || rangedAmmo || nameRangedFlag;
	}
}
