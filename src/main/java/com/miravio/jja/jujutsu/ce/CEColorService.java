package com.miravio.jja.jujutsu.ce;

import com.miravio.jja.jujutsu.ce.state.CursedEnergyStateRepository;

import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Resolves the CE color of an entity: a stored override wins, otherwise the base color.
 */
public final class CEColorService {
	/**
	 * Int tag on an item stack naming the color (1 to 5) its dropped entity shows.
	 */
	static final String ITEM_COLOR_TAG = "jja_ce_color";
	static final int NO_COLOR = -1;

	private CEColorService() {
	}

	/**
	 * Only players carry an override, and an effective Sukuna keeps his orange.
	 */
	public static boolean allowsOverride(@Nullable Entity entity) {
		return entity instanceof Player && !CECharacterState.isEffectiveSukuna(entity);
	}

	/**
	 * Accepts a color literal ("red" ... "purple") or its id 1 to 5; anything else gives null.
	 */
	@Nullable
	public static Integer parseLiteralColorId(@Nullable String value) {
		CEColorName color = CEColorName.fromLiteral(value);
		if (color != null) {
			return color.id();
		}
		if (value == null) {
			return null;
		}
		try {
			CEColorName byId = CEColorName.fromId(Integer.parseInt(value.trim()));
			return byId == null ? null : byId.id();
		} catch (NumberFormatException exception) {
			return null;
		}
	}

	public static int randomColorId() {
		CEColorName[] colors = CEColorName.values();
		return colors[ThreadLocalRandom.current().nextInt(colors.length)].id();
	}

	/**
	 * The color an entity has without its override. No stored base gives -1, and callers then use
	 * their own fallback.
	 */
	public static int resolveBaseColor(@Nullable Entity entity) {
		if (entity != null && CECharacterState.isEffectiveSukuna(entity)) {
			return CEColorName.ORANGE.id();
		}
		return NO_COLOR;
	}

	@Nullable
	public static CEColorName resolveCurrentColorName(@Nullable Entity entity) {
		if (entity == null) {
			return null;
		}
		if (allowsOverride(entity) && CursedEnergyStateRepository.hasColorOverride(entity)) {
			return CEColorName.fromId(CursedEnergyStateRepository.colorOverride(entity));
		}
		return CEColorName.fromId(resolveBaseColor(entity));
	}

	/**
	 * For example "jujutsucraft:particle_curse_power_red"; null when the entity has no known color.
	 */
	@Nullable
	public static String resolveCurrentCEParticleName(@Nullable Entity entity) {
		CEColorName color = resolveCurrentColorName(entity);
		return color == null ? null : color.particleName();
	}

	@Nullable
	public static SimpleParticleType resolveCurrentCEParticle(@Nullable Entity entity) {
		CEColorName color = resolveCurrentColorName(entity);
		return color == null ? null : color.particleType();
	}

	/**
	 * Dropped items show the color stored on their stack; everything else has none.
	 */
	@Nullable
	public static CEColorName resolveItemColorName(@Nullable Entity entity) {
		if (!(entity instanceof ItemEntity itemEntity)) {
			return null;
		}
		CompoundTag tag = itemEntity.m_32055_().m_41783_();
		return tag == null ? null : CEColorName.fromId(tag.m_128451_(ITEM_COLOR_TAG));
	}

	/**
	 * The explicit owner wins. A projectile's particles belong to its owner; other entities have
	 * no particle owner.
	 */
	@Nullable
	public static Entity resolveParticleOwner(@Nullable Entity source, @Nullable Entity explicitOwner) {
		if (explicitOwner != null) {
			return explicitOwner;
		}
		if (source instanceof Projectile projectile) {
			Entity owner = projectile.m_19749_();
			return owner == source ? null : owner;
		}
		return null;
	}
}
