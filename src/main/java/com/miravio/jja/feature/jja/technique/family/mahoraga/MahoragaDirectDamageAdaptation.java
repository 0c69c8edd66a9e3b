/*
 * Handles adaptation keys built directly from a damage source, named "damage:" plus the source's
 * message id. It converts raw progress on these keys into a view from 0 to 10, and reports a full
 * 10 early when the matching fire or freezing phenomenon is already complete. It maps certain
 * message ids to those phenomena as completion parents and formats the keys for display.
 */
package com.miravio.jja.feature.jja.technique.family.mahoraga;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;

final class MahoragaDirectDamageAdaptation {

    static final String KEY_PREFIX = "damage:";

    private MahoragaDirectDamageAdaptation() {
    }

    static String key(
            final DamageSource damageSource,
            final String fallback
    ) {
        if (damageSource == null) {
            // Without a source, the fallback is used, and a null or empty fallback becomes
            // damage:unknown.
            return fallback == null || fallback.isEmpty() ? "damage:unknown" : fallback;
        }

        // Example: a message id of lava gives damage:lava; an empty id falls back as above.
        final String messageId = damageSource.m_19385_();
        if (messageId != null && !messageId.isEmpty()) {
            return KEY_PREFIX + messageId;
        }

        return fallback == null || fallback.isEmpty() ? "damage:unknown" : fallback;
    }

    static boolean isKey(final String key) {
        return key != null && key.startsWith(KEY_PREFIX);
    }

    static double viewProgress(
            final CompoundTag tag,
            final String key,
            final double originalValue,
            final DamageSource damageSource
    ) {
        // Keys without the damage: prefix keep their original value.
        if (!isKey(key)) {
            return originalValue;
        }
        if (shouldUseCompletedViewFromPhenomenon(tag, damageSource)) {
            return 10.0;
        }
        return mapRawProgressToUpstreamView(originalValue);
    }

    static double legacyProgressGate(final String key, final double originalValue) {
        // Any damage: key passes with the complete value 10; other keys keep their value.
        return isKey(key) ? 10.0 : originalValue;
    }

    static String damageSourceDisplay(final String key) {
        if (!isKey(key)) {
            return key == null ? "" : key;
        }
        // Example: damage:inFire is shown as "DamageSource (inFire)".
        return "DamageSource (" + key.substring(KEY_PREFIX.length()) + ")";
    }

    static String damageSourceDisplay(
            final String key,
            final DamageSource damageSource
    ) {
        // With a source, its toString text is used in place of the key.
        return damageSource == null ? damageSourceDisplay(key) : damageSource.toString();
    }

    static List<String> completionPhenomenonParents(final String key) {
        if (!isKey(key)) {
            return List.of();
        }
        // Only the listed ids have parents: the fire group maps to minecraft:is_fire, freeze maps
        // to minecraft:is_freezing, and any other id maps to none.
        return switch (key.substring(KEY_PREFIX.length())) {
            case "inFire",
                 "onFire",
                 "fireball",
                 "unattributedFireball",
                 "lava",
                 "hotFloor" -> List.of("minecraft:is_fire");
            case "freeze" -> List.of("minecraft:is_freezing");
            default -> List.of();
        };
    }

    /**
     * Buckets raw progress into view levels: 0 or less gives 0, below 100 gives 1, each further
     * 100 adds a level, and 1000 or more gives 10. Example: 350 gives floor(3.5)+1 = 4, and 999
     * gives floor(9.99)+1 = 10, which is capped to 9.
     */
    static double mapRawProgressToUpstreamView(final double progress) {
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

    private static boolean shouldUseCompletedViewFromPhenomenon(
            final CompoundTag tag,
            final DamageSource damageSource
    ) {
        if (tag == null || damageSource == null) {
            return false;
        }
        // The fire group is checked before the freezing group, so a source that matches both is
        // judged by minecraft:is_fire only.
        if (damageSource.m_269533_(DamageTypeTags.f_268745_)
                || isJujutsucraftFireCompletionDamage(damageSource)) {
            return tag.m_128459_("minecraft:is_fire")
                    >= 1000.0;
        }
        // Otherwise a freezing match shows the complete view once minecraft:is_freezing reaches
        // 1000.
        if (damageSource.m_269533_(DamageTypeTags.f_268419_)
                || damageSource.m_276093_(DamageTypes.f_268444_)) {
            return tag.m_128459_("minecraft:is_freezing")
                    >= 1000.0;
        }
        return false;
    }

    private static boolean isJujutsucraftFireCompletionDamage(final DamageSource damageSource) {
        // Matches any of six damage types, which are handled the same way as the tag check above.
        return damageSource.m_276093_(DamageTypes.f_268631_)
                || damageSource.m_276093_(DamageTypes.f_268468_)
                || damageSource.m_276093_(DamageTypes.f_268684_)
                || damageSource.m_276093_(DamageTypes.f_268556_)
                || damageSource.m_276093_(DamageTypes.f_268546_)
                || damageSource.m_276093_(DamageTypes.f_268434_);
    }
}
