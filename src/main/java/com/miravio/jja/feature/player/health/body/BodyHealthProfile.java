/*
 * Holds an immutable table of maximum health per body part, built from six configured values.
 * Factories read the config and scale every part up by the entity's m_21233_ value relative to 20.
 * They then give the two extra-arm slots either copies of the normal arms or zero, depending on
 * the twinned-body trait check. Each transform builds a fresh EnumMap and returns a new profile,
 * and no method changes an existing one. sanitize keeps every enabled part finite and at least
 * 0.5.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.config.JjaCommonConfig;
import com.miravio.jja.feature.jja.traits.JjaTraitsApi;

import java.util.EnumMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthProfile {
    /**
     * Lower bound that sanitize gives every enabled part, also used as the floor for the entity's
     * m_21233_ value before it is divided.
     */
    private static final float MIN_PART_MAX_HEALTH = 0.5F;
    /**
     * Reference maximum that the entity's value is divided by to get the scale factor.
     */
    private static final float VANILLA_BASE_MAX_HEALTH = 20.0F;

    private final EnumMap<BodyPart, Float> maxHealthByPart;

    private BodyHealthProfile(EnumMap<BodyPart, Float> maxHealthByPart) {
        this.maxHealthByPart = maxHealthByPart;
    }

    public static BodyHealthProfile fromConfig() {
        return of(
                JjaCommonConfig.BODY_HEALTH_HEAD.get().floatValue(),
                JjaCommonConfig.BODY_HEALTH_TORSO.get().floatValue(),
                JjaCommonConfig.BODY_HEALTH_RIGHT_ARM.get().floatValue(),
                JjaCommonConfig.BODY_HEALTH_LEFT_ARM.get().floatValue(),
                JjaCommonConfig.BODY_HEALTH_RIGHT_LEG.get().floatValue(),
                JjaCommonConfig.BODY_HEALTH_LEFT_LEG.get().floatValue()
        );
    }

    public static BodyHealthProfile fromPlayer(@Nullable Player player) {
        // A null player counts as exactly 20, which gives a ratio of 1 and leaves the config
        // values unchanged.
        float maxHealth = player == null ? VANILLA_BASE_MAX_HEALTH : Math.max(player.m_21233_(), MIN_PART_MAX_HEALTH);
        // The scale never drops below 1, so weaker entities keep the configured values: 40 gives
        // 2.0 and doubles each part, while 10 gives 0.5, which is raised to 1.
        BodyHealthProfile scaled = fromConfig().scaled(Math.max(1.0F, maxHealth / VANILLA_BASE_MAX_HEALTH));
        return JjaTraitsApi.isTwinnedBodyMarked(player) ? scaled.withTwinnedExtraArms() : scaled.withoutExtraArms();
    }

    public static BodyHealthProfile fromEntity(@Nullable LivingEntity entity) {
        // Players take the fromPlayer path; other living entities and null follow the same scaling
        // and trait check here.
        if (entity instanceof Player player) {
            return fromPlayer(player);
        }

        float maxHealth = entity == null ? VANILLA_BASE_MAX_HEALTH : Math.max(entity.m_21233_(), MIN_PART_MAX_HEALTH);
        BodyHealthProfile scaled = fromConfig().scaled(Math.max(1.0F, maxHealth / VANILLA_BASE_MAX_HEALTH));
        return JjaTraitsApi.isTwinnedBodyMarked(entity) ? scaled.withTwinnedExtraArms() : scaled.withoutExtraArms();
    }

    public static BodyHealthProfile of(float head, float torso, float rightArm, float leftArm, float rightLeg, float leftLeg) {
        EnumMap<BodyPart, Float> maxHealthByPart = new EnumMap<>(BodyPart.class);
        maxHealthByPart.put(BodyPart.HEAD, sanitize(head));
        maxHealthByPart.put(BodyPart.TORSO, sanitize(torso));
        maxHealthByPart.put(BodyPart.RIGHT_ARM, sanitize(rightArm));
        maxHealthByPart.put(BodyPart.LEFT_ARM, sanitize(leftArm));
        // Extra arms are stored as zero directly, skipping sanitize, which would raise them to 0.5
        // and turn them on; zero marks a part as disabled.
        maxHealthByPart.put(BodyPart.RIGHT_EXTRA_ARM, 0.0F);
        maxHealthByPart.put(BodyPart.LEFT_EXTRA_ARM, 0.0F);
        maxHealthByPart.put(BodyPart.RIGHT_LEG, sanitize(rightLeg));
        maxHealthByPart.put(BodyPart.LEFT_LEG, sanitize(leftLeg));
        return new BodyHealthProfile(maxHealthByPart);
    }

    public BodyHealthProfile scaled(float scale) {
        // A zero, negative, NaN or infinite scale falls back to 1, so enabled parts pass through
        // only sanitize.
        float resolvedScale = Float.isFinite(scale) && scale > 0.0F ? scale : 1.0F;
        EnumMap<BodyPart, Float> scaled = new EnumMap<>(BodyPart.class);
        for (BodyPart part : BodyPart.values()) {
            float maxHealth = this.getMaxHealth(part);
            // Disabled parts (zero max health) stay disabled after scaling
            scaled.put(part, maxHealth <= 0.0F ? 0.0F : sanitize(maxHealth * resolvedScale));
        }

        return new BodyHealthProfile(scaled);
    }

    /**
     * Copies the arms' current maxima, so on an already scaled profile the extra arms match the
     * scaled arms, e.g. a 4.0 right arm gives a 4.0 right extra arm.
     */
    public BodyHealthProfile withTwinnedExtraArms() {
        EnumMap<BodyPart, Float> copy = new EnumMap<>(this.maxHealthByPart);
        copy.put(BodyPart.RIGHT_EXTRA_ARM, this.getMaxHealth(BodyPart.RIGHT_ARM));
        copy.put(BodyPart.LEFT_EXTRA_ARM, this.getMaxHealth(BodyPart.LEFT_ARM));
        return new BodyHealthProfile(copy);
    }

    public BodyHealthProfile withoutExtraArms() {
        EnumMap<BodyPart, Float> copy = new EnumMap<>(this.maxHealthByPart);
        copy.put(BodyPart.RIGHT_EXTRA_ARM, 0.0F);
        copy.put(BodyPart.LEFT_EXTRA_ARM, 0.0F);
        return new BodyHealthProfile(copy);
    }

    public float getMaxHealth(BodyPart part) {
        // A part missing from the map reads as 0, which the rest of the class treats as disabled.
        return this.maxHealthByPart.getOrDefault(part, 0.0F);
    }

    /**
     * Sums every BodyPart, so disabled extra arms add nothing and enabled ones add their copied
     * arm values to the total.
     */
    public float getTotalMaxHealth() {
        float total = 0.0F;
        for (BodyPart part : BodyPart.values()) {
            total += this.getMaxHealth(part);
        }
        return total;
    }

    private static float sanitize(float value) {
        // NaN and infinities become 0.5; finite values below 0.5, including zero and negatives,
        // are raised to 0.5.
        return Float.isFinite(value) ? Math.max(MIN_PART_MAX_HEALTH, value) : MIN_PART_MAX_HEALTH;
    }
}
