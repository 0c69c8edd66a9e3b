/*
 * Holds one player's snatched-technique records in two ordered lists: stored entries, picked by
 * select id, and active entries, each bound to a summon UUID. Entries move from stored to active
 * through moveToActive and back through restoreActive. addOrUpdate and moveToActive keep a source
 * UUID from being duplicated across the two lists. State is saved and loaded as NBT lists of
 * compound tags and copied wholesale between instances.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu.state;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

public final class RozetsuPlayerState {
	/**
	 * Select ids start at 8: id 8 picks stored index 0, and id 19 picks index 11, the twelfth and
	 * last slot.
	 */
	public static final int FIRST_SELECT_ID = 8;
	/**
	 * Caps stored entries only; active entries have no limit.
	 */
	public static final int MAX_ENTRIES = 12;
	public static final String ORIGIN_SOURCE = "source";
	public static final String ORIGIN_ITEM = "item";
	private final List<Entry> entries = new ArrayList<>();
	private final List<ActiveEntry> activeEntries = new ArrayList<>();

	@Nullable
	public Entry getEntryForSelect(int selectId) {
		// Ids below FIRST_SELECT_ID or past the list end give null; for example, selectId 10 with
		// 2 entries gives index 2 and null.
		int index = selectId - FIRST_SELECT_ID;
		return index >= 0 && index < entries.size() ? entries.get(index) : null;
	}

	public List<Entry> entries() {
		// Returns an immutable snapshot, so callers such as refreshWeakness can iterate while
		// removing through the repository.
		return List.copyOf(entries);
	}

	public List<ActiveEntry> activeEntries() {
		return List.copyOf(activeEntries);
	}

	/**
	 * A stored match is replaced at its position, and an active match is refreshed in place but
	 * keeps its summon UUID. A new source evicts the oldest stored entry (index 0) once 12 are
	 * held.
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
				activeEntries.set(i, ActiveEntry.fromEntry(entry, activeEntries.get(i).summonId));
				return;
			}
		}
		if (entries.size() >= MAX_ENTRIES) {
			entries.remove(0);
		}
		entries.add(entry);
	}

	public boolean removeBySource(UUID sourceId) {
		// Clears the source from both lists and reports true if either list changed.
		boolean changed = entries.removeIf(entry -> entry.sourceId.equals(sourceId));
		changed |= activeEntries.removeIf(entry -> entry.sourceId.equals(sourceId));
		return changed;
	}

	@Nullable
	public Entry moveToActive(UUID sourceId, UUID summonId) {
		for (int i = 0; i < entries.size(); i++) {
			Entry entry = entries.get(i);
			if (entry.sourceId.equals(sourceId)) {
				entries.remove(i);
				activeEntries.removeIf(active -> active.sourceId.equals(sourceId));
				activeEntries.add(ActiveEntry.fromEntry(entry, summonId));
				return entry;
			}
		}
		return null;
	}

	public boolean restoreActive(UUID sourceId) {
		for (int i = 0; i < activeEntries.size(); i++) {
			ActiveEntry active = activeEntries.get(i);
			if (active.sourceId.equals(sourceId)) {
				// The active record is removed first so that addOrUpdate appends it as stored
				// rather than refreshing it in place; the append can evict the oldest stored entry
				// when 12 are held.
				activeEntries.remove(i);
				addOrUpdate(active.toEntry());
				return true;
			}
		}
		return false;
	}

	public boolean removeActive(UUID sourceId) {
		// Drops only the active record, so the technique is lost instead of stored.
		return activeEntries.removeIf(entry -> entry.sourceId.equals(sourceId));
	}

	public void copyFrom(RozetsuPlayerState other) {
		// Copies the other state's records into this state's own lists, so the two states share no
		// list afterwards.
		this.entries.clear();
		this.entries.addAll(other.entries);
		this.activeEntries.clear();
		this.activeEntries.addAll(other.activeEntries);
	}

	public void writeTo(CompoundTag nbt) {
		ListTag entryTags = new ListTag();
		for (Entry entry : entries) {
			CompoundTag entryTag = new CompoundTag();
			entry.writeTo(entryTag);
			entryTags.add(entryTag);
		}
		nbt.m_128365_("stored_entries", entryTags);
		ListTag activeTags = new ListTag();
		for (ActiveEntry entry : activeEntries) {
			CompoundTag entryTag = new CompoundTag();
			entry.writeTo(entryTag);
			activeTags.add(entryTag);
		}
		nbt.m_128365_("active_entries", activeTags);
	}

	public void readFrom(CompoundTag nbt) {
		entries.clear();
		activeEntries.clear();
		// 10 is the compound tag type id
		ListTag entryTags = nbt.m_128437_("stored_entries", 10);
		for (int i = 0; i < entryTags.size(); i++) {
			// Records that fail to parse are skipped, while a bad name JSON throws out of readFrom
			// after both lists were already cleared.
			Entry entry = Entry.readFrom(entryTags.m_128728_(i));
			if (entry != null) {
				entries.add(entry);
			}
		}
		ListTag activeTags = nbt.m_128437_("active_entries", 10);
		for (int i = 0; i < activeTags.size(); i++) {
			ActiveEntry entry = ActiveEntry.readFrom(activeTags.m_128728_(i));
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
	 * A stored technique record; origin is coerced by normalizeOrigin in the compact constructor.
	 */
	public record Entry(UUID sourceId, Component sourceName, String sourceEntityTypeId, int curseTechniqueId,
			int profileSkillId, String origin) {
		/**
		 * The shorter constructors default profileSkillId to 0 and origin to ORIGIN_SOURCE.
		 */
		public Entry(UUID sourceId, Component sourceName, String sourceEntityTypeId, int curseTechniqueId) {
			this(sourceId, sourceName, sourceEntityTypeId, curseTechniqueId, 0, ORIGIN_SOURCE);
		}

		public Entry(UUID sourceId, Component sourceName, String sourceEntityTypeId, int curseTechniqueId,
				int profileSkillId) {
			this(sourceId, sourceName, sourceEntityTypeId, curseTechniqueId, profileSkillId, ORIGIN_SOURCE);
		}

		public Entry {
			origin = normalizeOrigin(origin);
		}

		private static final String KEY_SOURCE_ID = "source_id";
		private static final String KEY_SOURCE_NAME = "source_name";
		private static final String KEY_SOURCE_ENTITY_TYPE_ID = "source_entity_type";
		private static final String KEY_CURSE_TECHNIQUE_ID = "technique_id";
		private static final String KEY_PROFILE_SKILL_ID = "profile_skill_id";
		private static final String KEY_ORIGIN = "origin";

		private void writeTo(CompoundTag nbt) {
			nbt.m_128362_(KEY_SOURCE_ID, sourceId);
			nbt.m_128359_(KEY_SOURCE_NAME, Component.Serializer.m_130703_(sourceName));
			nbt.m_128359_(KEY_SOURCE_ENTITY_TYPE_ID, sourceEntityTypeId);
			nbt.m_128405_(KEY_CURSE_TECHNIQUE_ID, curseTechniqueId);
			nbt.m_128405_(KEY_PROFILE_SKILL_ID, profileSkillId);
			nbt.m_128359_(KEY_ORIGIN, origin);
		}

		@Nullable
		private static Entry readFrom(CompoundTag nbt) {
			// A record needs a source UUID and a non-zero technique id; anything else returns
			// null.
			if (!nbt.m_128403_(KEY_SOURCE_ID)) {
				return null;
			}
			int techniqueId = nbt.m_128451_(KEY_CURSE_TECHNIQUE_ID);
			if (techniqueId == 0) {
				return null;
			}
			return new Entry(
					nbt.m_128342_(KEY_SOURCE_ID),
					deserializeComponent(nbt.m_128461_(KEY_SOURCE_NAME)),
					nbt.m_128461_(KEY_SOURCE_ENTITY_TYPE_ID),
					techniqueId,
					nbt.m_128451_(KEY_PROFILE_SKILL_ID),
					normalizeOrigin(nbt.m_128461_(KEY_ORIGIN)));
		}
	}

	/**
	 * Same fields as Entry, plus the UUID of the summon currently holding the technique.
	 */
	public record ActiveEntry(UUID sourceId, Component sourceName, String sourceEntityTypeId, int curseTechniqueId,
			int profileSkillId, UUID summonId, String origin) {
		public ActiveEntry {
			origin = normalizeOrigin(origin);
		}

		private static final String KEY_SOURCE_ID = "source_id";
		private static final String KEY_SOURCE_NAME = "source_name";
		private static final String KEY_SOURCE_ENTITY_TYPE_ID = "source_entity_type";
		private static final String KEY_CURSE_TECHNIQUE_ID = "technique_id";
		private static final String KEY_PROFILE_SKILL_ID = "profile_skill_id";
		private static final String KEY_SUMMON_ID = "summon_id";
		private static final String KEY_ORIGIN = "origin";

		private static ActiveEntry fromEntry(Entry entry, UUID summonId) {
			return new ActiveEntry(entry.sourceId(), entry.sourceName(), entry.sourceEntityTypeId(),
					entry.curseTechniqueId(), entry.profileSkillId(), summonId, entry.origin());
		}

		private Entry toEntry() {
			return new Entry(sourceId, sourceName, sourceEntityTypeId, curseTechniqueId, profileSkillId, origin);
		}

		private void writeTo(CompoundTag nbt) {
			nbt.m_128362_(KEY_SOURCE_ID, sourceId);
			nbt.m_128359_(KEY_SOURCE_NAME, Component.Serializer.m_130703_(sourceName));
			nbt.m_128359_(KEY_SOURCE_ENTITY_TYPE_ID, sourceEntityTypeId);
			nbt.m_128405_(KEY_CURSE_TECHNIQUE_ID, curseTechniqueId);
			nbt.m_128405_(KEY_PROFILE_SKILL_ID, profileSkillId);
			nbt.m_128362_(KEY_SUMMON_ID, summonId);
			nbt.m_128359_(KEY_ORIGIN, origin);
		}

		@Nullable
		private static ActiveEntry readFrom(CompoundTag nbt) {
			// Also requires a summon UUID, which a stored Entry does not carry.
			if (!nbt.m_128403_(KEY_SOURCE_ID) || !nbt.m_128403_(KEY_SUMMON_ID)) {
				return null;
			}
			int techniqueId = nbt.m_128451_(KEY_CURSE_TECHNIQUE_ID);
			if (techniqueId == 0) {
				return null;
			}
			return new ActiveEntry(
					nbt.m_128342_(KEY_SOURCE_ID),
					deserializeComponent(nbt.m_128461_(KEY_SOURCE_NAME)),
					nbt.m_128461_(KEY_SOURCE_ENTITY_TYPE_ID),
					techniqueId,
					nbt.m_128451_(KEY_PROFILE_SKILL_ID),
					nbt.m_128342_(KEY_SUMMON_ID),
					normalizeOrigin(nbt.m_128461_(KEY_ORIGIN)));
		}
	}

	/**
	 * Any origin other than exactly ORIGIN_ITEM, null included, becomes ORIGIN_SOURCE.
	 */
	private static String normalizeOrigin(String origin) {
		return ORIGIN_ITEM.equals(origin) ? ORIGIN_ITEM : ORIGIN_SOURCE;
	}

	private static Component deserializeComponent(String json) {
		// A null parse result becomes an exception rather than a record with no name.
		Component component = Component.Serializer.m_130701_(json);
		if (component == null) {
			throw new IllegalStateException("Invalid Rozetsu source Component JSON");
		}
		return component;
	}
}
