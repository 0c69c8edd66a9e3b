/*
 * Stores the player data owned by the management feature: a nested tag of hidden technique names,
 * and a preferences object. It also handles copying, saving, loading and resetting both parts.
 */
package com.miravio.jja.jujutsu.ct.management;

import net.minecraft.nbt.CompoundTag;

/** Management-owned player facts. */
final class TechniqueManagementPlayerState {
    /**
     * Outer keys are the meta id as a decimal string. Each value is a tag whose keys are the
     * hidden canonical names.
     */
    private CompoundTag hiddenTechniqueNames = new CompoundTag();
    private final TechniquePreferencesState preferences = new TechniquePreferencesState();

    TechniquePreferencesState preferences() { return preferences; }

    boolean isHiddenTechniqueName(int metaId, String canonicalName) {
        // A meta id of 0, or a null or empty name, is never hidden, and such inputs never reach
        // the tag lookup.
        return metaId != 0
                && canonicalName != null
                && !canonicalName.isEmpty()
                && hiddenTechniqueNames(metaId).m_128425_(canonicalName, 1);
    }

    /**
     * Uses the same guards as isHiddenTechniqueName, so invalid inputs are ignored without error.
     */
    void setHiddenTechniqueName(int metaId, String canonicalName, boolean hidden) {
        if (metaId == 0 || canonicalName == null || canonicalName.isEmpty()) return;
        String metaKey = String.valueOf(metaId);
        CompoundTag names = hiddenTechniqueNames(metaId);
        if (hidden) {
            names.m_128379_(canonicalName, true);
            // The inner tag is stored back under its meta key after each change.
            hiddenTechniqueNames.m_128365_(metaKey, names);
        } else {
            names.m_128473_(canonicalName);
            // When the last name is removed, the whole meta key is dropped, so no empty inner tags
            // are kept.
            if (names.m_128456_()) {
                hiddenTechniqueNames.m_128473_(metaKey);
            } else {
                hiddenTechniqueNames.m_128365_(metaKey, names);
            }
        }
    }

    /**
     * Returns the new hidden flag. For example, calling this twice on a visible name returns true,
     * then false. For a meta id of 0 it returns true but stores nothing.
     */
    boolean toggleHiddenTechniqueName(int metaId, String canonicalName) {
        boolean hidden = !isHiddenTechniqueName(metaId, canonicalName);
        setHiddenTechniqueName(metaId, canonicalName, hidden);
        return hidden;
    }

    void copyFrom(TechniqueManagementPlayerState source) {
        // Takes a copy of the source tag, so later edits on either object do not affect the other.
        hiddenTechniqueNames = source.hiddenTechniqueNames.m_6426_();
        preferences.copyFrom(source.preferences);
    }

    void writeTo(CompoundTag output) {
        // Writes a copy, so the output tag does not share state with this object.
        output.m_128365_("hidden_technique_names", hiddenTechniqueNames.m_6426_());
        CompoundTag preferencesTag = new CompoundTag();
        preferences.writeTo(preferencesTag);
        output.m_128365_("preferences", preferencesTag);
    }

    void readFrom(CompoundTag input) {
        // Replaces the hidden names with the tag read under this key, and loads the preferences
        // from their own key.
        hiddenTechniqueNames = input.m_128469_("hidden_technique_names");
        preferences.readFrom(input.m_128469_("preferences"));
    }

    void reset() {
        hiddenTechniqueNames = new CompoundTag();
        preferences.reset();
    }

    /**
     * Looks up the inner tag for one meta id, using the same decimal-string key that
     * setHiddenTechniqueName writes.
     */
    private CompoundTag hiddenTechniqueNames(int metaId) {
        return hiddenTechniqueNames.m_128469_(String.valueOf(metaId));
    }
}
