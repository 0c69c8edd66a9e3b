/*
 * Links a randomly spawned cursed spirit to its owner during one initialization pass. Entering the
 * pass clears a per-thread map. capturePersistentDataOwner records which entity owns each
 * persistent-data tag. When another entity writes the Player key into one of those tags, the tag's
 * entity is treated as the summon and given its initial enhancements. Exiting the pass drops the
 * map.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.summon.SummonEnhancements;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class GetoSpawnCurseRandomProcedureAdapter {
    private static final String KEY_PLAYER = "Player";
    /**
     * Keyed by tag identity, not by content, so two tags with equal contents still map to their
     * own entities.
     */
    private static final ThreadLocal<Map<CompoundTag, Entity>> PERSISTENT_DATA_OWNERS =
            ThreadLocal.withInitial(IdentityHashMap::new);

    private GetoSpawnCurseRandomProcedureAdapter() {
    }

    public static void enterRandomCursedSpiritInitialization() {
        PERSISTENT_DATA_OWNERS.get().clear();
    }

    public static void exitRandomCursedSpiritInitialization() {
        PERSISTENT_DATA_OWNERS.remove();
    }

    public static CompoundTag capturePersistentDataOwner(Entity owner,
            CompoundTag persistentData) {
        if (owner != null && persistentData != null) {
            PERSISTENT_DATA_OWNERS.get().put(persistentData, owner);
        }
        return persistentData;
    }

    public static void onRandomCursedSpiritPlayerFlagWritten(Entity owner, CompoundTag tag, String key) {
        if (KEY_PLAYER.equals(key)) {
            // A tag not captured in this pass gives null and nothing happens; summon == owner
            // skips an entity writing into its own tag.
            Entity summon = PERSISTENT_DATA_OWNERS.get().get(tag);
            if (summon != null && summon != owner) {
                onRandomCursedSpiritInitialized(owner, summon);
            }
        }
    }

    public static void onRandomCursedSpiritInitialized(Entity owner, Entity summon) {
        SummonEnhancements.applyInitial(owner, summon);
    }
}
