/*
 * Records what a wheel-helmet wearer learns from incoming damage by adding to adaptation pools,
 * exposure, phenomenon parents and entity-source records in the wheel's tag. queuePendingDamage
 * stores one entry per expected hit in an entity's persistent data. Each entry is tied to the
 * current tick, numbered by a rising sequence and may name a source UUID. recordPendingDamage must
 * run for the same entity in the same tick. It then consumes the best matching entry and credits
 * that entry's progress key; when no entry fits, it keys the damage itself. The pending entries,
 * sequence and tick always live and get cleared together.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.jujutsu.ct.activation.TechniqueHeldItemRules;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class MahoragaDamageObservation {
    private static final String START_MESSAGE_KEY = "jja_adapt_start_message";
    private static final String PENDING_ENTRIES_KEY = "jja_adapt_pending_damage_entries";
    /**
     * Field names inside each pending entry compound: the progress key, the observed key and the
     * queued source's UUID string.
     */
    private static final String PENDING_KEY = "progress_key";
    private static final String PENDING_OBSERVED_KEY = "observed_key";
    private static final String PENDING_SEQUENCE_KEY = "jja_adapt_pending_damage_sequence";
    private static final String PENDING_TICK_KEY = "jja_adapt_pending_damage_tick";
    private static final String PENDING_SOURCE_KEY = "source_uuid";
    private static final String LAST_STOPPED_EXPOSURE_TICK_KEY = "jja_adapt_last_stopped_attack_exposure_tick";

    private MahoragaDamageObservation() {
    }

    /**
     * Gives "damage:" plus the source's message id; with no source or id it gives the fallback, or
     * "damage:unknown" when the fallback is null or empty.
     */
    public static String resolveDirectDamageKey(DamageSource damageSource, String fallback) {
        return MahoragaDirectDamageAdaptation.key(damageSource, fallback);
    }

    public static boolean isDirectDamageKey(String key) {
        return MahoragaDirectDamageAdaptation.isKey(key);
    }

    /**
     * Non-"damage:" keys keep originalValue; "damage:" keys are mapped onto the 0–10 view, or
     * forced to 10 when the matching fire or freezing phenomenon is complete.
     */
    public static double resolveDirectDamageProgressView(CompoundTag tag, String key, double originalValue, DamageSource damageSource) {
        return MahoragaDirectDamageAdaptation.viewProgress(tag, key, originalValue, damageSource);
    }

    public static double resolveDirectDamageLegacyProgressGate(String key, double originalValue) {
        return MahoragaDirectDamageAdaptation.legacyProgressGate(key, originalValue);
    }

    /**
     * True when the wheel tag marks the observed key, or a parent of it, as guard-ready, or when
     * entity adaptation progress for either source reaches 100. A null defender, suppressed
     * adaptation, a helmet that is not the wheel, or a wheel whose m_41783_ tag is null all give
     * false.
     */
    public static boolean hasGuardReadyAdaptationForDamage(Entity defender, DamageSource damageSource, Entity immediateSource, Entity sourceEntity) {
        if (defender == null || MahoragaWheelEquipment.suppressesActiveAdaptation(defender)) {
            return false;
        }
        ItemStack wheel = MahoragaWheelEquipment.view(defender);
        if (!MahoragaWheelEquipment.isWheelHelmet(wheel) || wheel.m_41783_() == null) {
            return false;
        }
        CompoundTag tag = wheel.m_41783_();
        String observedKey = resolveObservedDamageKey(damageSource);
        boolean techniquePhenomenonReady = !observedKey.isEmpty()
                && (MahoragaAdaptationState.isGuardReady(tag, observedKey)
                || MahoragaAdaptationHierarchy.hasGuardReadyParent(tag, observedKey));
        // Takes the larger of the two, so either the immediate source or the owning entity can
        // qualify on its own.
        double entityProgress = Math.max(
                MahoragaEntityAdaptation.maxMatchingProgress(tag, defender, damageSource, immediateSource),
                MahoragaEntityAdaptation.maxMatchingProgress(tag, defender, damageSource, sourceEntity)
        );
        return guardReadyAdaptationApplies(techniquePhenomenonReady, entityProgress);
    }

    /**
     * Example: (false, 99.9) gives false, while (false, 100.0) or (true, 0.0) gives true.
     */
    static boolean guardReadyAdaptationApplies(boolean techniquePhenomenonReady, double entityProgress) {
        return techniquePhenomenonReady || entityProgress >= 100.0;
    }

    public static void recordEntityAdaptationSourceDeath(Entity entity) {
        MahoragaEntityAdaptation.recordSourceDeath(entity);
    }

    /**
     * Credits at most one point of exposure and one of pool damage per candidate per tick. The
     * credit goes to the active technique key on the root owner's wheel, and only while that key's
     * progress is strictly between 0 and 1000.
     */
    public static void recordStoppedAttackExposure(Entity attackCandidate) {
        if (attackCandidate == null) {
            return;
        }
        Entity damageReferenceRoot = JjcEntityRelations.rootLivingOwner(attackCandidate.m_9236_(), attackCandidate);
        // Without a living root owner the candidate itself is treated as the wheel wearer.
        Entity root = damageReferenceRoot == null ? attackCandidate : damageReferenceRoot;
        if (MahoragaWheelEquipment.pausesForTechniqueDisruption(root)) {
            return;
        }
        long tick = attackCandidate.m_9236_().m_46467_();
        // The once-per-tick guard is stored on the candidate, not on the root, so two candidates
        // sharing one root can each credit the same wheel in one tick.
        CompoundTag rootData = attackCandidate.getPersistentData();
        long lastTick = EntityPersistentData.get(rootData, MahoragaEntityData.ADAPT_LAST_STOPPED_ATTACK_EXPOSURE_TICK);
        if (lastTick == tick) {
            return;
        }
        EntityPersistentData.set(rootData, MahoragaEntityData.ADAPT_LAST_STOPPED_ATTACK_EXPOSURE_TICK, tick);
        MahoragaWheelEquipment.edit(root, helmet -> {
            CompoundTag wheelTag = helmet.m_41784_();
            String techniqueKey = MahoragaAdaptationState.activeKey(wheelTag);
            // Empty key, progress at or below 0 (not started) or at or above 1000 (done) leave the
            // tag unchanged; the lambda returns false here and true after it edits.
            if (techniqueKey.isEmpty()
                    || wheelTag.m_128459_(techniqueKey) <= 0.0
                    || wheelTag.m_128459_(techniqueKey) >= 1000.0) {
                return false;
            }
            MahoragaAdaptationObservation.addExposure(wheelTag, techniqueKey, 1.0);
            MahoragaAdaptationObservation.addDamageToPool(wheelTag, techniqueKey, 1.0);
            return true;
        }, false);
    }

    /**
     * Ignores null input and non-positive amounts. A wearer waiting on revival only drops pending
     * entries. During technique disruption the start message is dropped as well, and no damage is
     * credited in either case.
     */
    public static void recordPendingDamage(LivingEntity entity, DamageSource damageSource, double amount) {
        if (entity == null || damageSource == null || amount <= 0.0) {
            return;
        }
        if (MahoragaRevivalState.isWaiting(entity)) {
            clearPendingDamage(entity.getPersistentData());
            return;
        }
        if (MahoragaWheelEquipment.pausesForTechniqueDisruption(entity)) {
            clearTransientState(entity);
            return;
        }
        CompoundTag rootData = entity.getPersistentData();
        // With no queued entries the damage is keyed from its own source.
        if (!EntityPersistentData.contains(rootData, MahoragaEntityData.ADAPT_PENDING_DAMAGE_ENTRIES)) {
            recordObservedDamageWithoutPendingEntry(entity, damageSource, amount);
            return;
        }
        long tick = entity.m_9236_().m_46467_();
        // Entries from an earlier tick are stale, so they are discarded before the damage is keyed
        // from its own source.
        if (EntityPersistentData.get(rootData, MahoragaEntityData.ADAPT_PENDING_DAMAGE_TICK) != tick) {
            clearPendingDamage(rootData);
            recordObservedDamageWithoutPendingEntry(entity, damageSource, amount);
            return;
        }
        String entryId = findPendingDamageEntryId(rootData, damageSource);
        if (entryId.isEmpty()) {
            recordObservedDamageWithoutPendingEntry(entity, damageSource, amount);
        } else {
            // The entry is still removed without a wheel, so a later hit in the same tick cannot
            // match it.
            if (!MahoragaWheelEquipment.hasWheel(entity)) {
                removePendingDamageEntry(rootData, entryId);
                return;
            }
            MahoragaWheelEquipment.edit(entity, helmet -> {
                CompoundTag wheelTag = helmet.m_41784_();
                CompoundTag entry = EntityPersistentData.get(rootData, MahoragaEntityData.ADAPT_PENDING_DAMAGE_ENTRIES).m_128469_(entryId);
                String observedKey = entry.m_128461_(PENDING_OBSERVED_KEY);
                String progressKey = entry.m_128461_(PENDING_KEY);
                // Entries queued with an empty observed key fall back to their progress key for
                // phenomenon and entity records.
                if (observedKey.isEmpty()) {
                    observedKey = progressKey;
                }
                // An empty progress key consumes the entry without crediting anything.
                if (!progressKey.isEmpty()) {
                    MahoragaAdaptationObservation.addDamageToPool(wheelTag, progressKey, amount);
                    MahoragaAdaptationObservation.addExposure(wheelTag, progressKey, resolveDamageExposure(amount));
                    MahoragaAdaptationObservation.addPhenomenonDamageToPool(wheelTag, observedKey, damageSource, amount);
                    recordEntitySourceTechniqueHit(wheelTag, entity, damageSource, observedKey);
                }
                removePendingDamageEntry(rootData, entryId);
                return true;
            }, false);
        }
    }

    public static void clearWaitingTransientState(Entity entity) {
        clearTransientState(entity);
    }

    /**
     * Returns "" for null or physical origins. A skill id above 100 gives "skill<id>" unless the
     * data's "attack" flag is set. Otherwise a non-zero "skill_domain" gives "domain" plus its
     * rounded value, e.g. 3.6 gives "domain4". Skill wins over domain: skill 150 with domain 2
     * gives "skill150".
     */
    static String techniqueAdaptationKey(Entity attackCandidate) {
        if (attackCandidate == null || AttackOrigin.resolve(attackCandidate) == JjaTechniqueAttackOrigin.PHYSICAL) {
            return "";
        }

        CompoundTag data = attackCandidate.getPersistentData();
        int skillId = AttackOrigin.skillId(attackCandidate);
        if (skillId > 100 && !data.m_128471_("attack")) {
            return "skill" + skillId;
        }

        double skillDomain = data.m_128459_("skill_domain");
        if (skillDomain != 0.0) {
            return "domain" + Math.round(skillDomain);
        }

        return "";
    }

    /**
     * Read-and-clear, so each stored start message is handed out once.
     */
    static String consumeStartMessageKey(Entity attackCandidate) {
        if (attackCandidate == null) {
            return "";
        }
        CompoundTag data = attackCandidate.getPersistentData();
        String key = EntityPersistentData.get(data, MahoragaEntityData.ADAPT_START_MESSAGE);
        EntityPersistentData.clear(data, MahoragaEntityData.ADAPT_START_MESSAGE);
        return key;
    }

    /**
     * A null or empty key clears the stored message instead of storing it; the candidate must be
     * non-null.
     */
    static void setStartMessageKey(Entity attackCandidate, String key) {
        CompoundTag data = attackCandidate.getPersistentData();
        if (key == null || key.isEmpty()) {
            EntityPersistentData.clear(data, MahoragaEntityData.ADAPT_START_MESSAGE);
        } else {
            EntityPersistentData.set(data, MahoragaEntityData.ADAPT_START_MESSAGE, key);
        }
    }

    /**
     * Entries belong to a single tick, so data from an older tick is wiped before adding. Each
     * entry is stored under the current sequence as a decimal string and the sequence is then
     * advanced by one, so later entries in a tick get larger ids. An entry gets a source UUID only
     * when immediateSource is non-null; entries without one serve as fallback matches.
     */
    static void queuePendingDamage(Entity attackCandidate, Entity immediateSource, String observedKey, String progressKey) {
        CompoundTag data = attackCandidate.getPersistentData();
        long tick = attackCandidate.m_9236_().m_46467_();
        if (EntityPersistentData.get(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_TICK) != tick) {
            clearPendingDamage(data);
        }
        CompoundTag entries = EntityPersistentData.contains(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_ENTRIES)
                ? EntityPersistentData.get(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_ENTRIES)
                : new CompoundTag();
        long sequence = EntityPersistentData.get(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_SEQUENCE);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_(PENDING_KEY, progressKey);
        entry.m_128359_(PENDING_OBSERVED_KEY, observedKey);
        if (immediateSource != null) {
            entry.m_128359_(PENDING_SOURCE_KEY, immediateSource.m_20149_());
        }
        EntityPersistentData.set(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_TICK, tick);
        EntityPersistentData.set(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_SEQUENCE, sequence + 1L);
        entries.m_128365_(String.valueOf(sequence), entry);
        EntityPersistentData.set(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_ENTRIES, entries);
    }

    static void registerEntityCandidate(Entity attackCandidate, CompoundTag tag, Entity primarySource) {
        Entity resolved = MahoragaEntityAdaptation.resolveSource(attackCandidate, primarySource);
        // Prunes a stale record for the resolved source before registering it again.
        removeDeadEntityCandidateIfNeeded(attackCandidate, tag, resolved);
        MahoragaEntityAdaptation.registerCandidate(tag, attackCandidate, resolved);
    }

    static void recordEntitySourceTechniqueHit(Entity attackCandidate, CompoundTag tag, Entity primarySource, String adaptationKey, Set<String> parentKeys) {
        Entity resolved = MahoragaEntityAdaptation.resolveSource(attackCandidate, primarySource);
        removeDeadEntityCandidateIfNeeded(attackCandidate, tag, resolved);
        MahoragaTechniqueObservation.recordName(tag, adaptationKey, resolved);
        // Only technique keys can count as complete here; phenomenonComplete is true when any
        // parent key is complete.
        boolean complete = MahoragaAdaptationState.isTechniqueKey(adaptationKey)
                && MahoragaAdaptationState.isComplete(tag, adaptationKey);
        boolean phenomenonComplete = hasCompletedPhenomenon(tag, parentKeys);
        MahoragaEntityAdaptation.recordObservation(tag, attackCandidate, resolved, adaptationKey, parentKeys, complete, phenomenonComplete);
    }

    /**
     * Pool and exposure grow only for keys already present in the wheel tag. The phenomenon pool
     * and the entity-source record are updated for every non-empty observed key.
     */
    private static void recordObservedDamageWithoutPendingEntry(LivingEntity entity, DamageSource damageSource, double amount) {
        if (!MahoragaWheelEquipment.hasWheel(entity)) {
            return;
        }
        String observedKey = resolveObservedDamageKey(damageSource);
        if (observedKey.isEmpty()) {
            return;
        }
        MahoragaWheelEquipment.edit(entity, helmet -> {
            CompoundTag wheelTag = helmet.m_41784_();
            if (MahoragaAdaptationState.hasKey(wheelTag, observedKey)) {
                MahoragaAdaptationObservation.addDamageToPool(wheelTag, observedKey, amount);
                MahoragaAdaptationObservation.addExposure(wheelTag, observedKey, resolveDamageExposure(amount));
            }
            MahoragaAdaptationObservation.addPhenomenonDamageToPool(wheelTag, observedKey, damageSource, amount);
            recordEntitySourceTechniqueHit(wheelTag, entity, damageSource, observedKey);
            return true;
        }, false);
    }

    /**
     * Tries a technique key from m_7640_'s entity, then from m_7639_'s. Last it uses the direct
     * damage key with an empty fallback, which yields "damage:<id>" or "damage:unknown", so only a
     * null source gives "".
     */
    private static String resolveObservedDamageKey(DamageSource damageSource) {
        if (damageSource == null) {
            return "";
        }
        String direct = resolveObservedTechniqueKey(damageSource.m_7640_());
        if (!direct.isEmpty()) {
            return direct;
        }
        String immediate = resolveObservedTechniqueKey(damageSource.m_7639_());
        if (!immediate.isEmpty()) {
            return immediate;
        }
        return resolveDirectDamageKey(damageSource, "");
    }

    private static String resolveObservedTechniqueKey(Entity attackCandidate) {
        String key = techniqueAdaptationKey(attackCandidate);
        if (!key.isEmpty()) {
            return key;
        }
        // Catches skill ids above 100 that the "attack" flag kept out of techniqueAdaptationKey
        // when no domain value applies. For example skill 120 with "attack" set and domain 0 gives
        // "skill120".
        int skillId = AttackOrigin.skillId(attackCandidate);
        if (skillId > 100 && AttackOrigin.resolve(attackCandidate) != JjaTechniqueAttackOrigin.PHYSICAL) {
            return "skill" + skillId;
        }
        return "";
    }

    private static void recordEntitySourceTechniqueHit(CompoundTag tag, Entity attackCandidate, DamageSource damageSource, String adaptationKey) {
        Entity damageTarget = damageSource == null ? null : damageSource.m_7640_();
        Entity damageSourceOwner = damageSource == null ? null : damageSource.m_7639_();
        // LinkedHashSet keeps the catalog's order while dropping duplicate parents, and it allows
        // "jja:is_slash" to be added.
        Set<String> parentKeys = new LinkedHashSet<>(MahoragaPhenomenonCatalog.parentsForDamage(
                adaptationKey, damageSource, damageTarget, damageSourceOwner));
        // An active slash held-item bonus on either entity adds the slash phenomenon as a parent.
        if (TechniqueHeldItemRules.hasActiveSlashHeldItemDamageBonus(damageSourceOwner)
                || TechniqueHeldItemRules.hasActiveSlashHeldItemDamageBonus(damageTarget)) {
            parentKeys.add("jja:is_slash");
        }
        MahoragaPhenomenonResolver.recordObservedParents(tag, adaptationKey, parentKeys);
        recordEntitySourceTechniqueHit(
                attackCandidate,
                tag,
                MahoragaEntityAdaptation.primarySource(attackCandidate, damageSource, damageSourceOwner),
                adaptationKey,
                parentKeys
        );
    }

    private static void removeDeadEntityCandidateIfNeeded(Entity attackCandidate, CompoundTag tag, Entity primarySource) {
        String entityKey = MahoragaEntityAdaptation.key(primarySource);
        // Whether the stored record is deleted is decided by shouldDelete for the source's entity
        // key.
        if (MahoragaEntityAdaptation.shouldDelete(attackCandidate, tag, entityKey)) {
            MahoragaAdaptationState.removeKey(tag, entityKey);
        }
    }

    /**
     * Any complete parent is enough; an empty set gives false.
     */
    private static boolean hasCompletedPhenomenon(CompoundTag tag, Set<String> parentKeys) {
        for (String phenomenonKey : parentKeys) {
            if (MahoragaAdaptationState.isComplete(tag, phenomenonKey)) {
                return true;
            }
        }
        return false;
    }

    private static void clearTransientState(Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        EntityPersistentData.clear(data, MahoragaEntityData.ADAPT_START_MESSAGE);
        clearPendingDamage(data);
    }

    /**
     * Clearing all three keys together keeps entries, sequence and tick from getting out of step.
     */
    private static void clearPendingDamage(CompoundTag data) {
        EntityPersistentData.clear(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_ENTRIES);
        EntityPersistentData.clear(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_SEQUENCE);
        EntityPersistentData.clear(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_TICK);
    }

    /**
     * Prefers the lowest-sequence entry whose stored UUID matches either entity of the damage.
     * Failing that, it takes the lowest-sequence entry with no UUID. Entries with a non-matching
     * UUID are never picked. Example: "0" (uuid A), "1" (none), "2" (uuid B): damage from B picks
     * "2", damage from C picks "1". Non-numeric ids parse to Long.MAX_VALUE, which never beats the
     * starting value under the strict comparison.
     */
    private static String findPendingDamageEntryId(CompoundTag data, DamageSource damageSource) {
        CompoundTag entries = EntityPersistentData.get(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_ENTRIES);
        String bestUuidMatch = "";
        long bestUuidSequence = Long.MAX_VALUE;
        String fallbackMatch = "";
        long fallbackSequence = Long.MAX_VALUE;
        for (String entryId : entries.m_128431_()) {
            CompoundTag entry = entries.m_128469_(entryId);
            String expectedUuid = entry.m_128461_(PENDING_SOURCE_KEY);
            long sequence = parsePendingDamageSequence(entryId);
            if (expectedUuid.isEmpty()) {
                if (sequence < fallbackSequence) {
                    fallbackSequence = sequence;
                    fallbackMatch = entryId;
                }
            } else if (matchesDamageSource(damageSource, expectedUuid) && sequence < bestUuidSequence) {
                bestUuidSequence = sequence;
                bestUuidMatch = entryId;
            }
        }
        return bestUuidMatch.isEmpty() ? fallbackMatch : bestUuidMatch;
    }

    private static long parsePendingDamageSequence(String entryId) {
        try {
            return Long.parseLong(entryId);
        } catch (NumberFormatException ignored) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Removing the last entry clears all pending state, which also resets the sequence; otherwise
     * the reduced entries are written back.
     */
    private static void removePendingDamageEntry(CompoundTag data, String entryId) {
        if (entryId.isEmpty() || !EntityPersistentData.contains(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_ENTRIES)) {
            return;
        }
        CompoundTag entries = EntityPersistentData.get(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_ENTRIES);
        entries.m_128473_(entryId);
        if (entries.m_128431_().isEmpty()) {
            clearPendingDamage(data);
        } else {
            EntityPersistentData.set(data, MahoragaEntityData.ADAPT_PENDING_DAMAGE_ENTRIES, entries);
        }
    }

    /**
     * Compares the stored UUID string against m_20149_ of each of the source's two entities,
     * skipping nulls.
     */
    private static boolean matchesDamageSource(DamageSource damageSource, String uuid) {
        Entity direct = damageSource.m_7640_();
        if (direct != null && uuid.equals(direct.m_20149_())) {
            return true;
        }
        Entity indirect = damageSource.m_7639_();
        return indirect != null && uuid.equals(indirect.m_20149_());
    }

    /**
     * Negative amounts count as 0 and amounts above 50 count as 50. Examples: 0 gives 1.0, 25
     * gives 3.5, and 80 gives 6.0.
     */
    private static double resolveDamageExposure(double amount) {
        double cappedAmount = Math.min(Math.max(amount, 0.0), 50.0);
        return 1.0 + cappedAmount / 10.0;
    }
}
