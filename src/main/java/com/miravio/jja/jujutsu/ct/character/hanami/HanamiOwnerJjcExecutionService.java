package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Runs JJC techniques with THE FLOWER's owner treated as the actor.
 *
 * <p>This service temporarily copies the carrier's runtime NBT keys onto the
 * owner, runs the action through {@link JjcTechniqueRuntime}, then restores
 * the owner's original keys.</p>
 */
final class HanamiOwnerJjcExecutionService {
    private HanamiOwnerJjcExecutionService() {
    }

    /**
     * Runs a range attack from a position, attributing it to the owner.
     *
     * @param world the level
     * @param x the attack origin x
     * @param y the attack origin y
     * @param z the attack origin z
     * @param carrier the projectile/effect carrier (supplies the owner)
     * @param runtimeKeys the NBT keys to swap onto the owner
     */
    static void executeRangeAttack(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity carrier,
            String... runtimeKeys
    ) {
        Entity owner = resolveDirectOwner(carrier);
        // With no owner, or a carrier that owns itself, the action runs on the carrier with no key
        // swap.
        if (owner == null || owner == carrier) {
            JjcTechniqueRuntime.rangeAttack(world, x, y, z, carrier);
            return;
        }

        executeWithCarrierRuntime(carrier, owner, () -> {
            JjcTechniqueRuntime.rangeAttack(world, x, y, z, owner);
        }, runtimeKeys);
    }

    /**
     * Destroys blocks in every direction from a position, attributed to the owner.
     *
     * @param world the level
     * @param x the origin x
     * @param y the origin y
     * @param z the origin z
     * @param carrier the projectile/effect carrier (supplies the owner)
     * @param runtimeKeys the NBT keys to swap onto the owner
     */
    static void executeBlockDestroyAllDirections(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity carrier,
            String... runtimeKeys
    ) {
        Entity owner = resolveDirectOwner(carrier);
        if (owner == null || owner == carrier) {
            JjcTechniqueRuntime.destroyBlocks(world, x, y, z, carrier);
            return;
        }

        executeWithCarrierRuntime(carrier, owner, () -> {
            JjcTechniqueRuntime.destroyBlocks(world, x, y, z, owner);
        }, runtimeKeys);
    }

    @Nullable
    private static Entity resolveDirectOwner(Entity carrier) {
        return JjcEntityRelations.directOwner(carrier.m_9236_(), carrier);
    }

    private static void executeWithCarrierRuntime(
            Entity carrier,
            Entity owner,
            Runnable action,
            String... runtimeKeys
    ) {
        CompoundTag carrierData = carrier.getPersistentData();
        CompoundTag ownerData = owner.getPersistentData();
        // Holds the owner's original values for each key, in first-seen order.
        Map<String, SavedTag> saved = new LinkedHashMap<>();

        for (String key : runtimeKeys) {
            // A repeated key must not be captured again, or the carrier value already written
            // would be saved as the owner's original and left behind on restore.
            if (saved.containsKey(key)) {
                continue;
            }
            saved.put(key, SavedTag.capture(ownerData, key));
            if (carrierData.m_128441_(key)) {
                Tag tag = carrierData.m_128423_(key);
                if (tag != null) {
                    ownerData.m_128365_(key, tag.m_6426_());
                }
            } else {
                // Removing keys the carrier lacks keeps the owner's own value out of the action.
                ownerData.m_128473_(key);
            }
        }

        // Restoration runs in finally, so the owner gets its keys back even if the action throws.
        try {
            action.run();
        } finally {
            for (Map.Entry<String, SavedTag> entry : saved.entrySet()) {
                entry.getValue().restore(ownerData, entry.getKey());
            }
        }
    }

    private record SavedTag(boolean present, @Nullable Tag value) {
        static SavedTag capture(CompoundTag data, String key) {
            if (!data.m_128441_(key)) {
                return new SavedTag(false, null);
            }
            Tag tag = data.m_128423_(key);
            return new SavedTag(true, tag == null ? null : tag.m_6426_());
        }

        void restore(CompoundTag data, String key) {
            // A key that was absent, or present with no value, ends up removed rather than reset.
            if (present && value != null) {
                data.m_128365_(key, value.m_6426_());
                return;
            }
            data.m_128473_(key);
        }
    }
}
