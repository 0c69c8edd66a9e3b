/*
 * Acts as the front for adaptation data kept in the wheel helmet's tag. It names the shared tag
 * keys, passes slot storage on to MahoragaAdaptationStore and active-key selection on to
 * MahoragaAdaptationProgression, and answers completion and guard checks. Completion and guard
 * readiness need both a progress value and a registered slot, so a value without a slot never
 * counts. removeKey and clearWheel undo what registration and observation write.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

final class MahoragaAdaptationState {
    /**
     * Progress threshold of one stage; isGuardReady uses the same value of 100.
     */
    static final double GUARD_READY_PROGRESS = 100.0;
    static final String ACTIVE_KEY = "jja_adapt_active";
    static final String DAMAGE_POOL_KEY = "jja_adapt_damage_pool";
    static final String EXPOSURES_KEY = "jja_adapt_exposures";
    static final String LEGACY_HIT_COUNTS_KEY = "jja_adapt_hit_counts";
    static final String TECHNIQUE_NAMES_KEY = "jja_adapt_technique_names";
    private MahoragaAdaptationState() {
    }

    static boolean registerKey(CompoundTag adaptationTag, String key) {
        return MahoragaAdaptationStore.registerKey(adaptationTag, key);
    }

    /**
     * Drops the key's slot, its progress value, the active pointer if it names this key, its
     * observation entries and its entity state, so no progress for the key stays in the tag.
     */
    static void removeKey(CompoundTag adaptationTag, String key) {
        if (adaptationTag == null || key == null || key.isEmpty()) {
            return;
        }
        MahoragaAdaptationStore.removeKeySlot(adaptationTag, key);
        adaptationTag.m_128473_(key);
        if (key.equals(adaptationTag.m_128461_(ACTIVE_KEY))) {
            adaptationTag.m_128473_(ACTIVE_KEY);
        }
        MahoragaAdaptationObservation.removeObservationEntries(adaptationTag, key);
        MahoragaEntityAdaptation.clearState(adaptationTag, key);
    }

    static boolean hasKey(CompoundTag adaptationTag, String key) {
        return MahoragaAdaptationStore.hasKey(adaptationTag, key);
    }

    /**
     * Example: a key at 1000 that sits in no DATA slot is not complete.
     */
    static boolean isComplete(CompoundTag adaptationTag, String key) {
        return key != null && !key.isEmpty() && adaptationTag.m_128459_(key) >= 1000.0 && MahoragaAdaptationState.storedKeys(adaptationTag).contains(key);
    }

    static boolean isGuardReady(CompoundTag adaptationTag, String key) {
        return key != null && !key.isEmpty() && adaptationTag.m_128459_(key) >= 100.0 && MahoragaAdaptationState.storedKeys(adaptationTag).contains(key);
    }

    static List<String> storedKeys(CompoundTag adaptationTag) {
        return MahoragaAdaptationStore.storedKeys(adaptationTag);
    }

    static String activeKey(CompoundTag adaptationTag) {
        return MahoragaAdaptationProgression.resolveActiveKey(adaptationTag);
    }

    static String selectNextActiveKey(Entity entity, CompoundTag adaptationTag) {
        return MahoragaAdaptationProgression.selectNextActiveKey(entity, adaptationTag, MahoragaAdaptationState.storedKeys(adaptationTag), MahoragaAdaptationObservation.getDamagePoolTag(adaptationTag));
    }

    /**
     * Returns true when any stored key is below 1000 and is not a dormant phenomenon, so phenomena
     * that never started do not keep adaptation pending.
     */
    static boolean hasIncompleteAdaptation(CompoundTag adaptationTag) {
        for (String key : MahoragaAdaptationState.storedKeys(adaptationTag)) {
            if (MahoragaAdaptationProgression.isDormantPhenomenonKey(adaptationTag, key) || !(adaptationTag.m_128459_(key) < 1000.0)) continue;
            return true;
        }
        return false;
    }

    /**
     * storedKeys returns a new list, so removing keys inside the loop does not disturb the
     * iteration.
     */
    static void pruneDeadEntityAdaptations(Entity entity, CompoundTag adaptationTag) {
        for (String key : MahoragaAdaptationState.storedKeys(adaptationTag)) {
            if (!MahoragaEntityAdaptation.shouldDelete(entity, adaptationTag, key)) continue;
            MahoragaAdaptationState.removeKey(adaptationTag, key);
        }
    }

    /**
     * Only changes a wheel helmet that already has a tag. Matching keys are gathered first and
     * removed afterwards, so the tag is not changed while its keys are being iterated.
     */
    static void clearWheel(ItemStack helmet) {
        if (!MahoragaWheelEquipment.isWheelHelmet(helmet)) {
            return;
        }
        CompoundTag tag = helmet.m_41783_();
        if (tag == null) {
            return;
        }
        ArrayList<String> keys = new ArrayList<>();
        for (String key : tag.m_128431_()) {
            if (!MahoragaAdaptationState.isAdaptationTagKey(key)) continue;
            keys.add(key);
        }
        for (String key : keys) {
            tag.m_128473_(key);
        }
    }

    /**
     * Example: "skill12" and "domain3" match, while "skill", "skill1a" and "skills2" do not.
     */
    static boolean isTechniqueKey(String key) {
        return MahoragaAdaptationState.hasNumericSuffix(key, "skill") || MahoragaAdaptationState.hasNumericSuffix(key, "domain");
    }

    static boolean isConcreteKey(String key) {
        return MahoragaAdaptationState.isTechniqueKey(key) || MahoragaDirectDamageAdaptation.isKey(key);
    }

    /**
     * Requires at least one character after the prefix, and only digits there; null arguments give
     * false.
     */
    static boolean hasNumericSuffix(String key, String prefix) {
        if (key == null || prefix == null || !key.startsWith(prefix) || key.length() == prefix.length()) {
            return false;
        }
        for (int i = prefix.length(); i < key.length(); ++i) {
            if (Character.isDigit(key.charAt(i))) continue;
            return false;
        }
        return true;
    }

    /**
     * Lists the keys that clearWheel removes: the numbered DATA slots, the named bookkeeping keys,
     * and every phenomenon, entity, direct-damage or technique key. Other entries in the helmet
     * tag stay.
     */
    private static boolean isAdaptationTagKey(String key) {
        return MahoragaAdaptationState.hasNumericSuffix(key, "DATA") || "cnt_adaptation".equals(key) || "cnt_heal".equals(key) || ACTIVE_KEY.equals(key) || DAMAGE_POOL_KEY.equals(key) || EXPOSURES_KEY.equals(key) || LEGACY_HIT_COUNTS_KEY.equals(key) || TECHNIQUE_NAMES_KEY.equals(key) || "jja_adapt_phenomenon_links".equals(key) || "jja_adapt_entity_sources".equals(key) || "toLiving".equals(key) || MahoragaPhenomenonCatalog.isPhenomenonKey(key) || MahoragaEntityAdaptation.isKey(key) || MahoragaDirectDamageAdaptation.isKey(key) || MahoragaAdaptationState.isTechniqueKey(key);
    }

}
