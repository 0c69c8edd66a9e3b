/*
 * Holds one player's Kenjaku state and saves it to and loads it from NBT: an optional taken body,
 * up to two extra curse techniques, which deck of techniques is active, a slot value and a
 * takeover flag. Deck 0 is the base deck, deck 1 picks the body's technique, and decks 2 and 3
 * pick the extra slots. Every path that sets a deck other than 0 runs it through
 * normalizeDeckIndex, which falls back to 0 when nothing stands behind the chosen deck. That check
 * reads the body and the slot list, so code that replaces them does so before it re-normalizes the
 * deck. The two nested records are immutable values that each write and read their own tag.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku.state;

import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyHealthAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

public final class KenjakuPlayerState {
    public static final int BASE_DECK_INDEX = 0;
    public static final int BODY_DECK_INDEX = 1;
    public static final int FIRST_EXTRA_DECK_INDEX = 2;
    /**
     * Caps the extra list, so the only valid extra decks are 2 and 3.
     */
    public static final int MAX_EXTRA_TECHNIQUE_SLOTS = 2;
    public static final int KENJAKU_SLOT_NONE = -1;
    /**
     * Slot values reuse the deck constants, so primary equals 0 and secondary equals 1;
     * normalizeKenjakuSlot turns any other value into KENJAKU_SLOT_NONE.
     */
    public static final int KENJAKU_SLOT_PRIMARY = BASE_DECK_INDEX;
    public static final int KENJAKU_SLOT_SECONDARY = BODY_DECK_INDEX;

    /**
     * Null when no body is held; deck 1 can only be active while this is set.
     */
    @Nullable
    private BodyEntry currentBody;
    private final List<ExtraTechniqueEntry> extraTechniqueSlots = new ArrayList<>();
    /**
     * Kept within what normalizeDeckIndex allows whenever a nonzero deck is set.
     */
    private int activeDeckIndex = BASE_DECK_INDEX;
    private int kenjakuSlot = KENJAKU_SLOT_NONE;
    private boolean bodyTakeoverActive;

    public boolean hasCurrentBody() {
        return this.currentBody != null;
    }

    @Nullable
    public BodyEntry getCurrentBody() {
        return this.currentBody;
    }

    /**
     * The body is stored before the deck switch so that normalization accepts deck 1; passing null
     * leaves no body, and the deck falls back to 0.
     */
    public void setCurrentBody(BodyEntry body) {
        this.currentBody = body;
        this.setActiveDeckIndex(BODY_DECK_INDEX);
    }

    public void clearCurrentBody() {
        this.currentBody = null;
        // Only the body deck depends on the body, so an active extra deck survives clearing it.
        if (this.activeDeckIndex == BODY_DECK_INDEX) {
            this.activeDeckIndex = BASE_DECK_INDEX;
        }
    }

    public int getActiveDeckIndex() {
        return this.activeDeckIndex;
    }

    public void setActiveDeckIndex(int activeDeckIndex) {
        this.activeDeckIndex = normalizeDeckIndex(activeDeckIndex);
    }

    /**
     * Only resets the deck choice; the body and the extra techniques stay stored.
     */
    public void clearVirtualTechnique() {
        this.activeDeckIndex = BASE_DECK_INDEX;
    }

    public boolean isVirtualTechniqueActive() {
        // False on the base deck, and also when the chosen deck resolves to no usable id, because
        // the 0 fallback then comes back.
        return this.activeDeckIndex != BASE_DECK_INDEX && this.getActiveTechniqueId(0) != 0;
    }

    public int getKenjakuSlot() {
        return this.kenjakuSlot;
    }

    public void setKenjakuSlot(int kenjakuSlot) {
        this.kenjakuSlot = normalizeKenjakuSlot(kenjakuSlot);
    }

    public boolean hasKenjakuSlot() {
        return this.kenjakuSlot != KENJAKU_SLOT_NONE;
    }

    /**
     * True when any field differs from what reset() leaves behind.
     */
    public boolean hasLifecycleState() {
        return this.currentBody != null
                || !this.extraTechniqueSlots.isEmpty()
                || this.activeDeckIndex != BASE_DECK_INDEX
                || this.kenjakuSlot != KENJAKU_SLOT_NONE
                || this.bodyTakeoverActive;
    }

    public boolean isBodyTakeoverActive() {
        return this.bodyTakeoverActive;
    }

    public void setBodyTakeoverActive(boolean bodyTakeoverActive) {
        this.bodyTakeoverActive = bodyTakeoverActive;
    }

    public int getActiveTechniqueId(int fallback) {
        // Deck 1 yields the body's technique unless there is no body or its id is 0; in both cases
        // the caller's fallback is returned.
        if (this.activeDeckIndex == BODY_DECK_INDEX) {
            return this.currentBody != null && this.currentBody.curseTechniqueId() != 0
                    ? this.currentBody.curseTechniqueId()
                    : fallback;
        }
        // Decks 2 and up map to list positions: deck 2 gives slot 0 and deck 3 gives slot 1, while
        // the base deck gives -2, so it and any index past the list return the fallback.
        int extraIndex = this.activeDeckIndex - FIRST_EXTRA_DECK_INDEX;
        return extraIndex >= 0 && extraIndex < this.extraTechniqueSlots.size()
                ? this.extraTechniqueSlots.get(extraIndex).curseTechniqueId()
                : fallback;
    }

    public List<ExtraTechniqueEntry> extraTechniqueSlots() {
        // Returns an unmodifiable snapshot, so callers can't change the slots through it.
        return List.copyOf(this.extraTechniqueSlots);
    }

    /**
     * Requires a non-null entry; an id of 0 or a full list is refused with false, and duplicates
     * are not checked.
     */
    public boolean addExtraTechnique(ExtraTechniqueEntry entry) {
        if (entry.curseTechniqueId() == 0 || this.extraTechniqueSlots.size() >= MAX_EXTRA_TECHNIQUE_SLOTS) {
            return false;
        }
        this.extraTechniqueSlots.add(entry);
        return true;
    }

    /**
     * Builds the new list by skipping nulls and zero ids and keeping at most the first two valid
     * entries, e.g. [null, id 5, id 0, id 7, id 9] becomes [5, 7].
     */
    public boolean replaceExtraTechniques(List<ExtraTechniqueEntry> entries) {
        int previousActiveDeckIndex = this.activeDeckIndex;
        List<ExtraTechniqueEntry> normalizedEntries = new ArrayList<>();
        if (entries != null) {
            for (ExtraTechniqueEntry entry : entries) {
                if (entry != null
                        && entry.curseTechniqueId() != 0
                        && normalizedEntries.size() < MAX_EXTRA_TECHNIQUE_SLOTS) {
                    normalizedEntries.add(entry);
                }
            }
        }
        // An unchanged list returns false and leaves the deck alone, so callers can use the result
        // to tell whether anything changed.
        if (this.extraTechniqueSlots.equals(normalizedEntries)) {
            return false;
        }
        this.extraTechniqueSlots.clear();
        this.extraTechniqueSlots.addAll(normalizedEntries);
        // The old deck is checked again against the new list: deck 3 with only one new entry drops
        // to 0.
        this.activeDeckIndex = this.normalizeDeckIndex(previousActiveDeckIndex);
        return true;
    }

    public void clearExtraTechniques() {
        this.extraTechniqueSlots.clear();
        // All extra decks are 2 or higher, so only those need resetting; the body deck is kept.
        if (this.activeDeckIndex >= FIRST_EXTRA_DECK_INDEX) {
            this.activeDeckIndex = BASE_DECK_INDEX;
        }
    }

    public void copyFrom(KenjakuPlayerState other) {
        this.currentBody = other.currentBody;
        this.extraTechniqueSlots.clear();
        this.extraTechniqueSlots.addAll(other.extraTechniqueSlots);
        // The body and slots are copied first because normalizeDeckIndex reads this object's own
        // fields, not those of other.
        this.activeDeckIndex = this.normalizeDeckIndex(other.activeDeckIndex);
        this.kenjakuSlot = normalizeKenjakuSlot(other.kenjakuSlot);
        this.bodyTakeoverActive = other.bodyTakeoverActive;
    }

    public void writeTo(CompoundTag nbt) {
        // The body tag is written only when a body exists.
        if (this.currentBody == null) {
            nbt.m_128473_("current_body");
        } else {
            CompoundTag bodyTag = new CompoundTag();
            this.currentBody.writeTo(bodyTag);
            nbt.m_128365_("current_body", bodyTag);
        }
        // Deck and slot are written as they are; readFrom normalizes both again on load.
        nbt.m_128405_("active_deck", this.activeDeckIndex);
        ListTag extras = new ListTag();
        for (ExtraTechniqueEntry entry : this.extraTechniqueSlots) {
            CompoundTag entryTag = new CompoundTag();
            entry.writeTo(entryTag);
            extras.add(entryTag);
        }
        // The extras list is written even when it is empty.
        nbt.m_128365_("extra_techniques", extras);
        nbt.m_128405_("slot", this.kenjakuSlot);
        nbt.m_128379_("body_takeover_active", this.bodyTakeoverActive);
    }

    public void readFrom(CompoundTag nbt) {
        // Both are cleared first so that fields absent from the tag leave no stale data behind.
        this.currentBody = null;
        this.extraTechniqueSlots.clear();
        if (nbt.m_128425_("current_body", 10)) {
            // A body whose display name is not valid component JSON throws here, which ends the
            // whole load.
            this.currentBody = BodyEntry.readFrom(nbt.m_128469_("current_body"));
        }
        ListTag extras = nbt.m_128437_("extra_techniques", 10);
        // Stops once two entries are kept; entries read back with id 0 come back null and are
        // skipped without using up a slot.
        for (int index = 0; index < extras.size() && this.extraTechniqueSlots.size() < MAX_EXTRA_TECHNIQUE_SLOTS; index++) {
            ExtraTechniqueEntry entry = ExtraTechniqueEntry.readFrom(extras.m_128728_(index));
            if (entry != null) {
                this.extraTechniqueSlots.add(entry);
            }
        }
        // Normalized after the body and extras are loaded, so a saved deck 3 with only one
        // surviving extra loads as 0.
        this.activeDeckIndex = this.normalizeDeckIndex(nbt.m_128451_("active_deck"));
        // An unknown stored slot, e.g. 5, loads as KENJAKU_SLOT_NONE.
        this.kenjakuSlot = normalizeKenjakuSlot(nbt.m_128451_("slot"));
        this.bodyTakeoverActive = nbt.m_128471_("body_takeover_active");
    }

    public void reset() {
        this.currentBody = null;
        this.extraTechniqueSlots.clear();
        this.activeDeckIndex = BASE_DECK_INDEX;
        this.kenjakuSlot = KENJAKU_SLOT_NONE;
        this.bodyTakeoverActive = false;
    }

    public void resetForDeath() {
        // reset() sets the slot to none, so it has to be saved first and put back afterwards.
        int retainedKenjakuSlot = this.kenjakuSlot;
        this.reset();
        // Everything is cleared on death except the Kenjaku slot.
        this.kenjakuSlot = retainedKenjakuSlot;
    }

    /**
     * Accepts deck 1 only with a body, and extra decks only up to the number of extras; anything
     * else, negatives included, returns 0. With one extra and no body, 1 gives 0, 2 gives 2 and 3
     * gives 0.
     */
    private int normalizeDeckIndex(int deckIndex) {
        if (deckIndex == BODY_DECK_INDEX && this.currentBody != null) {
            return BODY_DECK_INDEX;
        }
        int extraIndex = deckIndex - FIRST_EXTRA_DECK_INDEX;
        return extraIndex >= 0 && extraIndex < this.extraTechniqueSlots.size()
                ? deckIndex
                : BASE_DECK_INDEX;
    }

    private int normalizeKenjakuSlot(int slot) {
        return slot == KENJAKU_SLOT_PRIMARY || slot == KENJAKU_SLOT_SECONDARY ? slot : KENJAKU_SLOT_NONE;
    }

    /**
     * One extra technique: its id, where it came from, a retained flag and an acquisition order
     * value, stored as given.
     */
    public record ExtraTechniqueEntry(
            int curseTechniqueId,
            Component sourceName,
            String sourceEntityTypeId,
            boolean retained,
            long acquiredOrder) {
        private static final String KEY_CURSE_TECHNIQUE_ID = "technique_id";
        private static final String KEY_SOURCE_NAME = "source_name";
        private static final String KEY_SOURCE_ENTITY_TYPE_ID = "source_entity_type";
        private static final String KEY_RETAINED = "retained";
        private static final String KEY_ACQUIRED_ORDER = "acquired_order";

        /**
         * A null name or source type is swapped for an empty value, so these fields are never
         * null.
         */
        public ExtraTechniqueEntry {
            sourceName = Objects.requireNonNullElse(sourceName, Component.m_237119_());
            sourceEntityTypeId = Objects.requireNonNullElse(sourceEntityTypeId, "");
        }

        /**
         * Short form with no source type, not retained and order 0.
         */
        public ExtraTechniqueEntry(int curseTechniqueId, Component sourceName) {
            this(curseTechniqueId, sourceName, "", false, 0L);
        }

        /**
         * Records are immutable, so these helpers return a changed copy.
         */
        public ExtraTechniqueEntry withRetained(boolean retained) {
            return new ExtraTechniqueEntry(
                    this.curseTechniqueId,
                    this.sourceName,
                    this.sourceEntityTypeId,
                    retained,
                    this.acquiredOrder);
        }

        public ExtraTechniqueEntry withSource(Component sourceName, String sourceEntityTypeId, long acquiredOrder) {
            return new ExtraTechniqueEntry(
                    this.curseTechniqueId,
                    sourceName,
                    sourceEntityTypeId,
                    this.retained,
                    acquiredOrder);
        }

        /**
         * The name is stored as component JSON, which deserializeComponent parses back on load.
         */
        private void writeTo(CompoundTag nbt) {
            nbt.m_128405_(KEY_CURSE_TECHNIQUE_ID, this.curseTechniqueId);
            nbt.m_128359_(KEY_SOURCE_NAME, Component.Serializer.m_130703_(this.sourceName));
            nbt.m_128359_(KEY_SOURCE_ENTITY_TYPE_ID, this.sourceEntityTypeId);
            nbt.m_128379_(KEY_RETAINED, this.retained);
            nbt.m_128356_(KEY_ACQUIRED_ORDER, this.acquiredOrder);
        }

        @Nullable
        private static ExtraTechniqueEntry readFrom(CompoundTag nbt) {
            int curseTechniqueId = nbt.m_128451_(KEY_CURSE_TECHNIQUE_ID);
            // An id of 0 marks an unusable entry; returning null lets the outer readFrom drop it.
            if (curseTechniqueId == 0) {
                return null;
            }
            return new ExtraTechniqueEntry(
                    curseTechniqueId,
                    deserializeComponent(nbt.m_128461_(KEY_SOURCE_NAME), "technique source name"),
                    nbt.m_128461_(KEY_SOURCE_ENTITY_TYPE_ID),
                    nbt.m_128471_(KEY_RETAINED),
                    nbt.m_128454_(KEY_ACQUIRED_ORDER));
        }
    }

    /**
     * Snapshot of the taken body: type id, name, technique id, level, appearance strings and role
     * flags.
     */
    public record BodyEntry(
            String entityTypeId,
            Component displayName,
            int curseTechniqueId,
            int playerLevel,
            String textureName,
            String textureResource,
            String modelKind,
            boolean jujutsuSorcerer,
            boolean curseUser,
            boolean cursedSpirit,
            boolean sixEyes,
            boolean twinnedBody) {
        /**
         * Entity type paths, without namespace, whose bodies default to curse users in the
         * nine-argument constructor.
         */
        private static final Set<String> DEFAULT_CURSE_USER_BODY_PATHS = Set.of(
                "geto_suguru_curse_user",
                "curse_user",
                "curse_user_1",
                "q",
                "mimiko",
                "nanako",
                "negi_toshihisa",
                "larue",
                "miguel",
                "kumiya_juzo",
                "awasaka_jiro",
                "shigemo_haruta",
                "suda_manami",
                "bayer");
        private static final String KEY_ENTITY_TYPE_ID = "entity_type";
        private static final String KEY_DISPLAY_NAME = "display_name";
        private static final String KEY_CURSE_TECHNIQUE_ID = "technique_id";
        private static final String KEY_PLAYER_LEVEL = "player_level";
        private static final String KEY_TEXTURE_NAME = "texture_name";
        private static final String KEY_TEXTURE_RESOURCE = "texture_resource";
        private static final String KEY_MODEL_KIND = "model_kind";
        private static final String KEY_JUJUTSU_SORCERER = "jujutsu_sorcerer";
        private static final String KEY_CURSE_USER = "curse_user";
        private static final String KEY_CURSED_SPIRIT = "cursed_spirit";
        private static final String KEY_SIX_EYES = "six_eyes";
        private static final String KEY_TWINNED_BODY = "twinned_body";

        /**
         * A null name or string becomes an empty value, so writeTo never receives null.
         */
        public BodyEntry {
            entityTypeId = Objects.requireNonNullElse(entityTypeId, "");
            displayName = Objects.requireNonNullElse(displayName, Component.m_237119_());
            textureName = Objects.requireNonNullElse(textureName, "");
            textureResource = Objects.requireNonNullElse(textureResource, "");
            modelKind = Objects.requireNonNullElse(modelKind, "");
        }

        /**
         * No texture or model data, with both sixEyes and twinnedBody false; the role flags come
         * from the type id as below.
         */
        public BodyEntry(String entityTypeId, Component displayName, int curseTechniqueId, int playerLevel) {
            this(entityTypeId, displayName, curseTechniqueId, playerLevel, "", "", "", false, false);
        }

        public BodyEntry(
                String entityTypeId,
                Component displayName,
                int curseTechniqueId,
                int playerLevel,
                String textureName,
                String textureResource,
                String modelKind,
                boolean sixEyes,
                boolean twinnedBody) {
            // Role flags are derived rather than given: for an id like ns:curse_user the path is
            // in the set, so curseUser is true and jujutsuSorcerer false. On this path
            // cursedSpirit is always false.
            this(entityTypeId, displayName, curseTechniqueId, playerLevel, textureName, textureResource, modelKind,
                    defaultJujutsuSorcerer(entityTypeId), defaultCurseUser(entityTypeId), false,
                    sixEyes, twinnedBody);
        }

        private void writeTo(CompoundTag nbt) {
            nbt.m_128359_(KEY_ENTITY_TYPE_ID, this.entityTypeId);
            nbt.m_128359_(KEY_DISPLAY_NAME, Component.Serializer.m_130703_(this.displayName));
            nbt.m_128405_(KEY_CURSE_TECHNIQUE_ID, this.curseTechniqueId);
            nbt.m_128405_(KEY_PLAYER_LEVEL, this.playerLevel);
            nbt.m_128359_(KEY_TEXTURE_NAME, this.textureName);
            nbt.m_128359_(KEY_TEXTURE_RESOURCE, this.textureResource);
            nbt.m_128359_(KEY_MODEL_KIND, this.modelKind);
            nbt.m_128379_(KEY_JUJUTSU_SORCERER, this.jujutsuSorcerer);
            nbt.m_128379_(KEY_CURSE_USER, this.curseUser);
            nbt.m_128379_(KEY_CURSED_SPIRIT, this.cursedSpirit);
            nbt.m_128379_(KEY_SIX_EYES, this.sixEyes);
            nbt.m_128379_(KEY_TWINNED_BODY, this.twinnedBody);
        }

        @Nullable
        private static BodyEntry readFrom(CompoundTag nbt) {
            // All flags are read back as saved rather than derived again, so stored role flags win
            // over the defaults.
            int curseTechniqueId = nbt.m_128451_(KEY_CURSE_TECHNIQUE_ID);
            String entityTypeId = nbt.m_128461_(KEY_ENTITY_TYPE_ID);
            return new BodyEntry(
                    entityTypeId,
                    deserializeComponent(nbt.m_128461_(KEY_DISPLAY_NAME), "body display name"),
                    curseTechniqueId,
                    nbt.m_128451_(KEY_PLAYER_LEVEL),
                    nbt.m_128461_(KEY_TEXTURE_NAME),
                    nbt.m_128461_(KEY_TEXTURE_RESOURCE),
                    nbt.m_128461_(KEY_MODEL_KIND),
                    nbt.m_128471_(KEY_JUJUTSU_SORCERER),
                    nbt.m_128471_(KEY_CURSE_USER),
                    nbt.m_128471_(KEY_CURSED_SPIRIT),
                    nbt.m_128471_(KEY_SIX_EYES),
                    nbt.m_128471_(KEY_TWINNED_BODY));
        }

        /**
         * Needs both a human type id and a path outside the curse-user set.
         */
        private static boolean defaultJujutsuSorcerer(String entityTypeId) {
            return KenjakuBodyHealthAccess.isHumanEntityTypeId(entityTypeId)
                    && !isDefaultCurseUserBodyPath(entityTypePath(entityTypeId));
        }

        private static boolean defaultCurseUser(String entityTypeId) {
            return isDefaultCurseUserBodyPath(entityTypePath(entityTypeId));
        }

        private static boolean isDefaultCurseUserBodyPath(@Nullable String path) {
            return path != null && DEFAULT_CURSE_USER_BODY_PATHS.contains(path);
        }

        @Nullable
        private static String entityTypePath(String entityTypeId) {
            if (entityTypeId == null || entityTypeId.isBlank()) {
                return null;
            }
            int separator = entityTypeId.indexOf(':');
            return separator >= 0 ? entityTypeId.substring(separator + 1) : entityTypeId;
        }
    }

    /**
     * Shared by both records; a null parse result throws IllegalStateException naming the field,
     * so no null name is ever loaded.
     */
    private static Component deserializeComponent(String serialized, String description) {
        Component component = Component.Serializer.m_130701_(serialized);
        if (component == null) {
            throw new IllegalStateException("Invalid Kenjaku " + description + " Component JSON");
        }
        return component;
    }
}
