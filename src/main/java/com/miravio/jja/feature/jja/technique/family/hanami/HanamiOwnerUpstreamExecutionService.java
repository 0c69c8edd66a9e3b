/*
 * Runs upstream range-attack and block-destroy procedures for a carrier entity, crediting them to
 * the carrier's direct owner when one exists and differs from the carrier. Before an
 * owner-credited run, the chosen persistent-data keys are copied from the carrier onto the owner.
 * Afterwards each key on the owner is put back to its earlier value or removed, even if the
 * procedure throws. With no owner, or a carrier that is its own owner, the procedure runs on the
 * carrier and nothing is copied.
 */
package com.miravio.jja.feature.jja.technique.family.hanami;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

final class HanamiOwnerUpstreamExecutionService {
    private HanamiOwnerUpstreamExecutionService() {}

    static void executeRangeAttack(
        LevelAccessor world,
        double x,
        double y,
        double z,
        Entity carrier,
        String... runtimeKeys
    ) {
        Entity owner = resolveDirectOwner(carrier);
        // Falls back to the carrier itself, and runtimeKeys are ignored on this path.
        if (owner == null || owner == carrier) {
            RangeAttackProcedure.execute(world, x, y, z, carrier);
            return;
        }

        // The coordinates stay as given; only the entity argument switches to the owner, which
        // sees the carrier's values for runtimeKeys during the call.
        executeWithCarrierRuntime(carrier, owner, () -> RangeAttackProcedure.execute(world, x, y, z, owner), runtimeKeys);
    }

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
            BlockDestroyAllDirectionProcedure.execute(world, x, y, z, carrier);
            return;
        }

        executeWithCarrierRuntime(carrier, owner, () -> BlockDestroyAllDirectionProcedure.execute(world, x, y, z, owner), runtimeKeys);
    }

    @Nullable
    private static Entity resolveDirectOwner(Entity carrier) {
        return JjaJujutsucraftRuntimeApi.jjaResolveDirectOwner(carrier.m_9236_(), carrier);
    }

    /**
     * Temporarily copies the carrier's runtime keys onto the owner, runs the action,
     * then restores the owner's previous values.
     */
    private static void executeWithCarrierRuntime(
        Entity carrier,
        Entity owner,
        Runnable action,
        String... runtimeKeys
    ) {
        CompoundTag carrierData = carrier.getPersistentData();
        CompoundTag ownerData = owner.getPersistentData();
        Map<String, SavedTag> saved = new LinkedHashMap<>();

        for (String key : runtimeKeys) {
            // A repeated key is handled once, so the owner value captured the first time is the
            // one restored.
            if (saved.containsKey(key)) {
                continue;
            }

            saved.put(key, SavedTag.capture(ownerData, key));
            // Carrier values pass through m_6426_ before being stored on the owner, and a key the
            // carrier lacks is removed from the owner for the duration.
            if (carrierData.m_128441_(key)) {
                Tag value = carrierData.m_128423_(key);
                if (value != null) {
                    ownerData.m_128365_(key, value.m_6426_());
                }
            } else {
                ownerData.m_128473_(key);
            }
        }

        try {
            action.run();
        } finally {
            // Restoring in finally means an exception from the procedure still rolls the owner's
            // data back for these keys.
            for (Map.Entry<String, SavedTag> entry : saved.entrySet()) {
                entry.getValue().restore(ownerData, entry.getKey());
            }
        }
    }

    /**
     * present records whether the key existed; a present key whose value read as null is restored
     * as a removal.
     */
    private record SavedTag(boolean present, @Nullable Tag value) {
        static SavedTag capture(CompoundTag tag, String key) {
            if (!tag.m_128441_(key)) {
                return new SavedTag(false, null);
            }

            Tag value = tag.m_128423_(key);
            return new SavedTag(true, value == null ? null : value.m_6426_());
        }

        void restore(CompoundTag tag, String key) {
            if (present && value != null) {
                tag.m_128365_(key, value.m_6426_());
            } else {
                tag.m_128473_(key);
            }
        }
    }
}
