/*
 * Stores adaptation key names in the numbered string slots DATA1 to DATA800 of the tag, and
 * registerKey fills the first free slot. Every lookup scans all 800 slots, and storedKeys returns
 * the names in slot order with duplicates removed.
 */
package com.miravio.jja.feature.jja.technique.family.mahoraga;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

final class MahoragaAdaptationStore {

    /**
     * Capacity limit: once all 800 slots hold other keys, registerKey returns false and the key is
     * not stored.
     */
    private static final int MAX_DATA_KEYS = 800;
    private static final String DATA_PREFIX = "DATA";

    private MahoragaAdaptationStore() {
    }

    /**
     * Registers a key to one of the DATA slots.
     *
     * @return true if a new key was registered
     */
    static boolean registerKey(
            final CompoundTag tag,
            final String key
    ) {
        if (tag == null || key == null || key.isEmpty()) {
            return false;
        }
        // The loop returns at the first empty slot, so a key that sits beyond a slot emptied by
        // removeKeySlot is written again into that gap; storedKeys still lists it once.
        for (int i = 1; i <= MAX_DATA_KEYS; i++) {
            final String dataKey = DATA_PREFIX + i;
            final String storedKey = tag.m_128461_(dataKey);
            if (key.equals(storedKey)) {
                return false;
            }
            if (storedKey.isEmpty()) {
                tag.m_128359_(dataKey, key);
                return true;
            }
        }
        return false;
    }

    static void removeKeySlot(
            final CompoundTag tag,
            final String key
    ) {
        if (tag == null || key == null || key.isEmpty()) {
            return;
        }
        for (int i = 1; i <= MAX_DATA_KEYS; i++) {
            final String dataKey = DATA_PREFIX + i;
            // Clears every slot that holds the key, not just the first one.
            if (key.equals(tag.m_128461_(dataKey))) {
                tag.m_128473_(dataKey);
            }
        }
    }

    /**
     * Checks if a key already exists in the DATA slots.
     */
    static boolean hasKey(final CompoundTag tag, final String key) {
        // Rebuilds the full key list on each call, so every check pays for the 800-slot scan.
        return key != null && !key.isEmpty() && storedKeys(tag).contains(key);
    }

    static List<String> storedKeys(final CompoundTag tag) {
        // LinkedHashSet keeps the order of first appearance and drops names that appear in more
        // than one slot.
        final Set<String> orderedKeys = new LinkedHashSet<>();
        if (tag == null) {
            return new ArrayList<>(orderedKeys);
        }

        for (int i = 1; i <= MAX_DATA_KEYS; i++) {
            final String key = tag.m_128461_(DATA_PREFIX + i);
            if (!key.isEmpty()) {
                orderedKeys.add(key);
            }
        }
        return new ArrayList<>(orderedKeys);
    }
}
