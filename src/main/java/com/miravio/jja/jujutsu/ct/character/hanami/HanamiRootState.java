/*
 * Keeps the caster's root-attack state in its persistent entity data so that it survives between
 * ticks. There are two forms: one root chain stored under ROOT_CHAIN_* keys, and a fan of up to
 * three "normal" lanes, each stored as a nested compound under ROOT_NORMAL_LANES. Callers write
 * state with storeChainState or storeNormalLaneState. They then poll the continuing and pending
 * predicates each tick, passing the current skill id, counter value and tick count. The lane
 * accessors and markNormalLaneEmerged read or update the lanes as roots appear, and the clear
 * methods drop the state when a burst ends.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class HanamiRootState {
    private HanamiRootState() {}

    /**
     * Ends a charged burst by writing 0.0 to the owner's "skill" value, then dropping the stored
     * charged target and all chain keys, so the next cast starts with no leftover aim or chain.
     */
    static void finishChargedRootBurst(Entity owner) {
        CompoundTag data = owner.getPersistentData();
        data.m_128347_("skill", 0.0);
        HanamiRootTargeting.clearChargedRootTarget(data);
        clearChainState(data);
    }

    /**
     * Removes every key that storeChainState writes, including the optional anchor UUID, so no
     * part of an old chain can be read back later.
     */
    static void clearChainState(CompoundTag data) {
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_ACTIVE);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_ACTIVE_CHAIN_ID);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_SKILL);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_KIND);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_INDEX);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_OWNER_TICK);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_PREV_X);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_PREV_Y);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_PREV_Z);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_DIR_X);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_DIR_Y);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_DIR_Z);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_ANCHOR_UUID);
    }

    /**
     * Returns true as soon as any of lanes 0, 1 and 2 passes isContinuingNormalLaneState; with no
     * lanes stored, every lane reads as inactive and the result is false.
     */
    static boolean hasContinuingNormalFanState(
            CompoundTag data,
            int cnt0,
            double cnt1State,
            int ticksExisted
    ) {
        for (int lane = 0; lane < 3; lane++) {
            if (isContinuingNormalLaneState(data, cnt0, cnt1State, ticksExisted, lane)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A lane continues only if it is active and has emerged, belongs to the same skill id, and the
     * counter has moved strictly past the lane's stored index. The call must also fall within 10
     * ticks after owner_tick. With owner_tick 100, ticks 100 to 110 pass, 111 fails, and 99 fails
     * because a tick count below owner_tick is rejected rather than wrapped. A missing lane reads
     * as an empty compound, so "active" is false.
     */
    static boolean isContinuingNormalLaneState(
            CompoundTag data,
            int cnt0,
            double cnt1State,
            int ticksExisted,
            int lane
    ) {
        CompoundTag laneState = normalLaneState(data, lane);
        return laneState.m_128471_("active")
                && laneState.m_128471_("emerged")
                && laneState.m_128451_("skill") == cnt0
                && cnt1State > laneState.m_128459_("index")
                && ticksExisted >= laneState.m_128451_("owner_tick")
                && ticksExisted - laneState.m_128451_("owner_tick")
                <= 10;
    }

    /**
     * Same scan as hasContinuingNormalFanState, but it looks for lanes that were stored and have
     * not emerged yet.
     */
    static boolean hasPendingNormalFanEmergence(
            CompoundTag data,
            int cnt0,
            double cnt1State,
            int ticksExisted
    ) {
        for (int lane = 0; lane < 3; lane++) {
            if (isPendingNormalLaneEmergence(data, cnt0, cnt1State, ticksExisted, lane)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors isContinuingNormalLaneState, but requires "emerged" to be false and allows a longer
     * 20-tick window. With owner_tick 100, ticks 100 to 120 count as pending.
     */
    static boolean isPendingNormalLaneEmergence(
            CompoundTag data,
            int cnt0,
            double cnt1State,
            int ticksExisted,
            int lane
    ) {
        CompoundTag laneState = normalLaneState(data, lane);
        int laneOwnerTick = laneState.m_128451_("owner_tick");
        return laneState.m_128471_("active")
                && !laneState.m_128471_("emerged")
                && laneState.m_128451_("skill") == cnt0
                && cnt1State > laneState.m_128459_("index")
                && ticksExisted >= laneOwnerTick
                && ticksExisted - laneOwnerTick
                <= 20;
    }

    /**
     * Rewinds the "cnt1" counter to the lowest index among lanes that are active but not yet
     * emerged. For example, pending lanes at indices 4.0 and 6.0 set cnt1 to 4.0. Emerged and
     * inactive lanes are ignored.
     */
    static void holdPendingNormalFanContinuation(CompoundTag data) {
        double heldIndex = Double.MAX_VALUE;
        for (int lane = 0; lane < 3; lane++) {
            CompoundTag laneState = normalLaneState(data, lane);
            if (!laneState.m_128471_("active") || laneState.m_128471_("emerged")) {
                continue;
            }
            heldIndex = Math.min(heldIndex, laneState.m_128459_("index"));
        }

        // Double.MAX_VALUE is left in place only when no lane qualified, and in that case cnt1 is
        // left unchanged.
        if (heldIndex != Double.MAX_VALUE) {
            data.m_128347_("cnt1", heldIndex);
        }
    }

    /**
     * Records one lane of the fan under the key Integer.toString(lane), replacing whatever was
     * stored for that lane before. When forceEmergence is true, the lane is saved as already
     * emerged. It then counts toward the continuing check instead of the pending check.
     */
    static void storeNormalLaneState(
            CompoundTag data,
            int cnt0,
            int lane,
            double cnt1State,
            int ticksExisted,
            Vec3 previousSource,
            Vec3 previousDirection,
            String chainId,
            @Nullable String ownerRootUuid,
            boolean forceEmergence
    ) {
        // A new compound is built instead of editing the old one, so fields from an earlier lane,
        // such as a previous anchor_uuid, do not carry over when the new call has no anchor.
        CompoundTag laneState = new CompoundTag();
        laneState.m_128379_("active", true);
        laneState.m_128379_("emerged", forceEmergence);
        laneState.m_128359_("chain_id", chainId);
        laneState.m_128405_("skill", cnt0);
        laneState.m_128347_("index", cnt1State);
        laneState.m_128405_("owner_tick", ticksExisted);
        laneState.m_128347_("previous_x", previousSource.f_82479_);
        laneState.m_128347_("previous_y", previousSource.f_82480_);
        laneState.m_128347_("previous_z", previousSource.f_82481_);
        laneState.m_128347_("direction_x", previousDirection.f_82479_);
        laneState.m_128347_("direction_y", previousDirection.f_82480_);
        laneState.m_128347_("direction_z", previousDirection.f_82481_);
        if (ownerRootUuid != null && !ownerRootUuid.isBlank()) {
            laneState.m_128359_("anchor_uuid", ownerRootUuid);
        }

        // After the put, the lanes compound is written back through EntityPersistentData.set, so
        // the update does not depend on get returning the stored instance.
        CompoundTag lanes = EntityPersistentData.get(data, HanamiEntityData.ROOT_NORMAL_LANES);
        lanes.m_128365_(Integer.toString(lane), laneState);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_NORMAL_LANES, lanes);
    }

    static void clearNormalLaneStates(CompoundTag data) {
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_NORMAL_LANES);
    }

    /**
     * A lane that was never stored comes back as an empty compound. The getters below then read
     * false, zero or empty values rather than failing, so a missing lane reads as inactive.
     */
    static CompoundTag normalLaneState(CompoundTag data, int lane) {
        return EntityPersistentData.get(data, HanamiEntityData.ROOT_NORMAL_LANES).m_128469_(Integer.toString(lane));
    }

    /**
     * Returns the zero vector for a lane with no stored position. Callers that need a direction
     * can pass it through safeDirection.
     */
    static Vec3 normalLanePreviousSource(CompoundTag data, int lane) {
        CompoundTag state = normalLaneState(data, lane);
        return new Vec3(
                state.m_128459_("previous_x"),
                state.m_128459_("previous_y"),
                state.m_128459_("previous_z")
        );
    }

    static Vec3 normalLaneDirection(CompoundTag data, int lane) {
        CompoundTag state = normalLaneState(data, lane);
        return new Vec3(
                state.m_128459_("direction_x"),
                state.m_128459_("direction_y"),
                state.m_128459_("direction_z")
        );
    }

    static String normalLaneChainId(CompoundTag data, int lane) {
        return normalLaneState(data, lane).m_128461_("chain_id");
    }

    static double normalLaneIndex(CompoundTag data, int lane) {
        return normalLaneState(data, lane).m_128459_("index");
    }

    static String normalLaneAnchorUuid(CompoundTag data, int lane) {
        return normalLaneState(data, lane).m_128461_("anchor_uuid");
    }

    /**
     * Marks a lane as emerged and restarts its owner_tick. The continuing window of 10 ticks is
     * then counted from the moment of emergence, not from when the lane was stored.
     */
    static void markNormalLaneEmerged(
            CompoundTag data,
            int lane,
            String chainId,
            int ticksExisted
    ) {
        CompoundTag lanes = EntityPersistentData.get(data, HanamiEntityData.ROOT_NORMAL_LANES);
        CompoundTag state = lanes.m_128469_(Integer.toString(lane));
        // The chain id must match. An emergence report from an older chain therefore cannot flip a
        // lane that has since been reused by a newer chain.
        if (!chainId.equals(state.m_128461_("chain_id"))) {
            return;
        }
        state.m_128379_("emerged", true);
        state.m_128405_("owner_tick", ticksExisted);
        lanes.m_128365_(Integer.toString(lane), state);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_NORMAL_LANES, lanes);
    }

    /**
     * Stores the single active chain as flat keys. Each call overwrites the earlier values, so
     * only one chain is tracked at a time.
     */
    static void storeChainState(
            CompoundTag data,
            int cnt0,
            HanamiRootSpawnService.RootKind kind,
            double cnt1State,
            int ticksExisted,
            Vec3 previousSource,
            Vec3 previousDirection,
            String chainId,
            @Nullable String ownerRootUuid
    ) {
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_ACTIVE, true);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_ACTIVE_CHAIN_ID, chainId);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_SKILL, cnt0);
        // Kind is saved as its enum ordinal, so reordering RootKind would change what previously
        // saved values mean.
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_KIND, kind.ordinal());
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_INDEX, cnt1State);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_OWNER_TICK, ticksExisted);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_PREV_X, previousSource.f_82479_);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_PREV_Y, previousSource.f_82480_);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_PREV_Z, previousSource.f_82481_);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_DIR_X, previousDirection.f_82479_);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_DIR_Y, previousDirection.f_82480_);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_DIR_Z, previousDirection.f_82481_);
        // A missing or blank anchor clears the key instead of leaving the previous chain's anchor
        // in place.
        if (ownerRootUuid != null && !ownerRootUuid.isBlank()) {
            EntityPersistentData.set(data, HanamiEntityData.ROOT_CHAIN_ANCHOR_UUID, ownerRootUuid);
        } else {
            EntityPersistentData.clear(data, HanamiEntityData.ROOT_CHAIN_ANCHOR_UUID);
        }
    }

    /**
     * Single-method callback that takes an entity and returns a boolean, so it can be given as a
     * lambda or method reference.
     */
    @FunctionalInterface
    public interface AddFreshEntityOperation {
        boolean call(Entity entity);
    }
}
