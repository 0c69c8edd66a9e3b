/*
 * Keeps saved per-server records for the shadow dimension. Each owner UUID gets an integer slot,
 * which maps to a region center on a square spiral with centers 1024 blocks apart. Each captured
 * root UUID gets a record of where it came from, plus an optional pending release target. Callers
 * reach one shared instance through get. Each change to either map flags the data for saving, so
 * m_7176_ writes both maps and load rebuilds them from the same keys.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

final class MegumiShadowWorldData extends SavedData {
    private static final String DATA_NAME = "jja_megumi_shadow_world";
    /**
     * Gap in blocks between neighbouring slot centers on X and Z; ownerAt also uses half of it as
     * the radius a slot claims.
     */
    private static final int SLOT_SPACING = 1024;

    /**
     * Slot indexes here stay unique, because slot only hands out values not already present.
     */
    private final Map<UUID, Integer> slotByOwner = new HashMap<>();
    /**
     * Keyed by the captured root UUID, so a root has at most one record at a time.
     */
    private final Map<UUID, CaptureRecord> captures = new HashMap<>();

    private MegumiShadowWorldData() {
    }

    /**
     * Returns the shared instance from the saved-data storage of the level m_129783_ gives,
     * building it with load when data exists under DATA_NAME and with the empty constructor
     * otherwise.
     */
    static MegumiShadowWorldData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                MegumiShadowWorldData::load,
                MegumiShadowWorldData::new,
                DATA_NAME
        );
    }

    private static MegumiShadowWorldData load(CompoundTag tag) {
        MegumiShadowWorldData data = new MegumiShadowWorldData();
        // Owner entries with no owner UUID are skipped rather than failing the whole load.
        ListTag ownerSlots = tag.m_128437_("owner_slots", 10);
        for (int i = 0; i < ownerSlots.size(); i++) {
            CompoundTag entry = ownerSlots.m_128728_(i);
            if (entry.m_128403_("owner")) {
                data.slotByOwner.put(entry.m_128342_("owner"), entry.m_128451_("slot"));
            }
        }
        ListTag capturesTag = tag.m_128437_("captures", 10);
        for (int i = 0; i < capturesTag.size(); i++) {
            CaptureRecord capture = CaptureRecord.load(capturesTag.m_128728_(i));
            if (capture != null) {
                // If two saved records share a root UUID, the later one replaces the earlier.
                data.captures.put(capture.rootId(), capture);
            }
        }
        return data;
    }

    int slot(UUID ownerId) {
        // An owner already present keeps its index and nothing is flagged; a new owner gets the
        // lowest free non-negative index, so with {0, 1, 3} in use it gets 2.
        Integer existing = slotByOwner.get(ownerId);
        if (existing != null) {
            return existing;
        }
        Set<Integer> used = new HashSet<>(slotByOwner.values());
        int slot = 0;
        while (used.contains(slot)) {
            slot++;
        }
        slotByOwner.put(ownerId, slot);
        m_77762_();
        return slot;
    }

    // Slots are laid out in a square spiral around the origin.
    Vec3 slotCenter(UUID ownerId) {
        int slot = slot(ownerId);
        if (slot == 0) {
            return new Vec3(0.5D, 128.0D, 0.5D);
        }
        // Ring r holds the indexes up to (2r+1)^2 - 1, so slots 1 to 8 fall in ring 1 and 9 to 24
        // in ring 2.
        int ring = (int) Math.ceil((Math.sqrt(slot + 1.0D) - 1.0D) / 2.0D);
        int edge = ring * 2;
        int maxValue = (edge + 1) * (edge + 1) - 1;
        // offset counts back from the ring's largest index, and each branch walks one side of edge
        // cells. Slot 1 gives ring 1, edge 2, maxValue 8 and offset 7, so it lands on the last
        // side at x = 1, z = 0, center (1024.5, 128, 0.5); slot 8 (offset 0) sits at x = 1, z =
        // -1.
        int offset = maxValue - slot;
        int x;
        int z;
        if (offset < edge) {
            x = ring - offset;
            z = -ring;
        } else if (offset < edge * 2) {
            x = -ring;
            z = -ring + (offset - edge);
        } else if (offset < edge * 3) {
            x = -ring + (offset - edge * 2);
            z = ring;
        } else {
            x = ring;
            z = ring - (offset - edge * 3);
        }
        return new Vec3(x * SLOT_SPACING + 0.5D, 128.0D, z * SLOT_SPACING + 0.5D);
    }

    @Nullable
    UUID ownerAt(Vec3 pos) {
        UUID closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (UUID ownerId : slotByOwner.keySet()) {
            Vec3 center = slotCenter(ownerId);
            double distance = (center.f_82479_ - pos.f_82479_) * (center.f_82479_ - pos.f_82479_)
                    + (center.f_82481_ - pos.f_82481_) * (center.f_82481_ - pos.f_82481_);
            if (distance < closestDistance && distance < SLOT_SPACING * SLOT_SPACING / 4.0D) {
                closest = ownerId;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Replaces any record already held for the root, which also drops a pending release it had.
     */
    void capture(UUID rootId, UUID ownerId, ResourceKey<Level> originDimension, Vec3 originPosition) {
        captures.put(rootId, new CaptureRecord(rootId, ownerId, originDimension, originPosition, null, null));
        m_77762_();
    }

    /**
     * An unknown root is ignored; otherwise the record is replaced by a copy that keeps the origin
     * fields and adds the release target.
     */
    void markPendingRelease(UUID rootId, ResourceKey<Level> releaseDimension, Vec3 releasePosition) {
        CaptureRecord capture = captures.get(rootId);
        if (capture == null) {
            return;
        }
        captures.put(rootId, new CaptureRecord(
                capture.rootId,
                capture.ownerId,
                capture.originDimension,
                capture.originPosition,
                releaseDimension,
                releasePosition
        ));
        m_77762_();
    }

    @Nullable
    CaptureRecord capture(UUID rootId) {
        return captures.get(rootId);
    }

    @Nullable
    CaptureRecord removeCapture(UUID rootId) {
        // Flags for saving only when a record was actually removed.
        CaptureRecord removed = captures.remove(rootId);
        if (removed != null) {
            m_77762_();
        }
        return removed;
    }

    /**
     * This and pendingReleases return unmodifiable lists built from the current values, so later
     * map changes do not show up in them.
     */
    List<CaptureRecord> capturesForOwner(UUID ownerId) {
        return captures.values().stream().filter(record -> record.ownerId().equals(ownerId)).toList();
    }

    List<CaptureRecord> pendingReleases() {
        return captures.values().stream().filter(CaptureRecord::hasPendingRelease).toList();
    }

    List<CaptureRecord> captures() {
        // A copy, so callers can iterate it while captures are added or removed.
        return List.copyOf(captures.values());
    }

    @Override
    @Nonnull
    public CompoundTag m_7176_(@Nonnull CompoundTag tag) {
        ListTag ownerSlots = new ListTag();
        slotByOwner.forEach((owner, slot) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("owner", owner);
            entry.m_128405_("slot", slot);
            ownerSlots.add(entry);
        });
        tag.m_128365_("owner_slots", ownerSlots);

        ListTag capturesTag = new ListTag();
        captures.values().forEach(capture -> capturesTag.add(capture.save()));
        tag.m_128365_("captures", capturesTag);
        return tag;
    }

    /**
     * Counts as a pending release only when both release fields are set; because records cannot
     * change, updates build a new instance.
     */
    record CaptureRecord(
            UUID rootId,
            UUID ownerId,
            ResourceKey<Level> originDimension,
            Vec3 originPosition,
            @Nullable ResourceKey<Level> releaseDimension,
            @Nullable Vec3 releasePosition
    ) {
        boolean hasPendingRelease() {
            return releaseDimension != null && releasePosition != null;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("root", rootId);
            tag.m_128362_("owner", ownerId);
            tag.m_128359_("origin_dimension", originDimension.m_135782_().toString());
            tag.m_128347_("origin_x", originPosition.f_82479_);
            tag.m_128347_("origin_y", originPosition.f_82480_);
            tag.m_128347_("origin_z", originPosition.f_82481_);
            // Release fields are written only as a complete set, so a record without them loads
            // back with no pending release.
            if (hasPendingRelease()) {
                tag.m_128359_("release_dimension", releaseDimension.m_135782_().toString());
                tag.m_128347_("release_x", releasePosition.f_82479_);
                tag.m_128347_("release_y", releasePosition.f_82480_);
                tag.m_128347_("release_z", releasePosition.f_82481_);
            }
            return tag;
        }

        @Nullable
        static CaptureRecord load(CompoundTag tag) {
            // A record missing either UUID, or whose origin dimension string does not parse, comes
            // back null, and the outer load skips it.
            if (!tag.m_128403_("root") || !tag.m_128403_("owner")) {
                return null;
            }
            ResourceLocation originDimension = ResourceLocation.m_135820_(tag.m_128461_("origin_dimension"));
            if (originDimension == null) {
                return null;
            }
            ResourceLocation releaseDimension = tag.m_128441_("release_dimension")
                    ? ResourceLocation.m_135820_(tag.m_128461_("release_dimension"))
                    : null;
            // Release coordinates are read only when the release dimension parsed, which keeps
            // both release fields set together or null together.
            Vec3 releasePosition = releaseDimension == null ? null : new Vec3(
                    tag.m_128459_("release_x"),
                    tag.m_128459_("release_y"),
                    tag.m_128459_("release_z")
            );
            return new CaptureRecord(
                    tag.m_128342_("root"),
                    tag.m_128342_("owner"),
                    ResourceKey.m_135785_(Registries.f_256858_, originDimension),
                    new Vec3(tag.m_128459_("origin_x"), tag.m_128459_("origin_y"), tag.m_128459_("origin_z")),
                    releaseDimension == null ? null : ResourceKey.m_135785_(Registries.f_256858_, releaseDimension),
                    releasePosition
            );
        }
    }
}
