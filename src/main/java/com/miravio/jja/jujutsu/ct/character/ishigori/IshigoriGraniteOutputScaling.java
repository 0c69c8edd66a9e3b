/*
 * Rescales stored Damage and BlockDamage reads for the granite skills (ids 1205 to 1207) by a
 * charge bonus, so that a value built from the raw cnt6 charge count is replaced by one built from
 * cnt6 multiplied by the zone charge divisor. resolveStoredDouble passes every read through the
 * output runtime first and only then rescales. The projectile variants take skill and cnt6 from
 * the projectile but the divisor from the shooting source. Projectile speed is pinned to 18, the
 * same speed the payload spawner fires with.
 */
package com.miravio.jja.jujutsu.ct.character.ishigori;

import com.miravio.jja.jujutsu.ce.zone.ZoneTechniqueScaling;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class IshigoriGraniteOutputScaling {
    private IshigoriGraniteOutputScaling() {
    }

    public static double resolveStoredDouble(Entity entity, String key, double original) {
        double resolved = IshigoriGraniteRCTOutputRuntime.clearLatchedFlagOnSkillReset(
                entity,
                key,
                original
        );
        // Only the two damage keys are rescaled; any other key returns the runtime-adjusted value
        // unchanged.
        if (!"Damage".equals(key) && !"BlockDamage".equals(key)) {
            return resolved;
        } else if (entity == null) {
            return resolved;
        } else {
            // The stored skill double is rounded before the int cast, so a value such as 1206.9999
            // still counts as skill 1207.
            int skill = (int)Math.round(entity.getPersistentData().m_128459_("skill"));
            return !IshigoriGraniteRCTCasting.isGraniteSkill(skill)
                ? resolved
                : resolveOutputValue(entity, resolved);
        }
    }

    /**
     * The incoming speed is ignored; the double and float overloads both return 18 so that either
     * call site gets the same fixed speed.
     */
    public static double resolveProjectileSpeed(double original) {
        return 18.0;
    }

    public static float resolveProjectileSpeed(float original) {
        return 18.0F;
    }

    public static double resolveProjectileDamage(
        Entity source,
        Entity projectile,
        String key,
        double original
    ) {
        return resolveProjectileValue(source, projectile, key, "Damage", original);
    }

    public static double resolveBlockDamage(
        Entity source,
        Entity projectile,
        String key,
        double original
    ) {
        return resolveProjectileValue(source, projectile, key, "BlockDamage", original);
    }

    /**
     * With no entity the charge count is taken as 0, which gives the base scale of 1.0.
     */
    public static double resolveChargeScale(Entity entity) {
        return entity == null
            ? chargeScale(0.0)
            : resolveChargeScale(entity, entity.getPersistentData().m_128459_("cnt6"));
    }

    public static double resolveChargeScale(Entity entity, double chargeCount) {
        // Only living entities have a zone divisor; anything else uses 1.0, which leaves the
        // charge count as it is.
        double divisor = entity instanceof LivingEntity living ? ZoneTechniqueScaling.chargeDivisor(living) : 1.0;
        return chargeScale(effectiveChargeCounter(chargeCount, divisor));
    }

    /**
     * Removes the raw-charge bonus and applies the divisor-adjusted one instead. For example,
     * displayed 13, charge 2 and divisor 2 give an effective count of 4 and a scale of 1.4,
     * against a raw scale of 1.2, so 13 * 1.4 / 1.2 is about 15.17. chargeScale is never below
     * 1.0, so the division can't be by zero.
     */
    static double effectiveOutputValue(double displayedValue, double chargeCount, double divisor) {
        double effectiveChargeScale = chargeScale(effectiveChargeCounter(chargeCount, divisor));
        return displayedValue * effectiveChargeScale / chargeScale(chargeCount);
    }

    static double effectiveChargeCounter(double chargeCount, double divisor) {
        // A divisor of 1 or less never shrinks the count. The result is clamped to 0..5, so charge
        // 3 with divisor 2 gives 6, which is capped to 5.
        double effectiveChargeCount = divisor > 1.0 ? chargeCount * divisor : chargeCount;
        return Math.max(0.0, Math.min(effectiveChargeCount, 5.0));
    }

    private static double resolveProjectileValue(
        Entity source,
        Entity projectile,
        String key,
        String expectedKey,
        double original
    ) {
        // The caller's key has to match the one this wrapper handles exactly, and both entities
        // must be present; otherwise the incoming value passes through.
        if (!expectedKey.equals(key) || source == null || projectile == null) {
            return original;
        } else {
            int skill = (int)Math.round(projectile.getPersistentData().m_128459_("skill"));
            if (!IshigoriGraniteRCTCasting.isGraniteSkill(skill)) {
                return original;
            } else {
                double chargeCount = projectile.getPersistentData().m_128459_("cnt6");
                return resolveOutputValue(source, original, chargeCount);
            }
        }
    }

    private static double resolveOutputValue(Entity entity, double currentValue) {
        double chargeCount = entity == null ? 0.0 : entity.getPersistentData().m_128459_("cnt6");
        return resolveOutputValue(entity, currentValue, chargeCount);
    }

    private static double resolveOutputValue(Entity entity, double currentValue, double chargeCount) {
        double divisor = entity instanceof LivingEntity living
            ? ZoneTechniqueScaling.chargeDivisor(living)
            : 1.0;
        return effectiveOutputValue(currentValue, chargeCount, divisor);
    }

    private static double chargeScale(double chargeCount) {
        // Counts outside 0..5 are clamped, so the scale runs from 1.0 to 1.5; a count of 3 gives
        // 1.3.
        double clamped = Math.max(Math.min(chargeCount, 5.0), 0.0);
        return 1.0 + clamped * 0.1;
    }
}
