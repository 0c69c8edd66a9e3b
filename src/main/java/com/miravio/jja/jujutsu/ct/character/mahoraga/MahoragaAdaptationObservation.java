/*
 * Keeps two nested compounds inside the adaptation tag, "jja_adapt_damage_pool" and
 * "jja_adapt_exposures". Each maps a key to an accumulated double. Damage is credited in full to
 * every phenomenon parent resolved from the damage, and the parents seen are recorded through
 * MahoragaPhenomenonResolver. Exposures accumulate per key and are read back clamped at zero.
 * removeObservationEntries deletes one key from both compounds.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

final class MahoragaAdaptationObservation {
    private MahoragaAdaptationObservation() {
    }

    static void recordObservedPhenomenonParents(CompoundTag tag, String key, Entity immediateSource) {
        MahoragaPhenomenonResolver.recordObservedParents(
                tag,
                key,
                MahoragaPhenomenonCatalog.parentsForDamage(key, immediateSource));
    }

    /**
     * If the pool is missing or is not a compound (type 10), any value under that name is removed
     * and replaced by a new empty compound. The returned tag is therefore always the stored one,
     * and callers can write into it. tag must not be null.
     */
    static CompoundTag getDamagePoolTag(CompoundTag tag) {
        if (tag.m_128425_("jja_adapt_damage_pool", 10)) {
            return tag.m_128469_("jja_adapt_damage_pool");
        }

        CompoundTag pool = new CompoundTag();
        tag.m_128473_("jja_adapt_damage_pool");
        tag.m_128365_("jja_adapt_damage_pool", pool);
        return pool;
    }

    static void initializeDamagePoolEntry(CompoundTag tag, String key) {
        if (key == null || key.isEmpty()) {
            return;
        }

        CompoundTag pool = getDamagePoolTag(tag);
        // Type 6 is double. An existing double keeps its accumulated damage. A missing key, or one
        // of another type, is set to 0.
        if (!pool.m_128425_(key, 6)) {
            pool.m_128347_(key, 0.0D);
            tag.m_128365_("jja_adapt_damage_pool", pool);
        }
    }

    static void addDamageToPool(CompoundTag tag, String key, double amount) {
        if (key == null || key.isEmpty() || amount <= 0.0D) {
            return;
        }

        CompoundTag pool = getDamagePoolTag(tag);
        // A missing key reads as 0, so the first call stores the amount itself. For example, 4.5
        // plus 2 gives 6.5.
        pool.m_128347_(key, pool.m_128459_(key) + amount);
        tag.m_128365_("jja_adapt_damage_pool", pool);
    }

    static void addPhenomenonDamageToPool(CompoundTag tag, String key, DamageSource source, double amount) {
        // A null source leaves both entities null, but the key is still passed to the catalog.
        Entity immediateSource = source == null ? null : source.m_7640_();
        Entity directEntity = source == null ? null : source.m_7639_();
        List<String> parents = MahoragaPhenomenonCatalog.parentsForDamage(key, source, immediateSource, directEntity);
        MahoragaPhenomenonResolver.recordObservedParents(tag, key, parents);
        // Each parent gets the full amount, not a share: 3 damage with two parents adds 3 to each
        // of them.
        for (String parent : parents) {
            addDamageToPool(tag, parent, amount);
        }
    }

    static void addExposure(CompoundTag tag, String key, double amount) {
        // Rejects a null tag, empty keys, non-positive amounts, NaN and infinities, so stored
        // exposures stay finite.
        if (tag == null || key == null || key.isEmpty() || amount <= 0.0D || !Double.isFinite(amount)) {
            return;
        }

        CompoundTag exposures = getExposureTag(tag);
        exposures.m_128347_(key, Math.max(0.0D, exposures.m_128459_(key) + amount));
        tag.m_128365_("jja_adapt_exposures", exposures);
    }

    /**
     * Only reads: a missing exposures compound yields 0 and is not created, unlike getExposureTag.
     * Negative stored values read as 0.
     */
    static double getExposure(CompoundTag tag, String key) {
        return tag == null
                || key == null
                || key.isEmpty()
                || !tag.m_128425_("jja_adapt_exposures", 10)
                ? 0.0D
                : Math.max(0.0D, tag.m_128469_("jja_adapt_exposures").m_128459_(key));
    }

    /**
     * Accepts a null tag, unlike getDamagePoolTag. Each removal is skipped when its compound does
     * not exist.
     */
    static void removeObservationEntries(CompoundTag tag, String key) {
        if (tag == null) {
            return;
        }

        removeDamagePoolEntry(tag, key);
        removeExposureEntry(tag, key);
    }

    private static CompoundTag getExposureTag(CompoundTag tag) {
        if (tag.m_128425_("jja_adapt_exposures", 10)) {
            return tag.m_128469_("jja_adapt_exposures");
        }

        CompoundTag exposures = new CompoundTag();
        tag.m_128473_("jja_adapt_exposures");
        tag.m_128365_("jja_adapt_exposures", exposures);
        return exposures;
    }

    private static void removeDamagePoolEntry(CompoundTag tag, String key) {
        if (key == null || key.isEmpty() || !tag.m_128425_("jja_adapt_damage_pool", 10)) {
            return;
        }

        CompoundTag pool = tag.m_128469_("jja_adapt_damage_pool");
        pool.m_128473_(key);
        tag.m_128365_("jja_adapt_damage_pool", pool);
    }

    private static void removeExposureEntry(CompoundTag tag, String key) {
        if (key == null || key.isEmpty() || !tag.m_128425_("jja_adapt_exposures", 10)) {
            return;
        }

        CompoundTag exposures = tag.m_128469_("jja_adapt_exposures");
        exposures.m_128473_(key);
        tag.m_128365_("jja_adapt_exposures", exposures);
    }

}
