/*
 * Tracks a player's snatched sources in two lists: stored entries, picked by a select id, and
 * active entries tied to a summon id. addOrUpdate, moveToActive and restoreActive move a source
 * between the lists by sourceId, so each operation finds it in whichever list holds it. Both lists
 * are written to and read back from a CompoundTag, and the read drops malformed records.
 */
package com.miravio.jja.feature.player.state.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class PlayerRozetsuSnatchState {
    /**
     * Select ids map to list positions starting here, so select id 8 is entries index 0 and 19 is
     * index 11.
     */
    public static final int FIRST_SELECT_ID = 8;
    /**
     * Cap on stored entries only; addOrUpdate evicts the oldest when it is reached, while
     * activeEntries has no cap here.
     */
    public static final int MAX_ENTRIES = 12;
    public static final String ORIGIN_SOURCE = "source";
    public static final String ORIGIN_ITEM = "item";

    /**
     * Insertion order is selection order; index i answers select id FIRST_SELECT_ID + i.
     */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Entries that have been moved out of selection and paired with a summon id.
     */
    private final List<ActiveEntry> activeEntries = new ArrayList<>();

    /**
     * Returns null outside the list, e.g. select id 7 gives index -1, and 20 with 12 entries gives
     * index 12.
     */
    @Nullable
    public Entry getEntryForSelect(int selectId) {
        int index = selectId - FIRST_SELECT_ID;
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public List<Entry> entries() {
        return List.copyOf(entries);
    }

    public List<ActiveEntry> activeEntries() {
        return List.copyOf(activeEntries);
    }

    /**
     * A sourceId already stored or active is replaced in place, keeping its position or summon id;
     * only a new sourceId is appended.
     */
    public void addOrUpdate(Entry entry) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).sourceId.equals(entry.sourceId)) {
                entries.set(i, entry);
                return;
            }
        }
        for (int i = 0; i < activeEntries.size(); i++) {
            if (activeEntries.get(i).sourceId.equals(entry.sourceId)) {
                // Keeps the existing summon id, so updating the data of an active source does not
                // detach it from its summon.
                activeEntries.set(i, ActiveEntry.fromEntry(entry, activeEntries.get(i).summonId));
                return;
            }
        }
        // With 12 entries the first one is dropped, so every remaining entry's select id moves
        // down by one.
        if (entries.size() >= MAX_ENTRIES) {
            entries.remove(0);
        }
        entries.add(entry);
    }

    public boolean removeBySource(UUID sourceId) {
        boolean removed = entries.removeIf((entry) -> entry.sourceId.equals(sourceId));
        // The non-short-circuit | makes both lists get purged even when the first removal already
        // succeeded.
        return removed | activeEntries.removeIf((entry) -> entry.sourceId.equals(sourceId));
    }

    /**
     * Returns null when the source is not in entries, including when it is only active already.
     */
    @Nullable
    public Entry moveToActive(UUID sourceId, UUID summonId) {
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            if (entry.sourceId.equals(sourceId)) {
                entries.remove(i);
                // Drops any earlier active record for the same source so it ends up active just
                // once.
                activeEntries.removeIf((active) -> active.sourceId.equals(sourceId));
                activeEntries.add(ActiveEntry.fromEntry(entry, summonId));
                return entry;
            }
        }
        return null;
    }

    /**
     * Removing from activeEntries before calling addOrUpdate matters: otherwise addOrUpdate would
     * find the active copy and rewrite it instead of storing the entry. The restored entry goes to
     * the end of the list and can evict the oldest one.
     */
    public boolean restoreActive(UUID sourceId) {
        for (int i = 0; i < activeEntries.size(); i++) {
            ActiveEntry active = activeEntries.get(i);
            if (active.sourceId.equals(sourceId)) {
                activeEntries.remove(i);
                addOrUpdate(active.toEntry());
                return true;
            }
        }
        return false;
    }

    public boolean removeActive(UUID sourceId) {
        return activeEntries.removeIf((entry) -> entry.sourceId.equals(sourceId));
    }

    /**
     * Copies the elements rather than sharing the list objects, so later changes to one state's
     * lists don't show up in the other.
     */
    public void copyFrom(PlayerRozetsuSnatchState other) {
        this.entries.clear();
        this.entries.addAll(other.entries);
        this.activeEntries.clear();
        this.activeEntries.addAll(other.activeEntries);
    }

    public void writeTo(CompoundTag nbt) {
        ListTag list = new ListTag();
        for (Entry entry : entries) {
            CompoundTag tag = new CompoundTag();
            entry.writeTo(tag);
            list.add(tag);
        }
        nbt.m_128365_("jjaRozetsuSnatchEntries", list);

        ListTag activeList = new ListTag();
        for (ActiveEntry entry : activeEntries) {
            CompoundTag tag = new CompoundTag();
            entry.writeTo(tag);
            activeList.add(tag);
        }
        nbt.m_128365_("jjaRozetsuActiveSnatchEntries", activeList);
    }

    /**
     * Both lists are cleared first, so a tag without these keys leaves the state empty rather than
     * keeping old data.
     */
    public void readFrom(CompoundTag nbt) {
        entries.clear();
        activeEntries.clear();
        // 10 = compound tag type
        ListTag list = nbt.m_128437_("jjaRozetsuSnatchEntries", 10);
        for (int i = 0; i < list.size(); i++) {
            // Records that readFrom rejects are skipped, so the read count can be smaller than the
            // stored count.
            Entry entry = Entry.readFrom(list.m_128728_(i));
            if (entry != null) {
                entries.add(entry);
            }
        }
        ListTag activeList = nbt.m_128437_("jjaRozetsuActiveSnatchEntries", 10);
        for (int i = 0; i < activeList.size(); i++) {
            ActiveEntry entry = ActiveEntry.readFrom(activeList.m_128728_(i));
            if (entry != null) {
                activeEntries.add(entry);
            }
        }
    }

    public void reset() {
        entries.clear();
        activeEntries.clear();
    }

    /**
     * Any value other than the item origin, null included, becomes the source origin.
     */
    private static String normalizeOrigin(String origin) {
        return ORIGIN_ITEM.equals(origin) ? ORIGIN_ITEM : ORIGIN_SOURCE;
    }

    /**
     * One stored snatch; equality is by all fields, but the state matches entries by sourceId
     * alone.
     */
    public record Entry(UUID sourceId, String sourceName, String sourceEntityTypeId, int curseTechniqueId,
                        int profileSkillId, String origin) {
        private static final String KEY_SOURCE_ID = "sourceId";
        private static final String KEY_SOURCE_NAME = "sourceName";
        private static final String KEY_SOURCE_ENTITY_TYPE_ID = "sourceEntityTypeId";
        private static final String KEY_CURSE_TECHNIQUE_ID = "curseTechniqueId";
        private static final String KEY_PROFILE_SKILL_ID = "profileSkillId";
        private static final String KEY_ORIGIN = "origin";

        /**
         * Every construction path, including the shorter constructors and the NBT read, passes
         * through this normalization.
         */
        public Entry {
            origin = normalizeOrigin(origin);
        }

        /**
         * Defaults to profile skill 0 and the source origin.
         */
        public Entry(UUID sourceId, String sourceName, String sourceEntityTypeId, int curseTechniqueId) {
            this(sourceId, sourceName, sourceEntityTypeId, curseTechniqueId, 0, ORIGIN_SOURCE);
        }

        public Entry(UUID sourceId, String sourceName, String sourceEntityTypeId, int curseTechniqueId,
                     int profileSkillId) {
            this(sourceId, sourceName, sourceEntityTypeId, curseTechniqueId, profileSkillId, ORIGIN_SOURCE);
        }

        private void writeTo(CompoundTag nbt) {
            nbt.m_128362_(KEY_SOURCE_ID, sourceId);
            nbt.m_128359_(KEY_SOURCE_NAME, sourceName);
            nbt.m_128359_(KEY_SOURCE_ENTITY_TYPE_ID, sourceEntityTypeId);
            nbt.m_128405_(KEY_CURSE_TECHNIQUE_ID, curseTechniqueId);
            nbt.m_128405_(KEY_PROFILE_SKILL_ID, profileSkillId);
            nbt.m_128359_(KEY_ORIGIN, origin);
        }

        /**
         * Returns null without a source id or with curse technique id 0, so such records never
         * re-enter the state.
         */
        @Nullable
        private static Entry readFrom(CompoundTag nbt) {
            if (!nbt.m_128403_(KEY_SOURCE_ID)) {
                return null;
            }
            int curseTechniqueId = nbt.m_128451_(KEY_CURSE_TECHNIQUE_ID);
            if (curseTechniqueId == 0) {
                return null;
            }
            return new Entry(nbt.m_128342_(KEY_SOURCE_ID),
                    nbt.m_128461_(KEY_SOURCE_NAME),
                    nbt.m_128461_(KEY_SOURCE_ENTITY_TYPE_ID),
                    curseTechniqueId,
                    nbt.m_128451_(KEY_PROFILE_SKILL_ID),
                    normalizeOrigin(nbt.m_128461_(KEY_ORIGIN)));
        }
    }

    /**
     * Same data as Entry plus the summon id it is bound to.
     */
    public record ActiveEntry(UUID sourceId, String sourceName, String sourceEntityTypeId, int curseTechniqueId,
                              int profileSkillId, UUID summonId, String origin) {
        private static final String KEY_SOURCE_ID = "sourceId";
        private static final String KEY_SOURCE_NAME = "sourceName";
        private static final String KEY_SOURCE_ENTITY_TYPE_ID = "sourceEntityTypeId";
        private static final String KEY_CURSE_TECHNIQUE_ID = "curseTechniqueId";
        private static final String KEY_PROFILE_SKILL_ID = "profileSkillId";
        private static final String KEY_SUMMON_ID = "summonId";
        private static final String KEY_ORIGIN = "origin";

        public ActiveEntry {
            origin = normalizeOrigin(origin);
        }

        /**
         * Carries every Entry field over and attaches the given summon id.
         */
        private static ActiveEntry fromEntry(Entry entry, UUID summonId) {
            return new ActiveEntry(entry.sourceId(), entry.sourceName(), entry.sourceEntityTypeId(),
                    entry.curseTechniqueId(), entry.profileSkillId(), summonId, entry.origin());
        }

        /**
         * Drops the summon id; used when an active source returns to selection.
         */
        private Entry toEntry() {
            return new Entry(sourceId, sourceName, sourceEntityTypeId, curseTechniqueId, profileSkillId, origin);
        }

        private void writeTo(CompoundTag nbt) {
            nbt.m_128362_(KEY_SOURCE_ID, sourceId);
            nbt.m_128359_(KEY_SOURCE_NAME, sourceName);
            nbt.m_128359_(KEY_SOURCE_ENTITY_TYPE_ID, sourceEntityTypeId);
            nbt.m_128405_(KEY_CURSE_TECHNIQUE_ID, curseTechniqueId);
            nbt.m_128405_(KEY_PROFILE_SKILL_ID, profileSkillId);
            nbt.m_128362_(KEY_SUMMON_ID, summonId);
            nbt.m_128359_(KEY_ORIGIN, origin);
        }

        /**
         * Both ids are required here, unlike Entry.readFrom, since an active record without a
         * summon id is rejected.
         */
        @Nullable
        private static ActiveEntry readFrom(CompoundTag nbt) {
            if (!nbt.m_128403_(KEY_SOURCE_ID) || !nbt.m_128403_(KEY_SUMMON_ID)) {
                return null;
            }
            int curseTechniqueId = nbt.m_128451_(KEY_CURSE_TECHNIQUE_ID);
            if (curseTechniqueId == 0) {
                return null;
            }
            return new ActiveEntry(nbt.m_128342_(KEY_SOURCE_ID),
                    nbt.m_128461_(KEY_SOURCE_NAME),
                    nbt.m_128461_(KEY_SOURCE_ENTITY_TYPE_ID),
                    curseTechniqueId,
                    nbt.m_128451_(KEY_PROFILE_SKILL_ID),
                    nbt.m_128342_(KEY_SUMMON_ID),
                    normalizeOrigin(nbt.m_128461_(KEY_ORIGIN)));
        }
    }
}
