/*
 * Tracks a state for each attacking source entity inside an adaptation compound tag, and decides
 * when an adaptation keyed by that source may progress or should be dropped. Callers register a
 * candidate source or record what it was seen using. Each record stores the technique and
 * phenomenon keys observed. Once the completed adaptations among those keys score at least the
 * threshold, the source is marked ready, its key is registered with MahoragaAdaptationState, and
 * it gets a damage pool entry. Source deaths are held in a static map shared by all tags, and
 * canProgress and shouldDelete compare them with each source's candidate tick. Owned entities are
 * resolved to their root living owner before they are keyed.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.jujutsu.ct.display.JjaLocalizedComponents;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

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
     * Sum of capped progress a source needs before it becomes ready. Each observed completed key
     * adds at most 1000, so at least three full contributions are needed; for example 1000 + 1000
     * + 1000 reaches 3000 exactly.
     */
    private static final double READY_SCORE_THRESHOLD = 3000.0;
    // Game tick at which each source entity (by UUID) was recorded as dead.
    private static final Map<String, Long> DEAD_SOURCE_TICKS = new ConcurrentHashMap<>();

    private MahoragaEntityAdaptation() {
    }

    /**
     * A key counts only if the prefix is followed by at least one character, so "entity:" alone is
     * rejected.
     */
    static boolean isKey(String key) {
        return key != null && key.startsWith(KEY_PREFIX) && key.length() > KEY_PREFIX.length();
    }

    /**
     * A null source yields a string that fails isKey, so no state can be built from it.
     */
    static String key(Entity source) {
        return source == null ? "" : KEY_PREFIX + source.m_20149_();
    }

    /**
     * Entries are keyed by the UUID string, hold the level's game time, and are overwritten on a
     * repeat death. Nothing in this class removes them, so every tag's later isDeadAfterCandidate
     * check sees them.
     */
    static void recordSourceDeath(Entity source) {
        if (source != null) {
            DEAD_SOURCE_TICKS.put(source.m_20149_(), source.m_9236_().m_46467_());
        }
    }

    /**
     * Creates the source's state with the current tick only if it is absent, so a source that is
     * already a candidate keeps its first tick.
     */
    static void registerCandidate(CompoundTag tag, Entity target, Entity source) {
        source = resolveSource(target, source);
        if (isValidSource(target, source)) {
            ensureSourceState(tag, key(source), source);
        }
    }

    /**
     * Adds lowerKey to the observed techniques and each parent key to the observed phenomena,
     * skipping null or empty keys. The completed flags are only ever set here, never cleared.
     * Readiness is checked before the state is written back.
     */
    static void recordObservation(CompoundTag tag, Entity target, Entity source, String lowerKey, Collection<String> parentKeys, boolean completedTechniqueSeen, boolean completedPhenomenonSeen) {
        source = resolveSource(target, source);
        if (isValidSource(target, source)) {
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
    }

    /**
     * For every recorded source, sets a completed flag when any completed key was observed in that
     * group, then re-checks readiness. This lets a source become ready without a new observation.
     * Returns at once when there is no source container or the collection is empty.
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
            // The key is rebuilt from the entry name so that registration uses the same form key()
            // produces.
            markReadyIfEligible(tag, KEY_PREFIX + uuid, sourceState);
            sourceStates.m_128365_(uuid, sourceState);
        }
        tag.m_128365_(KEY_SOURCE_STATES, sourceStates);
    }

    /**
     * Readiness only goes one way: a ready state returns early, so registerKey and
     * initializeDamagePoolEntry run once per source state.
     */
    private static void markReadyIfEligible(CompoundTag tag, String key, CompoundTag sourceState) {
        if (sourceState.m_128471_(KEY_READY) || resolveCompletedObservationScore(tag, sourceState) < READY_SCORE_THRESHOLD) {
            return;
        }
        sourceState.m_128379_(KEY_READY, true);
        MahoragaAdaptationState.registerKey(tag, key);
        MahoragaAdaptationObservation.initializeDamagePoolEntry(tag, key);
    }

    private static double resolveCompletedObservationScore(CompoundTag tag, CompoundTag sourceState) {
        return tag == null || sourceState == null ? 0.0
                : completedObservedScore(tag, sourceState, KEY_OBSERVED_TECHNIQUES)
                        + completedObservedScore(tag, sourceState, KEY_OBSERVED_PHENOMENA);
    }

    // Sums the progress of completed adaptations observed in the group, each capped at 1000.
    private static double completedObservedScore(CompoundTag tag, CompoundTag sourceState, String groupKey) {
        if (!sourceState.m_128425_(groupKey, 10)) {
            return 0.0;
        }
        double score = 0.0;
        CompoundTag observedKeys = sourceState.m_128469_(groupKey);
        for (String observedKey : observedKeys.m_128431_()) {
            if (MahoragaAdaptationState.isComplete(tag, observedKey)) {
                // Progress is read from the top-level tag under the observed key and clamped to
                // 0..1000; for example, 1200, 400 and -50 add 1000, 400 and 0, for a total of
                // 1400.
                score += Math.min(Math.max(tag.m_128459_(observedKey), 0.0), 1000.0);
            }
        }
        return score;
    }

    /**
     * Needs a well-formed key, no death recorded at or after the candidate tick, a source found
     * alive by UUID in the server level, and a ready flag. A missing state reads as not ready.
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
     * Deletes when a death was recorded after candidacy, or when the source is found but no longer
     * alive. A source not found by UUID returns false, so its state is kept.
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
     * Resolves the fallback, causing and direct entities to their owners, then returns the highest
     * progress among keys registered in MahoragaAdaptationState, or 0 when none match.
     */
    static double maxMatchingProgress(CompoundTag tag, Entity target, DamageSource damageSource, Entity fallbackSource) {
        double maxProgress = 0.0;
        for (Entity source : sources(target, damageSource, fallbackSource)) {
            String key = key(source);
            if (MahoragaAdaptationState.hasKey(tag, key)) {
                maxProgress = Math.max(maxProgress, tag.m_128459_(key));
            }
        }
        return maxProgress;
    }

    /**
     * Tries the causing entity first, then the direct entity, then the fallback, each through
     * resolveSource, so a projectile's owner wins over the projectile. Returns null when none is a
     * living entity other than the target.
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

    // Prefers the root living owner of an owned entity; transient ammo without a usable owner yields null.
    static Entity resolveSource(Entity target, Entity source) {
        if (source == null) {
            return null;
        }
        boolean transientSource = isTransientSource(source);
        String ownerUuid = JjcEntityRelations.ownerUuid(source);
        if (!ownerUuid.isBlank()) {
            Entity owner = JjcEntityRelations.rootLivingOwner(source.m_9236_(), source);
            // An owner equal to the source itself or to the target is ignored, and the source then
            // stands for itself unless it is ammo.
            if (owner instanceof LivingEntity && owner != source && owner != target) {
                return owner;
            }
            return transientSource ? null : source;
        }
        return transientSource ? null : source;
    }

    /**
     * Returns an empty component unless the source is currently found alive.
     */
    static MutableComponent target(Entity context, String key) {
        LivingEntity source = resolveLivingEntity(context, key);
        return source != null && source.m_6084_() ? MahoragaAdaptationMessages.damageSourceTarget(source.m_5446_()) : JjaLocalizedComponents.empty();
    }

    /**
     * Removes only this source's entry, and drops the container once it is empty so that no empty
     * compound stays in the tag.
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

    private static Set<Entity> sources(Entity target, DamageSource damageSource, Entity fallbackSource) {
        // A linked set keeps the fallback first and drops duplicates when several inputs resolve
        // to the same owner.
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

    private static void recordObservedKey(CompoundTag sourceState, String groupKey, String key) {
        if (key == null || key.isEmpty()) {
            return;
        }
        // Observed keys are stored as boolean flags in a sub-compound, so each key appears once
        // however often it is observed.
        CompoundTag observedKeys = sourceState.m_128425_(groupKey, 10) ? sourceState.m_128469_(groupKey) : new CompoundTag();
        observedKeys.m_128379_(key, true);
        sourceState.m_128365_(groupKey, observedKeys);
    }

    private static boolean isObserved(CompoundTag sourceState, String groupKey, String key) {
        return key != null && !key.isEmpty()
                && sourceState.m_128425_(groupKey, 10)
                && sourceState.m_128469_(groupKey).m_128471_(key);
    }

    private static boolean isTransientSource(Entity source) {
        if (source == null) {
            return false;
        }
        // Ammo is recognised by membership in the forge:ranged_ammo entity type tag.
        TagKey<EntityType<?>> rangedAmmo = TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));
        return source.m_6095_().m_204039_(rangedAmmo);
    }

    /**
     * Writes both the state and the container back into the tag before returning, so callers can
     * change the returned compound and still find it stored.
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
     * Read-only lookup: when there is no container it returns a fresh detached compound and adds
     * nothing to the tag.
     */
    private static CompoundTag getSourceState(CompoundTag tag, String key) {
        return tag == null || !tag.m_128425_(KEY_SOURCE_STATES, 10) ? new CompoundTag()
                : tag.m_128469_(KEY_SOURCE_STATES).m_128469_(uuidString(key));
    }

    private static void putSourceState(CompoundTag tag, String key, CompoundTag sourceState) {
        CompoundTag states = getSourceStates(tag);
        states.m_128365_(uuidString(key), sourceState);
        tag.m_128365_(KEY_SOURCE_STATES, states);
    }

    private static CompoundTag getSourceStates(CompoundTag tag) {
        if (tag.m_128425_(KEY_SOURCE_STATES, 10)) {
            return tag.m_128469_(KEY_SOURCE_STATES);
        }
        CompoundTag states = new CompoundTag();
        tag.m_128365_(KEY_SOURCE_STATES, states);
        return states;
    }

    private static LivingEntity resolveLivingEntity(Entity context, String key) {
        UUID uuid = uuid(key);
        // The lookup needs a server level; a client level or an unparseable UUID gives null.
        if (context == null || uuid == null || !(context.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.m_8791_(uuid) instanceof LivingEntity livingEntity ? livingEntity : null;
    }

    // True when the source died at or after the tick it became a candidate.
    private static boolean isDeadAfterCandidate(CompoundTag tag, String key) {
        Long deathTick = DEAD_SOURCE_TICKS.get(uuidString(key));
        // A state without a candidate tick reads as 0, so any recorded death counts. With
        // candidate tick 500, a death at 480 gives false, and a death at 500 or 620 gives true.
        return deathTick != null && getSourceState(tag, key).m_128454_(KEY_CANDIDATE_TICK) <= deathTick.longValue();
    }

    private static UUID uuid(String key) {
        try {
            // Text that is not a valid UUID gives null instead of throwing.
            return UUID.fromString(uuidString(key));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    private static String uuidString(String key) {
        return isKey(key) ? key.substring(KEY_PREFIX.length()) : "";
    }
}
