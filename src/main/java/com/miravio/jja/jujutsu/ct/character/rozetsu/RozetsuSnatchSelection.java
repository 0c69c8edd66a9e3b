/*
 * Maps the snatched curse techniques held under technique id 43 onto selection slots, canonical
 * names, registration keys, display names and summon counts. Stored entries come from
 * RozetsuStateRepository. An entry's list index becomes a select id through selectForEntryIndex,
 * and selectIndex reverses that mapping. Canonical names are the prefix, the curse technique id, a
 * colon and the normalized profile skill id. parseCanonicalName turns such a name back into a
 * SnatchedTechniqueKey, and both the key and its matches method normalize skill ids, so a name
 * built here compares equal to the raw stored entries it came from.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuPlayerState;
import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuStateRepository;
import com.miravio.jja.jujutsu.ct.display.JjaLocalizedComponents;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionCandidate;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class RozetsuSnatchSelection {
    /**
     * Only this technique id gets snatched candidates and snatched registration keys; every other
     * id falls through to none or to the fallback key.
     */
    private static final int ROZETSU_TECHNIQUE_ID = 43;
    private static final String CANONICAL_PREFIX = "jja.rozetsu.snatch:";

    private RozetsuSnatchSelection() {
    }

    /**
     * Returns TechniqueSelectionCandidate.none for the select when the technique id differs or no
     * stored entry sits at that select. Otherwise the candidate carries the entry's normalized
     * canonical name together with the fixed values true, false and 250.0.
     */
    public static TechniqueSelectionCandidate resolveCandidate(@Nullable Entity caster, int techniqueId, int selectId) {
        if (techniqueId != ROZETSU_TECHNIQUE_ID) {
            return TechniqueSelectionCandidate.none(selectId);
        }
        RozetsuPlayerState.Entry entry = resolveEntryForSelect(caster, selectId);
        if (entry == null) {
            return TechniqueSelectionCandidate.none(selectId);
        }
        return new TechniqueSelectionCandidate(
                selectId,
                canonicalName(entry.curseTechniqueId(), entry.profileSkillId()),
                true,
                false,
                250.0
        );
    }

    public static boolean isSnatchedSelect(int selectId) {
        // Checks only the numbering, not whether an entry exists: 8, 9 and every select from 11
        // upward pass, while select 10 and anything below 8 fail.
        return selectIndex(selectId) >= 0;
    }

    @Nullable
    public static RozetsuPlayerState.Entry resolveEntryForSelect(@Nullable Entity caster, int selectId) {
        // The lookup is left entirely to the repository, and a null caster is passed through
        // unchanged.
        return RozetsuStateRepository.entryForSelect(caster, selectId);
    }

    public static int selectForEntryIndex(int index) {
        if (index < 0) {
            return -1;
        }
        // Snatched slots start at select 8 and skip select 10
        int selectId = 8 + index;
        // Worked: index 0 gives 8 and index 1 gives 9. Index 2 gives 10, which shifts to 11, and
        // index 3 gives 11, which shifts to 12. Negative indexes return -1 before this point.
        return selectId >= 10 ? selectId + 1 : selectId;
    }

    public static boolean isSnatchedCanonicalName(@Nullable String canonicalName) {
        // Tests the prefix only, so a prefixed string with a malformed remainder still counts as
        // snatched here even though parseCanonicalName rejects it.
        return canonicalName != null && canonicalName.startsWith(CANONICAL_PREFIX);
    }

    public static String canonicalName(int curseTechniqueId, int profileSkillId) {
        // The skill id is normalized per curse technique, so raw skill ids that normalize to the
        // same value produce one identical name.
        return CANONICAL_PREFIX + curseTechniqueId + ":"
                + RozetsuTechniqueProfileCatalog.normalizeSkillId(curseTechniqueId, profileSkillId);
    }

    public static String techniqueKey(RozetsuPlayerState.Entry entry) {
        return techniqueKey(entry.curseTechniqueId(), entry.profileSkillId());
    }

    public static String techniqueKey(RozetsuPlayerState.ActiveEntry entry) {
        return techniqueKey(entry.curseTechniqueId(), entry.profileSkillId());
    }

    public static String techniqueKey(int curseTechniqueId, int profileSkillId) {
        // Holds the same id pair as canonicalName without the prefix, so stored entries and active
        // entries can be keyed the same way.
        return curseTechniqueId + ":" + RozetsuTechniqueProfileCatalog.normalizeSkillId(curseTechniqueId, profileSkillId);
    }

    public static String resolveRegistrationCandidateKey(int techniqueId, @Nullable String canonicalName, int select, String fallbackKey) {
        // Non-Rozetsu techniques and names that are not snatched keep fallbackKey; the select
        // argument takes no part in the result.
        if (techniqueId != ROZETSU_TECHNIQUE_ID || !isSnatchedCanonicalName(canonicalName)) {
            return fallbackKey;
        }
        SnatchedTechniqueKey techniqueKey = parseCanonicalName(canonicalName);
        // A snatched name becomes "43", a NUL character, then the name rebuilt from the parsed
        // key, so unnormalized skill ids collapse onto one key. A prefixed name that fails to
        // parse is used verbatim.
        return "43\0" + (techniqueKey == null ? canonicalName : canonicalName(techniqueKey.curseTechniqueId(), techniqueKey.profileSkillId()));
    }

    public static String normalizeRegisteredCanonicalName(Entity caster, int select, String canonicalName) {
        // Snatched names are rebuilt in normalized form. Any other name is replaced by the name of
        // the entry stored at this select when there is one; otherwise it is kept, and null
        // becomes an empty string.
        if (isSnatchedCanonicalName(canonicalName)) {
            SnatchedTechniqueKey key = parseCanonicalName(canonicalName);
            return key == null ? canonicalName : canonicalName(key.curseTechniqueId(), key.profileSkillId());
        }
        RozetsuPlayerState.Entry entry = resolveEntryForSelect(caster, select);
        return entry == null ? (canonicalName == null ? "" : canonicalName) : canonicalName(entry.curseTechniqueId(), entry.profileSkillId());
    }

    public static int resolveSelectForCanonical(Entity caster, @Nullable String canonicalName) {
        SnatchedTechniqueKey key = parseCanonicalName(canonicalName);
        // Returns -1 when the name does not parse or the caster's state is unavailable.
        if (key == null || !RozetsuStateRepository.isAvailable(caster)) {
            return -1;
        }
        List<RozetsuPlayerState.Entry> entries = RozetsuStateRepository.entries(caster);
        // Scans in list order and returns at the first match, so duplicate entries resolve to the
        // lowest select.
        for (int index = 0; index < entries.size(); index++) {
            RozetsuPlayerState.Entry entry = entries.get(index);
            if (key.matches(entry.curseTechniqueId(), entry.profileSkillId())) {
                return selectForEntryIndex(index);
            }
        }
        return -1;
    }

    public static MutableComponent resolveDisplayName(Entity caster, @Nullable String canonicalName) {
        // Tries each source in turn. An unparseable name uses its own translation, or an empty
        // component when null. Next comes the source name of the first matching stored entry, then
        // that of the first matching active entry, and finally the canonical translation.
        SnatchedTechniqueKey key = parseCanonicalName(canonicalName);
        if (key == null) {
            return canonicalName == null ? Component.m_237119_() : JjaLocalizedComponents.canonicalTranslation(canonicalName);
        }
        RozetsuPlayerState.Entry entry = representativeEntry(caster, key);
        if (entry != null) {
            return Component.m_237110_("jujutsu.technique.rozetsu.snatch", new Object[]{entry.sourceName()});
        }
        RozetsuPlayerState.ActiveEntry active = representativeActiveEntry(caster, key);
        return active == null
                ? JjaLocalizedComponents.canonicalTranslation(canonicalName)
                : Component.m_237110_("jujutsu.technique.rozetsu.snatch", new Object[]{active.sourceName()});
    }

    /**
     * Null unless the name is a snatched canonical name. Live vessels holding the technique, out
     * of those plus the stored copies that still fit in the owner's vessel capacity.
     */
    @Nullable
    public static RozetsuSummonCount resolveSnatchedSummonCount(@Nullable ServerPlayer owner, @Nullable String canonicalName) {
        SnatchedTechniqueKey key = parseCanonicalName(canonicalName);
        if (key == null) {
            return null;
        }
        // A missing owner or unavailable state gives 0 out of 0 rather than null, so callers can
        // still tell a snatched name from an ordinary one.
        if (owner == null || !RozetsuStateRepository.isAvailable(owner)) {
            return new RozetsuSummonCount(0, 0);
        }
        int available = (int) RozetsuStateRepository.entries(owner).stream()
                .filter(entry -> key.matches(entry.curseTechniqueId(), entry.profileSkillId()))
                .count();
        int active = (int) RozetsuStateRepository.activeEntries(owner).stream()
                .filter(entry -> key.matches(entry.curseTechniqueId(), entry.profileSkillId()))
                .count();
        int capacity = RozetsuSummonSpawner.availableCount(RozetsuSummonSpawner.Kind.VESSEL,
                RozetsuSummonSpawner.countActivePoints(owner.m_284548_(), owner));
        // Example: 3 matching stored copies, 1 matching live vessel and room for 2 more vessels
        // give 1 out of 1 + min(3, 2) = 3.
        return new RozetsuSummonCount(active, active + Math.min(available, capacity));
    }

    @Nullable
    private static RozetsuPlayerState.Entry representativeEntry(Entity caster, SnatchedTechniqueKey key) {
        if (!RozetsuStateRepository.isAvailable(caster)) {
            return null;
        }
        return RozetsuStateRepository.entries(caster).stream()
                .filter(entry -> key.matches(entry.curseTechniqueId(), entry.profileSkillId()))
                .findFirst()
                .orElse(null);
    }

    @Nullable
    private static RozetsuPlayerState.ActiveEntry representativeActiveEntry(Entity caster, SnatchedTechniqueKey key) {
        if (!RozetsuStateRepository.isAvailable(caster)) {
            return null;
        }
        return RozetsuStateRepository.activeEntries(caster).stream()
                .filter(entry -> key.matches(entry.curseTechniqueId(), entry.profileSkillId()))
                .findFirst()
                .orElse(null);
    }

    @Nullable
    private static SnatchedTechniqueKey parseCanonicalName(@Nullable String canonicalName) {
        if (!isSnatchedCanonicalName(canonicalName)) {
            return null;
        }
        // Example: "jja.rozetsu.snatch:12:3" splits into "12" and "3". The -1 limit keeps trailing
        // empty parts, so a name ending in a colon still yields two parts and then fails parsing,
        // while extra colons give more than two parts; both cases return null.
        String[] parts = canonicalName.substring(CANONICAL_PREFIX.length()).split(":", -1);
        if (parts.length != 2) {
            return null;
        }
        try {
            return new SnatchedTechniqueKey(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Reverses selectForEntryIndex: 8 gives 0, 9 gives 1, 11 gives 2 and 12 gives 3, while selects
     * below 8 and select 10 give -1.
     */
    private static int selectIndex(int selectId) {
        if (selectId < 8
                || selectId == 10) {
            return -1;
        }
        int index = selectId - 8;
        if (selectId > 10) {
            index--;
        }
        return index;
    }

    private record SnatchedTechniqueKey(int curseTechniqueId, int profileSkillId) {
        /**
         * Normalizing in the compact constructor means every key holds a normalized skill id.
         * matches normalizes the other side the same way, so raw stored ids compare equal to
         * parsed ones.
         */
        private SnatchedTechniqueKey {
            profileSkillId = RozetsuTechniqueProfileCatalog.normalizeSkillId(curseTechniqueId, profileSkillId);
        }

        private boolean matches(int otherCurseTechniqueId, int otherProfileSkillId) {
            return this.curseTechniqueId == otherCurseTechniqueId
                    && this.profileSkillId == RozetsuTechniqueProfileCatalog.normalizeSkillId(
                            otherCurseTechniqueId, otherProfileSkillId);
        }
    }
}
