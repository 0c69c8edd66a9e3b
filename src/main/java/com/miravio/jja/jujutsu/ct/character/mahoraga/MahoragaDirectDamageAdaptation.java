/*
 * Builds and reads adaptation keys for plain damage sources, made of "damage:" plus the source's
 * message id. Raw progress for such keys is shown on a 0–10 scale. Fire and freezing sources show
 * 10 once the "minecraft:is_fire" or "minecraft:is_freezing" value in the tag reaches 1000. The
 * class also builds display strings and maps key suffixes to phenomenon parents.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;

final class MahoragaDirectDamageAdaptation {
    static final String KEY_PREFIX = "damage:";

    private MahoragaDirectDamageAdaptation() {}

    /**
     * A null source or empty message id yields the fallback, or "damage:unknown" when the fallback
     * is null or empty.
     */
    static String key(DamageSource damageSource, String fallback) {
        if (damageSource == null) {
            return fallback == null || fallback.isEmpty() ? "damage:unknown" : fallback;
        }
        String messageId = damageSource.m_19385_();
        if (messageId == null || messageId.isEmpty()) {
            return fallback == null || fallback.isEmpty() ? "damage:unknown" : fallback;
        }
        return KEY_PREFIX + messageId;
    }

    static boolean isKey(String key) {
        return key != null && key.startsWith(KEY_PREFIX);
    }

    /**
     * Non-damage keys pass through unchanged, and phenomenon completion overrides the mapped value
     * with 10.
     */
    static double viewProgress(CompoundTag tag, String adaptationKey, double progress, DamageSource damageSource) {
        if (!isKey(adaptationKey)) {
            return progress;
        }
        if (shouldUseCompletedViewFromPhenomenon(tag, damageSource)) {
            return 10.0;
        }
        return mapRawProgressToJjcView(progress);
    }

    static double legacyProgressGate(String adaptationKey, double progress) {
        return isKey(adaptationKey) ? 10.0 : progress;
    }

    static String damageSourceDisplay(String adaptationKey) {
        if (!isKey(adaptationKey)) {
            return adaptationKey == null ? "" : adaptationKey;
        }
        // Strips the prefix, e.g. "damage:lava" gives "DamageSource (lava)".
        return "DamageSource (" + adaptationKey.substring(KEY_PREFIX.length()) + ")";
    }

    static String damageSourceDisplay(String adaptationKey, DamageSource damageSource) {
        return damageSource == null ? damageSourceDisplay(adaptationKey) : damageSource.toString();
    }

    /**
     * Fire-like suffixes map to "minecraft:is_fire" and "freeze" maps to "minecraft:is_freezing".
     * Any other suffix, or a non-damage key, gives an empty list.
     */
    static List<String> completionPhenomenonParents(String adaptationKey) {
        if (!isKey(adaptationKey)) {
            return List.of();
        }
        return switch (adaptationKey.substring(KEY_PREFIX.length())) {
            case "inFire", "onFire", "fireball", "unattributedFireball", "lava", "hotFloor" ->
                    List.of("minecraft:is_fire");
            case "freeze" -> List.of("minecraft:is_freezing");
            default -> List.of();
        };
    }

    /**
     * 0 or less gives 0, below 100 gives 1, and 1000 or more gives 10. Between these the value is
     * floor(progress/100)+1, capped at 9. Examples: 100 gives 2, 450 gives 5, and both 800 and 999
     * give 9.
     */
    static double mapRawProgressToJjcView(double progress) {
        if (progress <= 0.0) {
            return 0.0;
        }
        if (progress < 100.0) {
            return 1.0;
        }
        if (progress >= 1000.0) {
            return 10.0;
        }
        return Math.min(Math.floor(progress / 100.0) + 1.0, 9.0);
    }

    private static boolean shouldUseCompletedViewFromPhenomenon(CompoundTag tag, DamageSource damageSource) {
        if (tag == null || damageSource == null) {
            return false;
        }
        // Fire is checked before freezing, and each needs its phenomenon value at 1000 or more in
        // the tag.
        if (damageSource.m_269533_(DamageTypeTags.f_268745_) || isJujutsucraftFireCompletionDamage(damageSource)) {
            return tag.m_128459_("minecraft:is_fire") >= 1000.0;
        }
        if (damageSource.m_269533_(DamageTypeTags.f_268419_) || damageSource.m_276093_(DamageTypes.f_268444_)) {
            return tag.m_128459_("minecraft:is_freezing") >= 1000.0;
        }
        return false;
    }

    private static boolean isJujutsucraftFireCompletionDamage(DamageSource damageSource) {
        // Fire completion also covers these six DamageTypes entries beyond the fire tag.
        return damageSource.m_276093_(DamageTypes.f_268631_)
                || damageSource.m_276093_(DamageTypes.f_268468_)
                || damageSource.m_276093_(DamageTypes.f_268684_)
                || damageSource.m_276093_(DamageTypes.f_268556_)
                || damageSource.m_276093_(DamageTypes.f_268546_)
                || damageSource.m_276093_(DamageTypes.f_268434_);
    }
}
