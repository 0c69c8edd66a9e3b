/*
 * Decides which adaptation key is active. It checks the stored active key and, when a new one is
 * needed, chooses among incomplete stored keys by stage and by recorded damage. The stored key
 * list and the damage pool reach it through MahoragaAdaptationState.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

final class MahoragaAdaptationProgression {
    private MahoragaAdaptationProgression() {
    }

    /**
     * Has a side effect: if the active key names a phenomenon with no progress, that key is
     * removed from the tag and an empty string is returned.
     */
    static String resolveActiveKey(CompoundTag adaptationTag) {
        String activeKey = adaptationTag.m_128461_("jja_adapt_active");
        if (MahoragaAdaptationProgression.isDormantPhenomenonKey(adaptationTag, activeKey)) {
            adaptationTag.m_128473_("jja_adapt_active");
            return "";
        }
        return activeKey;
    }

    static boolean isDormantPhenomenonKey(CompoundTag adaptationTag, String key) {
        return MahoragaPhenomenonCatalog.isPhenomenonKey(key) && adaptationTag.m_128459_(key) <= 0.0;
    }

    /**
     * Candidates leave out completed keys and any key that canSelectActiveKey rejects. Among the
     * rest, keys with progress from 0 up to just below 100 come first; the other keys are
     * considered only when no such key exists. Returns an empty string when no key qualifies.
     */
    static String selectNextActiveKey(Entity entity, CompoundTag adaptationTag, List<String> storedKeys, CompoundTag damagePool) {
        ArrayList<String> incomplete = new ArrayList<>();
        ArrayList<String> stageZero = new ArrayList<>();
        for (String key : storedKeys) {
            double value = adaptationTag.m_128459_(key);
            if (value >= 1000.0 || !MahoragaAdaptationProgression.canSelectActiveKey(entity, adaptationTag, key)) continue;
            incomplete.add(key);
            if ((int)Math.floor(value / 100.0) != 0) continue;
            stageZero.add(key);
        }
        // Keys that have not yet passed the first stage take priority.
        if (!stageZero.isEmpty()) {
            return MahoragaAdaptationProgression.selectHighestDamageCandidate(damagePool, stageZero);
        }
        return MahoragaAdaptationProgression.selectHighestDamageCandidate(damagePool, incomplete);
    }

    /**
     * Rejects dormant phenomena, concrete keys whose progress is redirected to another key, and
     * entity keys that canProgress refuses.
     */
    private static boolean canSelectActiveKey(Entity entity, CompoundTag adaptationTag, String key) {
        if (MahoragaAdaptationProgression.isDormantPhenomenonKey(adaptationTag, key)) {
            return false;
        }
        if (MahoragaAdaptationState.isConcreteKey(key) && !key.equals(MahoragaAdaptationHierarchy.redirectProgressKey(adaptationTag, key))) {
            return false;
        }
        return !MahoragaEntityAdaptation.isKey(key) || MahoragaEntityAdaptation.canProgress(entity, adaptationTag, key);
    }

    /**
     * Picks at random among the candidates tied at the highest pooled damage. Example: with
     * damages a=5, b=5 and c=2, the result is a or b. If the highest damage is 0 or below, every
     * candidate is equally likely.
     */
    private static String selectHighestDamageCandidate(CompoundTag damagePool, List<String> candidates) {
        if (candidates.isEmpty()) {
            return "";
        }
        double highestDamage = Double.NEGATIVE_INFINITY;
        ArrayList<String> tied = new ArrayList<>();
        for (String candidate : candidates) {
            double damage = damagePool.m_128459_(candidate);
            if (damage > highestDamage) {
                highestDamage = damage;
                tied.clear();
                tied.add(candidate);
                continue;
            }
            if (Double.compare(damage, highestDamage) != 0) continue;
            tied.add(candidate);
        }
        List<String> selectionPool = highestDamage > 0.0 ? tied : candidates;
        return selectionPool.get(ThreadLocalRandom.current().nextInt(selectionPool.size()));
    }
}
