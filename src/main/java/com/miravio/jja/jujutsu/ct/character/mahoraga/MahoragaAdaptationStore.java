/*
 * Keeps the set of registered adaptation keys in numbered string slots, DATA1 to DATA800, of the
 * adaptation tag. Slots are filled lowest first, and removal empties slots where they are. Readers
 * scan all 800 slots in order and treat an empty string as a free slot.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

final class MahoragaAdaptationStore {
    private static final int MAX_DATA_KEYS = 800;
    private static final String DATA_PREFIX = "DATA";

    private MahoragaAdaptationStore() {
    }

    /**
     * Scans slots from DATA1 upward. It returns false on reaching a slot that already holds key,
     * or writes key into the first empty slot and returns true. It also returns false when all 800
     * slots are taken or when the tag or key is null or the key is empty.
     */
    static boolean registerKey(CompoundTag adaptationTag, String key) {
        if (adaptationTag == null || key == null || key.isEmpty()) {
            return false;
        }
        for (int id = 1; id <= MAX_DATA_KEYS; ++id) {
            String tagKey = MahoragaAdaptationStore.dataKey(id);
            String storedKey = adaptationTag.m_128461_(tagKey);
            if (key.equals(storedKey)) {
                return false;
            }
            if (!storedKey.isEmpty()) continue;
            adaptationTag.m_128359_(tagKey, key);
            return true;
        }
        return false;
    }

    /**
     * Clears every slot that holds the key, leaving gaps that registerKey fills again.
     */
    static void removeKeySlot(CompoundTag adaptationTag, String key) {
        if (adaptationTag == null || key == null || key.isEmpty()) {
            return;
        }
        for (int id = 1; id <= MAX_DATA_KEYS; ++id) {
            String tagKey = MahoragaAdaptationStore.dataKey(id);
            if (!key.equals(adaptationTag.m_128461_(tagKey))) continue;
            adaptationTag.m_128473_(tagKey);
        }
    }

    static boolean hasKey(CompoundTag adaptationTag, String key) {
        return key != null && !key.isEmpty() && MahoragaAdaptationStore.storedKeys(adaptationTag).contains(key);
    }

    /**
     * Keys come back in slot order with duplicates dropped, in a new list each time; a null tag
     * gives an empty list.
     */
    static List<String> storedKeys(CompoundTag adaptationTag) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        if (adaptationTag == null) {
            return new ArrayList<String>(keys);
        }
        for (int id = 1; id <= MAX_DATA_KEYS; ++id) {
            String key = adaptationTag.m_128461_(MahoragaAdaptationStore.dataKey(id));
            if (key.isEmpty()) continue;
            keys.add(key);
        }
        return new ArrayList<String>(keys);
    }

    private static String dataKey(int id) {
        return DATA_PREFIX + id;
    }
}
