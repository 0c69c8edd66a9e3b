/*
 * Holds a maximum health for each BodyPart that never changes after construction. Profiles start
 * from configured per-part values and are scaled up by the entity's maximum health relative to 20.
 * They then either copy each normal arm's value to its extra arm or set the extra arms to zero.
 * Every derived profile is built in a new map.
 */
package com.miravio.jja.jujutsu.body;

import java.util.EnumMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class BodyHealthProfile {

	/**
	 * Lowest maximum a configured part can have; sanitize raises smaller or non-finite values to
	 * it.
	 */
	private static final float MIN_PART_MAX_HEALTH = 0.5F;
	private static final float VANILLA_BASE_MAX_HEALTH = 20.0F;

	private final EnumMap<BodyPart, Float> maxHealthByPart;

	private BodyHealthProfile(EnumMap<BodyPart, Float> maxHealthByPart) {
		this.maxHealthByPart = maxHealthByPart;
	}

	public static BodyHealthProfile fromConfig() {
		return of(
				(float)BodySettings.headHealth(),
				(float)BodySettings.torsoHealth(),
				(float)BodySettings.rightArmHealth(),
				(float)BodySettings.leftArmHealth(),
				(float)BodySettings.rightLegHealth(),
				(float)BodySettings.leftLegHealth()
		);
	}

	public static BodyHealthProfile fromPlayer(@Nullable Player player) {
		// Worked example: a player with 40 max health gets scale 2, so a configured head of 4
		// becomes 8. A player with 10 keeps scale 1, because the scale is never below 1.
		float maxHealth = player == null ? VANILLA_BASE_MAX_HEALTH : Math.max(player.m_21233_(), MIN_PART_MAX_HEALTH);
		BodyHealthProfile scaled = fromConfig().scaled(Math.max(1.0F, maxHealth / VANILLA_BASE_MAX_HEALTH));
		// The right extra arm alone decides both sides; when it is active, each extra arm copies
		// its normal arm's scaled value.
		return AdditionalAnatomy.isPartActive(player, BodyPart.RIGHT_EXTRA_ARM) ? scaled.withTwinnedExtraArms() : scaled.withoutExtraArms();
	}

	public static BodyHealthProfile fromEntity(@Nullable LivingEntity entity) {
		if (entity instanceof Player player) {
			return fromPlayer(player);
		}
		// Non-player entities go through the same scaling and extra-arm steps as players.
		float maxHealth = entity == null ? VANILLA_BASE_MAX_HEALTH : Math.max(entity.m_21233_(), MIN_PART_MAX_HEALTH);
		BodyHealthProfile scaled = fromConfig().scaled(Math.max(1.0F, maxHealth / VANILLA_BASE_MAX_HEALTH));
		return AdditionalAnatomy.isPartActive(entity, BodyPart.RIGHT_EXTRA_ARM) ? scaled.withTwinnedExtraArms() : scaled.withoutExtraArms();
	}

	public static BodyHealthProfile of(float head, float torso, float rightArm, float leftArm, float rightLeg, float leftLeg) {
		EnumMap<BodyPart, Float> maxHealthByPart = new EnumMap<>(BodyPart.class);
		maxHealthByPart.put(BodyPart.HEAD, Float.valueOf(sanitize(head)));
		maxHealthByPart.put(BodyPart.TORSO, Float.valueOf(sanitize(torso)));
		maxHealthByPart.put(BodyPart.RIGHT_ARM, Float.valueOf(sanitize(rightArm)));
		maxHealthByPart.put(BodyPart.LEFT_ARM, Float.valueOf(sanitize(leftArm)));
		// Extra arms are set to exactly 0 without sanitize, so they stay at zero until
		// withTwinnedExtraArms fills them.
		maxHealthByPart.put(BodyPart.RIGHT_EXTRA_ARM, Float.valueOf(0.0F));
		maxHealthByPart.put(BodyPart.LEFT_EXTRA_ARM, Float.valueOf(0.0F));
		maxHealthByPart.put(BodyPart.RIGHT_LEG, Float.valueOf(sanitize(rightLeg)));
		maxHealthByPart.put(BodyPart.LEFT_LEG, Float.valueOf(sanitize(leftLeg)));
		return new BodyHealthProfile(maxHealthByPart);
	}

	public BodyHealthProfile scaled(float scale) {
		// Non-finite, zero or negative scales fall back to 1.
		float resolvedScale = Float.isFinite(scale) && scale > 0.0F ? scale : 1.0F;
		EnumMap<BodyPart, Float> scaled = new EnumMap<>(BodyPart.class);
		for (BodyPart part : BodyPart.values()) {
			float maxHealth = getMaxHealth(part);
			// Parts at 0 stay 0, which keeps extra arms from being raised to the 0.5 minimum by
			// sanitize.
			scaled.put(part, Float.valueOf(maxHealth <= 0.0F ? 0.0F : sanitize(maxHealth * resolvedScale)));
		}
		return new BodyHealthProfile(scaled);
	}

	public BodyHealthProfile withTwinnedExtraArms() {
		EnumMap<BodyPart, Float> copy = new EnumMap<>(this.maxHealthByPart);
		copy.put(BodyPart.RIGHT_EXTRA_ARM, Float.valueOf(getMaxHealth(BodyPart.RIGHT_ARM)));
		copy.put(BodyPart.LEFT_EXTRA_ARM, Float.valueOf(getMaxHealth(BodyPart.LEFT_ARM)));
		return new BodyHealthProfile(copy);
	}

	public BodyHealthProfile withoutExtraArms() {
		EnumMap<BodyPart, Float> copy = new EnumMap<>(this.maxHealthByPart);
		copy.put(BodyPart.RIGHT_EXTRA_ARM, Float.valueOf(0.0F));
		copy.put(BodyPart.LEFT_EXTRA_ARM, Float.valueOf(0.0F));
		return new BodyHealthProfile(copy);
	}

	public float getMaxHealth(BodyPart part) {
		// Parts missing from the map read as 0.
		return this.maxHealthByPart.getOrDefault(part, Float.valueOf(0.0F)).floatValue();
	}

	public float getTotalMaxHealth() {
		float total = 0.0F;
		for (BodyPart part : BodyPart.values()) {
			// Extra arms add to the total only when twinned, since they are 0 otherwise.
			total += getMaxHealth(part);
		}
		return total;
	}

	private static float sanitize(float value) {
		return Float.isFinite(value) ? Math.max(MIN_PART_MAX_HEALTH, value) : MIN_PART_MAX_HEALTH;
	}
}
