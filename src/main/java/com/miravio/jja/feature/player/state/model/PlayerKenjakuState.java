/*
 * Keeps one player's borrowed body, up to two extra techniques, a deck selection index, a
 * two-value slot number and a takeover flag, and saves and loads them as NBT. The deck index picks
 * where the active technique comes from: index 0 is the player's own technique, index 1 the
 * current body's, and index 2 onward the extra slots in list order. Every mutator that changes the
 * body or the extra slots re-checks the index through normalizeDeckIndex, so it never points at a
 * missing entry. Saving writes both the current keys and a legacy body list, and loading accepts
 * either layout.
 */
package com.miravio.jja.feature.player.state.model;

import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Body and extra technique state of a player, with NBT persistence.
 */
public final class PlayerKenjakuState {
    /**
     * Deck index layout: 0 selects the base technique, 1 the current body, and 2 plus n the extra
     * slot at list position n.
     */
    public static final int BASE_DECK_INDEX = 0;
    public static final int BODY_DECK_INDEX = 1;
    public static final int FIRST_EXTRA_DECK_INDEX = 2;
    /**
     * Cap on the extra slots, enforced in addExtraTechnique, replaceExtraTechniques and readFrom.
     */
    public static final int MAX_EXTRA_TECHNIQUE_SLOTS = 2;
    /**
     * Only -1, 0 and 1 are valid slot values; normalizeKenjakuSlot maps any other value to -1.
     */
    public static final int KENJAKU_SLOT_NONE = -1;
    public static final int KENJAKU_SLOT_PRIMARY = 0;
    public static final int KENJAKU_SLOT_SECONDARY = 1;

    /**
     * Snapshot of a taken-over body: its entity type, display name, technique, level, rendering
     * data and profession and trait flags.
     */
    public record BodyEntry(
            String entityTypeId,
            String displayName,
            int curseTechniqueId,
            int playerLevel,
            String textureName,
            String textureResource,
            String modelKind,
            boolean jujutsuSorcerer,
            boolean curseUser,
            boolean cursedSpirit,
            boolean sixEyes,
            boolean twinnedBody
    ) {
        private static final String KEY_ENTITY_TYPE_ID = "entityTypeId";
        private static final String KEY_DISPLAY_NAME = "displayName";
        private static final String KEY_CURSE_TECHNIQUE_ID = "curseTechniqueId";
        private static final String KEY_PLAYER_LEVEL = "playerLevel";
        private static final String KEY_TEXTURE_NAME = "textureName";
        private static final String KEY_TEXTURE_RESOURCE = "textureResource";
        private static final String KEY_MODEL_KIND = "modelKind";
        private static final String KEY_JUJUTSU_SORCERER = "jujutsuSorcerer";
        private static final String KEY_CURSE_USER = "curseUser";
        private static final String KEY_CURSED_SPIRIT = "cursedSpirit";
        private static final String KEY_SIX_EYES = "sixEyes";
        private static final String KEY_TWINNED_BODY = "twinnedBody";
        private static final Set<String> DEFAULT_CURSE_USER_BODY_PATHS = Set.of(
                "geto_suguru_curse_user", "curse_user", "curse_user_1", "q",
                "mimiko", "nanako", "negi_toshihisa", "larue",
                "miguel", "kumiya_juzo", "awasaka_jiro",
                "shigemo_haruta", "suda_manami", "bayer");

        /**
         * Null strings become empty strings, so the NBT writes and the path lookups below never
         * receive null text.
         */
        public BodyEntry {
            entityTypeId = Objects.requireNonNullElse(entityTypeId, "");
            displayName = Objects.requireNonNullElse(displayName, "");
            textureName = Objects.requireNonNullElse(textureName, "");
            textureResource = Objects.requireNonNullElse(textureResource, "");
            modelKind = Objects.requireNonNullElse(modelKind, "");
        }

        /**
         * Leaves all three texture and model strings empty and sixEyes and twinnedBody false, and
         * derives the profession flags from the entity type through the constructor below.
         */
        public BodyEntry(
                String entityTypeId,
                String displayName,
                int curseTechniqueId,
                int playerLevel) {
            this(entityTypeId, displayName, curseTechniqueId, playerLevel, "", "", "", false, false);
        }

        public BodyEntry(
                String entityTypeId,
                String displayName,
                int curseTechniqueId,
                int playerLevel,
                String textureName,
                String textureResource,
                String modelKind,
                boolean sixEyes,
                boolean twinnedBody) {
            // The profession flags come from the entity type, and cursedSpirit is always false on
            // this path.
            this(
                    entityTypeId,
                    displayName,
                    curseTechniqueId,
                    playerLevel,
                    textureName,
                    textureResource,
                    modelKind,
                    defaultJujutsuSorcerer(entityTypeId),
                    defaultCurseUser(entityTypeId),
                    false,
                    sixEyes,
                    twinnedBody);
        }

        /**
         * Writes each component under its own key, matching the keys readFrom reads back.
         */
        private void writeTo(CompoundTag nbt) {
            nbt.m_128359_(KEY_ENTITY_TYPE_ID, this.entityTypeId);
            nbt.m_128359_(KEY_DISPLAY_NAME, this.displayName);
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
            // No entry is rejected here: a zero technique ID or a missing entity type still
            // produces a body, unlike ExtraTechniqueEntry.readFrom.
            int curseTechniqueId = nbt.m_128451_(KEY_CURSE_TECHNIQUE_ID);
            String entityTypeId = nbt.m_128461_(KEY_ENTITY_TYPE_ID);
            // Older saves have no profession flags; derive them from the entity type then.
            boolean hasStoredProfession = nbt.m_128441_(KEY_JUJUTSU_SORCERER)
                    || nbt.m_128441_(KEY_CURSE_USER)
                    || nbt.m_128441_(KEY_CURSED_SPIRIT);
            return new BodyEntry(
                    entityTypeId,
                    nbt.m_128461_(KEY_DISPLAY_NAME),
                    curseTechniqueId,
                    nbt.m_128451_(KEY_PLAYER_LEVEL),
                    nbt.m_128461_(KEY_TEXTURE_NAME),
                    nbt.m_128461_(KEY_TEXTURE_RESOURCE),
                    nbt.m_128461_(KEY_MODEL_KIND),
                    hasStoredProfession ? nbt.m_128471_(KEY_JUJUTSU_SORCERER) : defaultJujutsuSorcerer(entityTypeId),
                    hasStoredProfession ? nbt.m_128471_(KEY_CURSE_USER) : defaultCurseUser(entityTypeId),
                    hasStoredProfession && nbt.m_128471_(KEY_CURSED_SPIRIT),
                    nbt.m_128471_(KEY_SIX_EYES),
                    nbt.m_128471_(KEY_TWINNED_BODY));
        }

        /**
         * A body counts as a jujutsu sorcerer when the health API reports a human entity type and
         * its path is not in the curse-user set, so the two defaults are never both true.
         */
        private static boolean defaultJujutsuSorcerer(String entityTypeId) {
            return JjaBodyHealthApi.isHumanEntityTypeId(entityTypeId)
                    && !isDefaultCurseUserBodyPath(entityTypePath(entityTypeId));
        }

        /**
         * For example "somemod:curse_user" reduces to the path "curse_user", which is in the set,
         * so this returns true.
         */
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
     * An extra technique taken from another entity; acquiredOrder is stored and copied but never
     * read in this class.
     */
    public record ExtraTechniqueEntry(int curseTechniqueId, String sourceName, String sourceEntityTypeId, boolean retained, long acquiredOrder) {
        private static final String KEY_CURSE_TECHNIQUE_ID = "curseTechniqueId";
        private static final String KEY_DISPLAY_NAME = "displayName";
        private static final String KEY_SOURCE_NAME = "sourceName";
        private static final String KEY_SOURCE_ENTITY_TYPE_ID = "sourceEntityTypeId";
        private static final String KEY_RETAINED = "retained";
        private static final String KEY_ACQUIRED_ORDER = "acquiredOrder";

        public ExtraTechniqueEntry {
            sourceName = Objects.requireNonNullElse(sourceName, "");
            sourceEntityTypeId = Objects.requireNonNullElse(sourceEntityTypeId, "");
        }

        /**
         * Leaves the source entity type empty, retained false and acquiredOrder 0.
         */
        public ExtraTechniqueEntry(int curseTechniqueId, String sourceName) {
            this(curseTechniqueId, sourceName, "", false, 0L);
        }

        /**
         * Records are immutable, so this and withSource return changed copies; the caller must
         * store the copy, for example through replaceExtraTechniques.
         */
        public ExtraTechniqueEntry withRetained(boolean retained) {
            return new ExtraTechniqueEntry(this.curseTechniqueId, this.sourceName, this.sourceEntityTypeId, retained, this.acquiredOrder);
        }

        public ExtraTechniqueEntry withSource(String sourceName, String sourceEntityTypeId, long acquiredOrder) {
            return new ExtraTechniqueEntry(this.curseTechniqueId, sourceName, sourceEntityTypeId, this.retained, acquiredOrder);
        }

        private void writeTo(CompoundTag nbt) {
            nbt.m_128405_(KEY_CURSE_TECHNIQUE_ID, this.curseTechniqueId);
            nbt.m_128359_(KEY_SOURCE_NAME, this.sourceName);
            // The source name is also written under the display-name key, so a reader that looks
            // only for that key still finds the name.
            nbt.m_128359_(KEY_DISPLAY_NAME, this.sourceName);
            nbt.m_128359_(KEY_SOURCE_ENTITY_TYPE_ID, this.sourceEntityTypeId);
            nbt.m_128379_(KEY_RETAINED, this.retained);
            nbt.m_128356_(KEY_ACQUIRED_ORDER, this.acquiredOrder);
        }

        @Nullable
        private static ExtraTechniqueEntry readFrom(CompoundTag nbt) {
            int curseTechniqueId = nbt.m_128451_(KEY_CURSE_TECHNIQUE_ID);
            // A zero technique ID means no technique, so such tags are dropped here and skipped by
            // the caller's loop.
            if (curseTechniqueId == 0) {
                return null;
            }
            // Prefers the source-name key and falls back to the display-name key when the tag does
            // not have it.
            String sourceName = nbt.m_128425_(KEY_SOURCE_NAME, 8)
                    ? nbt.m_128461_(KEY_SOURCE_NAME)
                    : nbt.m_128461_(KEY_DISPLAY_NAME);
            return new ExtraTechniqueEntry(
                    curseTechniqueId,
                    sourceName,
                    nbt.m_128461_(KEY_SOURCE_ENTITY_TYPE_ID),
                    nbt.m_128471_(KEY_RETAINED),
                    nbt.m_128454_(KEY_ACQUIRED_ORDER));
        }
    }

    /**
     * Holds at most MAX_EXTRA_TECHNIQUE_SLOTS entries, each with a non-zero technique ID, because
     * every method that adds to it filters both.
     */
    private final List<ExtraTechniqueEntry> extraTechniqueSlots = new ArrayList<>();

    @Nullable
    private BodyEntry currentBody;
    /**
     * Always 0, 1 while a body is present, or 2 plus a valid position in extraTechniqueSlots.
     */
    private int activeDeckIndex = BASE_DECK_INDEX;
    private int kenjakuSlot = KENJAKU_SLOT_NONE;
    private boolean bodyTakeoverActive;

    // ── Current body ──────────────────────────────────────────────────────────

    public boolean hasCurrentBody() {
        return this.currentBody != null;
    }

    @Nullable
    public BodyEntry getCurrentBody() {
        return this.currentBody;
    }

    /**
     * The body is stored before the index is set, so normalizeDeckIndex accepts index 1; passing
     * null leaves the selection on the base deck.
     */
    public void setCurrentBody(BodyEntry body) {
        this.currentBody = body;
        this.setActiveDeckIndex(BODY_DECK_INDEX);
    }

    public void clearCurrentBody() {
        this.currentBody = null;

        // Only a body-deck selection is dropped to base; a selected extra slot stays active.
        if (this.activeDeckIndex == BODY_DECK_INDEX) {
            this.activeDeckIndex = BASE_DECK_INDEX;
        }
    }

    // ── Active technique selection ────────────────────────────────────────────

    public int getActiveDeckIndex() {
        return this.activeDeckIndex;
    }

    public void setActiveDeckIndex(int deckIndex) {
        // Out-of-range requests fall back to the base deck instead of failing; see
        // normalizeDeckIndex.
        this.activeDeckIndex = normalizeDeckIndex(deckIndex);
    }

    public void clearVirtualTechnique() {
        this.activeDeckIndex = BASE_DECK_INDEX;
    }

    /** True when a non-base deck entry is selected and it yields a technique. */
    public boolean isVirtualTechniqueActive() {
        // The fallback 0 makes a selected body with technique 0 count as inactive, while extra
        // slots always yield a non-zero ID.
        return this.activeDeckIndex != BASE_DECK_INDEX
                && this.getActiveTechniqueId(0) != 0;
    }

    public int getKenjakuSlot() {
        return this.kenjakuSlot;
    }

    public void setKenjakuSlot(int slot) {
        this.kenjakuSlot = normalizeKenjakuSlot(slot);
    }

    public boolean hasKenjakuSlot() {
        return this.kenjakuSlot != KENJAKU_SLOT_NONE;
    }

    public boolean hasLifecycleState() {
        // True whenever any field differs from the state that reset() leaves behind.
        return this.currentBody != null
                || !this.extraTechniqueSlots.isEmpty()
                || this.activeDeckIndex != BASE_DECK_INDEX
                || this.kenjakuSlot != KENJAKU_SLOT_NONE
                || this.bodyTakeoverActive;
    }

    public boolean isBodyTakeoverActive() {
        return this.bodyTakeoverActive;
    }

    public void setBodyTakeoverActive(boolean active) {
        this.bodyTakeoverActive = active;
    }

    // ── Queries ───────────────────────────────────────────────────────────────

    /**
     * Returns the technique ID for the currently active deck entry.
     * For the body deck index: body technique ID. For extra deck indices: the slot's technique ID.
     * Otherwise, or when the entry has no technique, the given fallback.
     */
    public int getActiveTechniqueId(int baseTechniqueId) {
        // A body whose technique is 0 falls through to the caller's own technique rather than
        // returning 0.
        if (this.activeDeckIndex == BODY_DECK_INDEX) {
            return this.currentBody != null && this.currentBody.curseTechniqueId() != 0
                    ? this.currentBody.curseTechniqueId()
                    : baseTechniqueId;
        }

        // For the base deck (0) this is -2 and for the body deck it was handled above, so only
        // indices 2 and higher reach the list lookup.
        int extraIndex = this.activeDeckIndex - FIRST_EXTRA_DECK_INDEX;

        if (extraIndex >= 0 && extraIndex < this.extraTechniqueSlots.size()) {
            return this.extraTechniqueSlots.get(extraIndex).curseTechniqueId();
        }

        return baseTechniqueId;
    }

    public List<ExtraTechniqueEntry> extraTechniqueSlots() {
        // Callers get an unmodifiable snapshot, so changes must go through the add, replace and
        // clear methods.
        return List.copyOf(this.extraTechniqueSlots);
    }

    public boolean addExtraTechnique(ExtraTechniqueEntry entry) {
        // Unlike replaceExtraTechniques, a full list rejects the new entry instead of displacing
        // an old one.
        if (entry.curseTechniqueId() == 0 || this.extraTechniqueSlots.size() >= MAX_EXTRA_TECHNIQUE_SLOTS) {
            return false;
        }

        this.extraTechniqueSlots.add(entry);
        return true;
    }

    public boolean replaceExtraTechniques(List<ExtraTechniqueEntry> entries) {
        // The old index is saved before the list changes so it can be re-checked against the new
        // list.
        int previousActiveDeckIndex = this.activeDeckIndex;
        List<ExtraTechniqueEntry> normalizedEntries = new ArrayList<>();

        if (entries != null) {
            for (ExtraTechniqueEntry entry : entries) {
                // Nulls and zero-ID entries are skipped, and once two entries are kept the rest
                // are ignored; for example [0, 5, null, 7, 9] keeps 5 and 7.
                if (entry == null || entry.curseTechniqueId() == 0 || normalizedEntries.size() >= MAX_EXTRA_TECHNIQUE_SLOTS) {
                    continue;
                }

                normalizedEntries.add(entry);
            }
        }

        // Record equality compares every component, so an unchanged list returns false and leaves
        // the selection untouched.
        if (this.extraTechniqueSlots.equals(normalizedEntries)) {
            return false;
        }

        this.extraTechniqueSlots.clear();
        this.extraTechniqueSlots.addAll(normalizedEntries);
        // If the old selection now points past the list it falls back to base; for example index 3
        // with a one-entry list becomes 0.
        this.activeDeckIndex = normalizeDeckIndex(previousActiveDeckIndex);
        return true;
    }

    public void clearExtraTechniques() {
        this.extraTechniqueSlots.clear();

        // Only an extra-slot selection is dropped, so a base or body selection survives clearing.
        if (this.activeDeckIndex >= FIRST_EXTRA_DECK_INDEX) {
            this.activeDeckIndex = BASE_DECK_INDEX;
        }
    }

    // ── Clone / copy ──────────────────────────────────────────────────────────

    public void copyFrom(PlayerKenjakuState other) {
        // The body record is immutable, so sharing the same instance with the other state is
        // harmless.
        this.currentBody = other.currentBody;
        this.extraTechniqueSlots.clear();
        this.extraTechniqueSlots.addAll(other.extraTechniqueSlots);
        // The index is normalized only after the body and extras are copied, since the check
        // depends on both.
        this.activeDeckIndex = normalizeDeckIndex(other.activeDeckIndex);
        this.kenjakuSlot = normalizeKenjakuSlot(other.kenjakuSlot);
        this.bodyTakeoverActive = other.bodyTakeoverActive;
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    public void writeTo(CompoundTag nbt) {
        // A missing body removes the key, so an earlier saved body is not left behind in a reused
        // tag.
        if (this.currentBody == null) {
            nbt.m_128473_("jjaKenjakuCurrentBody");
        } else {
            CompoundTag bodyTag = new CompoundTag();
            this.currentBody.writeTo(bodyTag);
            nbt.m_128365_("jjaKenjakuCurrentBody", bodyTag);
        }

        // The raw index is written; readFrom normalizes it again after the body and extras are
        // loaded.
        nbt.m_128405_("jjaKenjakuActiveDeckIndex", this.activeDeckIndex);
        ListTag extras = new ListTag();

        for (ExtraTechniqueEntry entry : this.extraTechniqueSlots) {
            CompoundTag extraTag = new CompoundTag();
            entry.writeTo(extraTag);
            extras.add(extraTag);
        }

        nbt.m_128365_("jjaKenjakuExtraTechniques", extras);
        nbt.m_128405_("jjaKenjakuSlot", this.kenjakuSlot);
        nbt.m_128379_("jjaKenjakuBodyTakeoverActive", this.bodyTakeoverActive);
        // Legacy body list format, still written alongside the current one.
        ListTag legacyBodies = new ListTag();

        // The legacy list holds at most the current body, so its active index can only be 0 or -1.
        if (this.currentBody != null) {
            CompoundTag bodyTag = new CompoundTag();
            this.currentBody.writeTo(bodyTag);
            legacyBodies.add(bodyTag);
        }

        nbt.m_128365_("jjaKenjakuBodies", legacyBodies);
        nbt.m_128405_("jjaKenjakuActiveBodyIndex", this.activeDeckIndex == BODY_DECK_INDEX ? 0 : -1);
    }

    public void readFrom(CompoundTag nbt) {
        // The body and extras are cleared first so nothing from the previous state survives a tag
        // that lacks them.
        this.currentBody = null;
        this.extraTechniqueSlots.clear();

        // The current-format body wins; readLegacyBody is consulted only when no body was read
        // from it.
        if (nbt.m_128425_("jjaKenjakuCurrentBody", 10)) {
            this.currentBody = BodyEntry.readFrom(nbt.m_128469_("jjaKenjakuCurrentBody"));
        }

        if (this.currentBody == null) {
            this.currentBody = readLegacyBody(nbt);
        }

        ListTag extras = nbt.m_128437_("jjaKenjakuExtraTechniques", 10);

        // Reading stops once two entries are kept, and dropped zero-ID tags do not use up a slot.
        for (int i = 0; i < extras.size() && this.extraTechniqueSlots.size() < MAX_EXTRA_TECHNIQUE_SLOTS; i++) {
            ExtraTechniqueEntry entry = ExtraTechniqueEntry.readFrom(extras.m_128728_(i));

            if (entry != null) {
                this.extraTechniqueSlots.add(entry);
            }
        }

        // Without the current key, a legacy active body index of 0 maps to the body deck and any
        // other value to base.
        int storedDeckIndex = nbt.m_128441_("jjaKenjakuActiveDeckIndex")
                ? nbt.m_128451_("jjaKenjakuActiveDeckIndex")
                : nbt.m_128451_("jjaKenjakuActiveBodyIndex") == 0 ? BODY_DECK_INDEX : BASE_DECK_INDEX;
        this.activeDeckIndex = normalizeDeckIndex(storedDeckIndex);
        // A missing key gives no slot, and stored values outside 0 and 1 are also mapped to no
        // slot.
        this.kenjakuSlot = nbt.m_128441_("jjaKenjakuSlot") ? normalizeKenjakuSlot(nbt.m_128451_("jjaKenjakuSlot")) : KENJAKU_SLOT_NONE;
        this.bodyTakeoverActive = nbt.m_128471_("jjaKenjakuBodyTakeoverActive");
    }

    // ── Reset ─────────────────────────────────────────────────────────────────

    public void reset() {
        this.currentBody = null;
        this.extraTechniqueSlots.clear();
        this.activeDeckIndex = BASE_DECK_INDEX;
        this.kenjakuSlot = KENJAKU_SLOT_NONE;
        this.bodyTakeoverActive = false;
    }

    public void resetForDeath() {
        // Death clears the body, extras, selection and takeover flag but keeps the slot number.
        int retainedKenjakuSlot = this.kenjakuSlot;
        this.reset();
        this.kenjakuSlot = retainedKenjakuSlot;
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private int normalizeDeckIndex(int deckIndex) {
        // Index 1 is valid only while a body is present; without one it falls to base.
        if (deckIndex == BODY_DECK_INDEX && this.currentBody != null) {
            return BODY_DECK_INDEX;
        }

        // With two extras, indices 2 and 3 stay valid and 4 becomes 0; negative indices also give
        // a negative offset and become 0.
        int extraIndex = deckIndex - FIRST_EXTRA_DECK_INDEX;

        if (extraIndex >= 0 && extraIndex < this.extraTechniqueSlots.size()) {
            return deckIndex;
        }

        return BASE_DECK_INDEX;
    }

    private int normalizeKenjakuSlot(int slot) {
        // The slot is kept only when it equals one of the two defined slot values.
        return slot == KENJAKU_SLOT_PRIMARY || slot == KENJAKU_SLOT_SECONDARY
                ? slot
                : KENJAKU_SLOT_NONE;
    }

    @Nullable
    private static BodyEntry readLegacyBody(CompoundTag nbt) {
        // An empty or absent legacy list means there is no body to restore.
        ListTag bodyTags = nbt.m_128437_("jjaKenjakuBodies", 10);
        if (bodyTags.isEmpty()) {
            return null;
        }

        int activeIndex = nbt.m_128451_("jjaKenjakuActiveBodyIndex");
        // An out-of-range stored index falls back to the first body; for example -1 with one
        // stored body reads entry 0.
        int index = activeIndex >= 0 && activeIndex < bodyTags.size() ? activeIndex : 0;
        return BodyEntry.readFrom(bodyTags.m_128728_(index));
    }
}
