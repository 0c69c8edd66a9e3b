/*
 * Tracks, for each entity that hurts a target, whether that source has earned its own adaptation
 * entry. The entry's key is "entity:" plus the source's m_20149_ value. Callers register a source
 * as a candidate or record observations against it, and each source gets a state compound under
 * jja_adapt_entity_sources. That compound holds a candidate tick, sets of observed technique and
 * phenomenon keys, and completion flags. When the completed observed keys score at least 3000, the
 * source is marked ready and MahoragaAdaptation creates its key and damage-pool entry. A static
 * death-tick map lets canProgress and shouldDelete retire sources that died after becoming
 * candidates.
 */
package com.miravio.jja.feature.jja.technique.family.mahoraga;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.shared.display.JjaLocalizedComponents;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

final class MahoragaEntityAdaptation {
    static final String KEY_PREFIX = "entity:";
    static final String KEY_SOURCE_STATES = "jja_adapt_entity_sources";
    private static final String KEY_CANDIDATE_TICK = "candidate_tick";
    private static final String KEY_COMPLETED_TECHNIQUE_SEEN = "completed_technique_seen";
    private static final String KEY_COMPLETED_PHENOMENON_SEEN = "completed_phenomenon_seen";
    private static final String KEY_OBSERVED_TECHNIQUES = "observed_techniques";
    private static final String KEY_OBSERVED_PHENOMENA = "observed_phenomena";
    private static final String KEY_READY = "ready";
    /**
     * Each observed key adds at most 1000 in completedObservedScore, so readiness needs at least
     * three capped contributions across both groups. For example, three completed keys at 1000
     * each reach exactly 3000, while 1000 + 1000 + 999 does not.
     */
    private static final double READY_SCORE_THRESHOLD = 3000.0;

    /**
     * Keyed by the bare identifier string without the "entity:" prefix and shared by every tag
     * this class reads, so one recorded death affects that source's state in all of them.
     */
    private static final Map<String, Long> DEAD_SOURCE_TICKS = new ConcurrentHashMap<>();

    private MahoragaEntityAdaptation() {
    }

    /**
     * Rejects null and the bare prefix, so "entity:" alone is not a key.
     */
    static boolean isKey(String key) {
        return key != null && key.startsWith(KEY_PREFIX) && key.length() > KEY_PREFIX.length();
    }

    /**
     * A null source gives "", which fails isKey, so later lookups treat it as having no key.
     */
    static String key(Entity source) {
        return source == null ? "" : KEY_PREFIX + source.m_20149_();
    }

    /**
     * A later death of the same source overwrites the earlier tick, and isDeadAfterCandidate
     * compares that tick with the stored candidate tick.
     */
    static void recordSourceDeath(Entity source) {
        if (source != null) {
            DEAD_SOURCE_TICKS.put(source.m_20149_(), source.m_9236_().m_46467_());
        }
    }

    /**
     * The source is resolved to its owner first, so damage from owned entities registers against
     * the owner. Sources that fail resolution or equal the target leave the tag untouched.
     */
    static void registerCandidate(CompoundTag tag, Entity target, Entity source) {
        source = resolveSource(target, source);
        if (!isValidSource(target, source)) {
            return;
        }
        ensureSourceState(tag, key(source), source);
    }

    /**
     * lowerKey goes into observed_techniques and each parent key into observed_phenomena. The
     * completion flags are only ever set, never cleared, and readiness is checked before the state
     * is written back.
     */
    static void recordObservation(CompoundTag tag, Entity target, Entity source, String lowerKey, Collection<String> parentKeys,
            boolean completedTechniqueSeen, boolean completedPhenomenonSeen) {
        source = resolveSource(target, source);
        if (!isValidSource(target, source)) {
            return;
        }

        String key = key(source);
        CompoundTag sourceState = ensureSourceState(tag, key, source);
        recordObservedKey(sourceState, KEY_OBSERVED_TECHNIQUES, lowerKey);
        if (parentKeys != null) {
            for (String parentKey : parentKeys) {
                recordObservedKey(sourceState, KEY_OBSERVED_PHENOMENA, parentKey);
            }
        }
        if (completedTechniqueSeen) {
            sourceState.m_128379_(KEY_COMPLETED_TECHNIQUE_SEEN, true);
        }
        if (completedPhenomenonSeen) {
            sourceState.m_128379_(KEY_COMPLETED_PHENOMENON_SEEN, true);
        }
        markReadyIfEligible(tag, key, sourceState);
        putSourceState(tag, key, sourceState);
    }

    /**
     * For every stored source, any completed key that source observed as a technique or a
     * phenomenon sets the matching flag. Every source is then rechecked for readiness. The method
     * does nothing when there are no states or the collection is null or empty.
     */
    static void recordCompletedAdaptations(CompoundTag tag, Collection<String> completedKeys) {
        if (tag == null || completedKeys == null || completedKeys.isEmpty() || !tag.m_128425_(KEY_SOURCE_STATES, 10)) {
            return;
        }
        CompoundTag sourceStates = tag.m_128469_(KEY_SOURCE_STATES);
        for (String uuid : sourceStates.m_128431_()) {
            CompoundTag sourceState = sourceStates.m_128469_(uuid);
            for (String completedKey : completedKeys) {
                if (isObserved(sourceState, KEY_OBSERVED_TECHNIQUES, completedKey)) {
                    sourceState.m_128379_(KEY_COMPLETED_TECHNIQUE_SEEN, true);
                }
                if (isObserved(sourceState, KEY_OBSERVED_PHENOMENA, completedKey)) {
                    sourceState.m_128379_(KEY_COMPLETED_PHENOMENON_SEEN, true);
                }
            }
            // States are stored without the prefix, so the full key is rebuilt here for key
            // registration.
            markReadyIfEligible(tag, KEY_PREFIX + uuid, sourceState);
            sourceStates.m_128365_(uuid, sourceState);
        }
        tag.m_128365_(KEY_SOURCE_STATES, sourceStates);
    }

    /**
     * Ready is one-way, so key registration and damage-pool setup run only on the first call that
     * crosses the threshold, not on every later observation.
     */
    private static void markReadyIfEligible(CompoundTag tag, String key, CompoundTag sourceState) {
        if (sourceState.m_128471_(KEY_READY) || resolveCompletedObservationScore(tag, sourceState) < READY_SCORE_THRESHOLD) {
            return;
        }
        sourceState.m_128379_(KEY_READY, true);
        MahoragaAdaptation.registerAdaptationKey(tag, key);
        MahoragaAdaptation.initializeDamagePoolEntry(tag, key);
    }

    private static double resolveCompletedObservationScore(CompoundTag tag, CompoundTag sourceState) {
        if (tag == null || sourceState == null) {
            return 0.0D;
        }
        return completedObservedScore(tag, sourceState, KEY_OBSERVED_TECHNIQUES)
                + completedObservedScore(tag, sourceState, KEY_OBSERVED_PHENOMENA);
    }

    /**
     * Sums, for each observed key that MahoragaAdaptation reports as completed, the tag's value at
     * that key clamped to 0..1000. For example, completed keys holding 1500, -20 and 400 give 1000
     * + 0 + 400 = 1400. A key observed in both groups is counted once in each sum.
     */
    private static double completedObservedScore(CompoundTag tag, CompoundTag sourceState, String groupKey) {
        if (!sourceState.m_128425_(groupKey, 10)) {
            return 0.0D;
        }
        double score = 0.0D;
        CompoundTag observedKeys = sourceState.m_128469_(groupKey);
        for (String observedKey : observedKeys.m_128431_()) {
            if (MahoragaAdaptation.hasCompletedAdaptation(tag, observedKey)) {
                score += Math.min(Math.max(tag.m_128459_(observedKey), 0.0D), 1000.0D);
            }
        }
        return score;
    }

    /**
     * Returns false for a malformed key, a source whose recorded death is at or after its
     * candidate tick, a source not found in the context's server level, or one failing m_6084_.
     * Otherwise the stored ready flag decides.
     */
    static boolean canProgress(Entity context, CompoundTag tag, String key) {
        if (!isKey(key) || isDeadAfterCandidate(tag, key)) {
            return false;
        }
        LivingEntity source = resolveLivingEntity(context, key);
        if (source == null || !source.m_6084_()) {
            return false;
        }
        CompoundTag sourceState = getSourceState(tag, key);
        return sourceState.m_128471_(KEY_READY);
    }

    /**
     * A source that cannot be resolved returns false, so its entry is kept. Only a recorded death
     * after candidacy, or a resolved source failing m_6084_, asks for deletion.
     */
    static boolean shouldDelete(Entity context, CompoundTag tag, String key) {
        if (!isKey(key)) {
            return false;
        }
        if (isDeadAfterCandidate(tag, key)) {
            return true;
        }
        LivingEntity source = resolveLivingEntity(context, key);
        return source != null && !source.m_6084_();
    }

    /**
     * Returns the highest tag value among the resolved sources that already have an adaptation
     * key, or 0 when none has one.
     */
    static double maxMatchingProgress(CompoundTag tag, Entity target, DamageSource damageSource, Entity fallbackSource) {
        double maxProgress = 0.0D;
        for (Entity source : sources(target, damageSource, fallbackSource)) {
            String key = key(source);
            if (MahoragaAdaptation.hasAdaptationKey(tag, key)) {
                maxProgress = Math.max(maxProgress, tag.m_128459_(key));
            }
        }
        return maxProgress;
    }

    /**
     * Priority is m_7639_, then m_7640_, then the fallback. Each is resolved through its owner
     * before being checked against the target.
     */
    static Entity primarySource(Entity target, DamageSource damageSource, Entity fallbackSource) {
        if (damageSource != null) {
            Entity source = resolveSource(target, damageSource.m_7639_());
            if (isValidSource(target, source)) {
                return source;
            }
            Entity directSource = resolveSource(target, damageSource.m_7640_());
            if (isValidSource(target, directSource)) {
                return directSource;
            }
        }
        Entity source = resolveSource(target, fallbackSource);
        return isValidSource(target, source) ? source : null;
    }

    /**
     * An owned source is redirected to its root living owner only when that owner differs from
     * both the source and the target. Otherwise the source itself is kept, unless it is ranged
     * ammo, which gives null. For example, an arrow whose owner cannot be resolved gives null,
     * while a non-ammo entity owned by the target gives the entity itself.
     */
    static Entity resolveSource(Entity target, Entity source) {
        if (source == null) {
            return null;
        }
        boolean transientSource = isTransientSource(source);
        String ownerUuid = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(source);
        if (!ownerUuid.isBlank()) {
            Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(source.m_9236_(), source);
            if (owner instanceof LivingEntity && owner != source && owner != target) {
                return owner;
            }
            return transientSource ? null : source;
        }
        return transientSource ? null : source;
    }

    /**
     * A display component is produced only for a resolvable source passing m_6084_; any other case
     * gives an empty component.
     */
    static MutableComponent target(Entity context, String key) {
        LivingEntity source = resolveLivingEntity(context, key);
        if (source != null && source.m_6084_()) {
            return MahoragaAdaptationMessages.damageSourceTarget(source.m_5446_());
        }
        return JjaLocalizedComponents.empty();
    }

    /**
     * When the last state is removed, the whole container is dropped so no empty compound stays in
     * the tag. Recorded death ticks are not touched.
     */
    static void clearState(CompoundTag tag, String key) {
        if (!isKey(key) || !tag.m_128425_(KEY_SOURCE_STATES, 10)) {
            return;
        }
        CompoundTag states = tag.m_128469_(KEY_SOURCE_STATES);
        states.m_128473_(uuidString(key));
        if (states.m_128431_().isEmpty()) {
            tag.m_128473_(KEY_SOURCE_STATES);
        } else {
            tag.m_128365_(KEY_SOURCE_STATES, states);
        }
    }

    private static boolean isValidSource(Entity target, Entity source) {
        return source instanceof LivingEntity && source != target;
    }

    /**
     * Insertion order is fallback, m_7639_, then m_7640_. The set collapses entries that resolve
     * to the same owner, so that owner is checked only once.
     */
    private static Set<Entity> sources(Entity target, DamageSource damageSource, Entity fallbackSource) {
        Set<Entity> sources = new LinkedHashSet<>();
        addSource(sources, target, fallbackSource);
        if (damageSource != null) {
            addSource(sources, target, damageSource.m_7639_());
            addSource(sources, target, damageSource.m_7640_());
        }
        return sources;
    }

    private static void addSource(Set<Entity> sources, Entity target, Entity source) {
        Entity resolvedSource = resolveSource(target, source);
        if (isValidSource(target, resolvedSource)) {
            sources.add(resolvedSource);
        }
    }

    /**
     * Null or empty keys are ignored, and recording the same key twice just sets the same flag
     * again.
     */
    private static void recordObservedKey(CompoundTag sourceState, String groupKey, String key) {
        if (key == null || key.isEmpty()) {
            return;
        }
        CompoundTag observedKeys = sourceState.m_128425_(groupKey, 10) ? sourceState.m_128469_(groupKey) : new CompoundTag();
        observedKeys.m_128379_(key, true);
        sourceState.m_128365_(groupKey, observedKeys);
    }

    private static boolean isObserved(CompoundTag sourceState, String groupKey, String key) {
        return key != null && !key.isEmpty()
                && sourceState.m_128425_(groupKey, 10)
                && sourceState.m_128469_(groupKey).m_128471_(key);
    }

    /**
     * A transient source is any entity whose type is in the forge:ranged_ammo tag.
     */
    private static boolean isTransientSource(Entity source) {
        if (source == null) {
            return false;
        }
        TagKey<EntityType<?>> rangedAmmo = TagKey.m_203882_(
                Registries.f_256939_,
                ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo")
        );
        return source.m_6095_().m_204039_(rangedAmmo);
    }

    /**
     * The candidate tick is written only when absent, so re-registering keeps the first tick that
     * isDeadAfterCandidate compares against.
     */
    private static CompoundTag ensureSourceState(CompoundTag tag, String key, Entity source) {
        CompoundTag states = getSourceStates(tag);
        String uuid = uuidString(key);
        CompoundTag sourceState = states.m_128425_(uuid, 10) ? states.m_128469_(uuid) : new CompoundTag();
        if (!sourceState.m_128425_(KEY_CANDIDATE_TICK, 4)) {
            sourceState.m_128356_(KEY_CANDIDATE_TICK, source.m_9236_().m_46467_());
        }
        states.m_128365_(uuid, sourceState);
        tag.m_128365_(KEY_SOURCE_STATES, states);
        return sourceState;
    }

    /**
     * When the container is missing, this returns a new compound that is not attached to the tag,
     * so changes made to it are not stored.
     */
    private static CompoundTag getSourceState(CompoundTag tag, String key) {
        if (tag == null || !tag.m_128425_(KEY_SOURCE_STATES, 10)) {
            return new CompoundTag();
        }
        return tag.m_128469_(KEY_SOURCE_STATES).m_128469_(uuidString(key));
    }

    private static void putSourceState(CompoundTag tag, String key, CompoundTag sourceState) {
        CompoundTag states = getSourceStates(tag);
        states.m_128365_(uuidString(key), sourceState);
        tag.m_128365_(KEY_SOURCE_STATES, states);
    }

    /**
     * Creates and attaches the container when missing, so callers can write into the returned
     * compound directly.
     */
    private static CompoundTag getSourceStates(CompoundTag tag) {
        if (tag.m_128425_(KEY_SOURCE_STATES, 10)) {
            return tag.m_128469_(KEY_SOURCE_STATES);
        }
        CompoundTag states = new CompoundTag();
        tag.m_128365_(KEY_SOURCE_STATES, states);
        return states;
    }

    /**
     * Works only on server levels and only for keys whose identifier parses as a UUID. Any entity
     * that is not a LivingEntity gives null.
     */
    private static LivingEntity resolveLivingEntity(Entity context, String key) {
        UUID uuid = uuid(key);
        if (context == null || uuid == null || !(context.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Entity source = serverLevel.m_8791_(uuid);
        return source instanceof LivingEntity livingEntity ? livingEntity : null;
    }

    /**
     * Dead means death tick >= candidate tick. For example, a candidate at 100 with a death at 250
     * is dead. If that identifier is registered afresh at 300 after clearState, 300 > 250, so it
     * is not dead.
     */
    private static boolean isDeadAfterCandidate(CompoundTag tag, String key) {
        Long deathTick = DEAD_SOURCE_TICKS.get(uuidString(key));
        if (deathTick == null) {
            return false;
        }
        return getSourceState(tag, key).m_128454_(KEY_CANDIDATE_TICK) <= deathTick;
    }

    /**
     * UUID.fromString throws IllegalArgumentException on malformed or empty text, which becomes
     * null.
     */
    private static UUID uuid(String key) {
        try {
            return UUID.fromString(uuidString(key));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Strips the prefix; anything that is not a key gives "".
     */
    private static String uuidString(String key) {
        return isKey(key) ? key.substring(KEY_PREFIX.length()) : "";
    }
}
