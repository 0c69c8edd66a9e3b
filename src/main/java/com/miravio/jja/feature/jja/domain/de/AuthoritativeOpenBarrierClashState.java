/*
 * Tracks which open-barrier owners clashed with which closed-barrier owners, tick by tick, so
 * later queries can look them up from either side. Every method that takes a game time first calls
 * rotateTo, which moves the last tick's entries from current into previous and drops recent
 * entries older than 40 ticks; the clear and remove methods skip that step. record writes the same
 * merged entry into both current and recent, keyed by open owner. findOpenOwnerRecords reads all
 * three maps back for one closed owner. The maps are plain HashMaps with no locking.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

final class AuthoritativeOpenBarrierClashState {
    /**
     * Age limit for entries: a record made at tick 100 is still seen at tick 140 (140 - 100 = 40)
     * and is gone at tick 141.
     */
    private static final long RECENT_RECORD_TTL_TICKS = 40L;

    /**
     * Starting at Long.MIN_VALUE means the first rotateTo call, whatever its time, takes the
     * forward path rather than the reset path.
     */
    private long currentTick = Long.MIN_VALUE;
    private final Map<UUID, ClashRecord> current = new HashMap<>();
    /**
     * Holds the entries of the last earlier tick seen, which need not be the tick just before if
     * calls skip ticks.
     */
    private final Map<UUID, ClashRecord> previous = new HashMap<>();
    /**
     * Unlike current, this map survives rotation: each open owner's entry keeps gaining closed
     * owners and takes the newest tick and centre until it ages out.
     */
    private final Map<UUID, ClashRecord> recent = new HashMap<>();

    void record(UUID openOwnerId, Vec3 openCenter, UUID closedOwnerId, long gameTime) {
        this.rotateTo(gameTime);
        // The same merge runs on both maps, but the set in current only gathers clashes from this
        // tick, while the set in recent gathers them across ticks.
        this.current.compute(openOwnerId, (ignored, existing) -> merge(existing, openOwnerId, openCenter, closedOwnerId, gameTime));
        this.recent.compute(openOwnerId, (ignored, existing) -> merge(existing, openOwnerId, openCenter, closedOwnerId, gameTime));
    }

    boolean hasCurrentOpenOwner(UUID openOwnerId, long gameTime) {
        this.rotateTo(gameTime);
        return this.current.containsKey(openOwnerId);
    }

    boolean hasRecentOpenOwner(UUID openOwnerId, long gameTime) {
        this.rotateTo(gameTime);
        ClashRecord record = this.recent.get(openOwnerId);
        return record != null && gameTime - record.recordedGameTime() <= RECENT_RECORD_TTL_TICKS;
    }

    List<ClashRecord> findOpenOwnerRecords(UUID closedOwnerId, long gameTime) {
        this.rotateTo(gameTime);
        Map<UUID, ClashRecord> grouped = new HashMap<>();
        // Later maps overwrite earlier ones per open owner, so a recent entry wins over current
        // and current wins over previous; each map is filtered by the 40-tick age limit and by
        // whether closedOwnerId is in the record.
        collectForClosedOwner(this.previous.values(), closedOwnerId, gameTime, grouped);
        collectForClosedOwner(this.current.values(), closedOwnerId, gameTime, grouped);
        collectForClosedOwner(this.recent.values(), closedOwnerId, gameTime, grouped);
        return new ArrayList<>(grouped.values());
    }

    /**
     * Does not rotate first, so it acts on whatever tick the state last saw.
     */
    void clearOpenOwner(UUID openOwnerId) {
        this.current.remove(openOwnerId);
        this.previous.remove(openOwnerId);
        this.recent.remove(openOwnerId);
    }

    void removeClosedOwner(UUID closedOwnerId) {
        removeClosedOwner(this.previous, closedOwnerId);
        removeClosedOwner(this.current, closedOwnerId);
        removeClosedOwner(this.recent, closedOwnerId);
    }

    @Nullable
    static ClashRecord selectNearestOpenOwner(Collection<ClashRecord> records, Vec3 closedCenter) {
        if (records == null || records.isEmpty() || closedCenter == null) {
            return null;
        }

        ClashRecord best = null;
        double bestDistanceSquared = 0.0D;
        for (ClashRecord record : records) {
            // The value from m_82557_ is kept as distanceSquared, and the smallest value wins.
            double distanceSquared = record.openCenter().m_82557_(closedCenter);
            // Equal values go to the smaller UUID string, so the pick does not depend on the
            // collection's iteration order; for example, an id starting "1" beats one starting "a"
            // at the same distance.
            if (best == null
                    || distanceSquared < bestDistanceSquared
                    || (Double.compare(distanceSquared, bestDistanceSquared) == 0
                    && record.openOwnerId().toString().compareTo(best.openOwnerId().toString()) < 0)) {
                best = record;
                bestDistanceSquared = distanceSquared;
            }
        }
        return best;
    }

    // Shifts the current tick's records into "previous"; if time went backwards, everything is reset.
    private void rotateTo(long gameTime) {
        if (gameTime == this.currentTick) {
            return;
        }
        // Entries stamped with a later tick would have negative ages and would not expire, so all
        // three maps are emptied.
        if (gameTime < this.currentTick) {
            this.current.clear();
            this.previous.clear();
            this.recent.clear();
            this.currentTick = gameTime;
            return;
        }

        // previous is replaced, not merged, so it only ever holds one tick's current entries.
        this.previous.clear();
        this.previous.putAll(this.current);
        this.current.clear();
        this.currentTick = gameTime;
        pruneRecent(gameTime);
    }

    private void pruneRecent(long gameTime) {
        var iterator = this.recent.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (gameTime - entry.getValue().recordedGameTime() > RECENT_RECORD_TTL_TICKS) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds a new record instead of changing the old one, keeping earlier ids in insertion order
     * before adding closedOwnerId; Set.copyOf makes the stored set unmodifiable and throws on a
     * null id.
     */
    private static ClashRecord merge(@Nullable ClashRecord existing,
                                     UUID openOwnerId,
                                     Vec3 openCenter,
                                     UUID closedOwnerId,
                                     long recordedGameTime) {
        Set<UUID> closedOwnerIds = new LinkedHashSet<>();
        if (existing != null) {
            closedOwnerIds.addAll(existing.closedOwnerIds());
        }
        closedOwnerIds.add(closedOwnerId);
        return new ClashRecord(openOwnerId, openCenter, recordedGameTime, Set.copyOf(closedOwnerIds));
    }

    private static void collectForClosedOwner(Collection<ClashRecord> records,
                                              UUID closedOwnerId,
                                              long gameTime,
                                              Map<UUID, ClashRecord> grouped) {
        for (ClashRecord record : records) {
            if (gameTime - record.recordedGameTime() > RECENT_RECORD_TTL_TICKS
                    || !record.closedOwnerIds().contains(closedOwnerId)) {
                continue;
            }
            grouped.put(record.openOwnerId(), record);
        }
    }

    /**
     * Drops one closed owner from every record in source. A record left with no closed owners is
     * removed; any other is replaced by a copy that keeps its tick and centre, so its age does not
     * change.
     */
    private static void removeClosedOwner(Map<UUID, ClashRecord> source, UUID closedOwnerId) {
        var iterator = source.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (!entry.getValue().closedOwnerIds().contains(closedOwnerId)) {
                continue;
            }

            Set<UUID> updatedClosedOwnerIds = new LinkedHashSet<>(entry.getValue().closedOwnerIds());
            updatedClosedOwnerIds.remove(closedOwnerId);
            if (updatedClosedOwnerIds.isEmpty()) {
                iterator.remove();
                continue;
            }

            // Replacing the value through the entry during iteration is allowed for HashMap and
            // leaves the iterator valid.
            entry.setValue(new ClashRecord(
                    entry.getValue().openOwnerId(),
                    entry.getValue().openCenter(),
                    entry.getValue().recordedGameTime(),
                    Set.copyOf(updatedClosedOwnerIds)
            ));
        }
    }

    record ClashRecord(UUID openOwnerId, Vec3 openCenter, long recordedGameTime, Set<UUID> closedOwnerIds) {}
}
