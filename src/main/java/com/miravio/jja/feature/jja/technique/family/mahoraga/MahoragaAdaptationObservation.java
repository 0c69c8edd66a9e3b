/*
 * Keeps per-key observation data in two nested compounds of the adaptation tag: a damage pool
 * under jja_adapt_damage_pool and exposure totals under jja_adapt_exposures. Phenomenon damage is
 * first resolved to parent keys through MahoragaPhenomenonCatalog and recorded as observed through
 * MahoragaPhenomenonResolver. The amount is then added to the pool entry of each parent. The pool
 * and exposure getters create a missing nested compound when they need one. The read and remove
 * paths leave the tag untouched when the compound is absent.
 */
package com.miravio.jja.feature.jja.technique.family.mahoraga;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

final class MahoragaAdaptationObservation {

    private MahoragaAdaptationObservation() {
    }

    static void recordObservedPhenomenonParents(
            final CompoundTag tag,
            final String key,
            final Entity damageSource
    ) {
        // Uses the two-argument catalog lookup with a single entity, while
        // addPhenomenonDamageToPool passes the damage source and both of its entities.
        MahoragaPhenomenonResolver.recordObservedParents(
                tag,
                key,
                MahoragaPhenomenonCatalog.parentsForDamage(key, damageSource)
        );
    }

    /**
     * Gets or creates the damage pool Compound Tag.
     */
    static CompoundTag getDamagePoolTag(final CompoundTag tag) {
        // 10 is the NBT compound type id, so a same-named entry of another type fails this check
        // and is replaced below.
        if (tag.m_128425_("jja_adapt_damage_pool", 10)) {
            return tag.m_128469_("jja_adapt_damage_pool");
        }
        final CompoundTag damagePool = new CompoundTag();
        // Removing first clears any non-compound value under the name before the new empty
        // compound is stored.
        tag.m_128473_("jja_adapt_damage_pool");
        tag.m_128365_("jja_adapt_damage_pool", damagePool);
        return damagePool;
    }

    static void initializeDamagePoolEntry(
            final CompoundTag tag,
            final String key
    ) {
        if (key == null || key.isEmpty()) {
            return;
        }
        final CompoundTag damagePool = getDamagePoolTag(tag);
        // 6 is the NBT double type id; an existing double entry is kept, so initializing again
        // never resets damage already gathered.
        if (!damagePool.m_128425_(key, 6)) {
            damagePool.m_128347_(key, 0.0);
            tag.m_128365_("jja_adapt_damage_pool", damagePool);
        }
    }

    /**
     * Adds damage to the specified key in the damage pool (accumulative).
     */
    static void addDamageToPool(
            final CompoundTag tag,
            final String key,
            final double amount
    ) {
        // Amounts of 0 or less are ignored.
        if (key == null || key.isEmpty() || amount <= 0) return;
        final CompoundTag damagePool = getDamagePoolTag(tag);
        // Example: an entry at 12.5 plus 4.0 becomes 16.5.
        damagePool.m_128347_(key, damagePool.m_128459_(key) + amount);
        tag.m_128365_("jja_adapt_damage_pool", damagePool);
    }

    static void addPhenomenonDamageToPool(
            final CompoundTag tag,
            final String lowerKey,
            final DamageSource damageSource,
            final double amount
    ) {
        // Both entities are null when the source is null, and the catalog lookup still runs with
        // them.
        final Entity directSource = damageSource == null ? null : damageSource.m_7640_();
        final Entity source = damageSource == null ? null : damageSource.m_7639_();
        final List<String> parentKeys = MahoragaPhenomenonCatalog.parentsForDamage(
                lowerKey,
                damageSource,
                directSource,
                source
        );
        // Parents are recorded as observed before any damage is added, and each parent receives
        // the full amount rather than a share.
        MahoragaPhenomenonResolver.recordObservedParents(tag, lowerKey, parentKeys);
        for (final String parentKey : parentKeys) {
            addDamageToPool(tag, parentKey, amount);
        }
    }

    static void addExposure(
            final CompoundTag tag,
            final String key,
            final double amount
    ) {
        // Rejects non-positive and non-finite amounts, so NaN and infinity never reach the totals.
        if (tag == null || key == null || key.isEmpty() || amount <= 0.0 || !Double.isFinite(amount)) {
            return;
        }
        final CompoundTag exposures = getExposureTag(tag);
        // The new total is clamped at 0 in case a stored total is already negative.
        exposures.m_128347_(key, Math.max(0.0, exposures.m_128459_(key) + amount));
        tag.m_128365_("jja_adapt_exposures", exposures);
    }

    static double getExposure(final CompoundTag tag, final String key) {
        // A missing tag, key or exposure compound reads as 0 without creating anything.
        if (tag == null || key == null || key.isEmpty()
                || !tag.m_128425_("jja_adapt_exposures", 10)) {
            return 0.0;
        }
        return Math.max(0.0, tag.m_128469_("jja_adapt_exposures").m_128459_(key));
    }

    /**
     * Drops the key from both the pool and the exposures; each removal is skipped when its
     * compound does not exist.
     */
    static void removeObservationEntries(
            final CompoundTag tag,
            final String key
    ) {
        if (tag == null) {
            return;
        }
        removeDamagePoolEntry(tag, key);
        removeExposureEntry(tag, key);
    }

    private static CompoundTag getExposureTag(final CompoundTag tag) {
        if (tag.m_128425_("jja_adapt_exposures", 10)) {
            return tag.m_128469_("jja_adapt_exposures");
        }
        final CompoundTag exposures = new CompoundTag();
        tag.m_128473_("jja_adapt_exposures");
        tag.m_128365_("jja_adapt_exposures", exposures);
        return exposures;
    }

    private static void removeDamagePoolEntry(
            final CompoundTag tag,
            final String key
    ) {
        if (key == null || key.isEmpty() || !tag.m_128425_("jja_adapt_damage_pool", 10)) {
            return;
        }
        final CompoundTag damagePool = tag.m_128469_("jja_adapt_damage_pool");
        damagePool.m_128473_(key);
        tag.m_128365_("jja_adapt_damage_pool", damagePool);
    }

    private static void removeExposureEntry(
            final CompoundTag tag,
            final String key
    ) {
        if (key == null || key.isEmpty()
                || !tag.m_128425_("jja_adapt_exposures", 10)) {
            return;
        }
        final CompoundTag exposures = tag.m_128469_("jja_adapt_exposures");
        exposures.m_128473_(key);
        tag.m_128365_("jja_adapt_exposures", exposures);
    }
}
