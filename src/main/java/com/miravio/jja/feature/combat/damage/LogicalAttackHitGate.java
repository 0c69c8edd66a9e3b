/*
 * Suppresses repeated damage from one logical attack to the same target for the same damage role.
 * Callers open a scope (physical, projectile slash, range or cue) that pushes a HitEvent onto a
 * per-thread stack, route each hit through shouldApplyHit, then close the scope; only the top
 * event is consulted. Thread events record hit keys in a fresh in-memory set, while persistent
 * events record them in the source entity's persistent data, so repeats are caught across separate
 * scope entries that share an event id. Enter and exit must be paired with the same source, since
 * exit only pops a matching top event.
 */
package com.miravio.jja.feature.combat.damage;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyCombatPassContext;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Owns per-logical-attack dedupe for outgoing physical, source-linked cue, and
 * range combat damage.
 */
public final class LogicalAttackHitGate {
    /**
     * Damage types are matched only inside this namespace; the two paths below decide which
     * DamageRole a damage source belongs to.
     */
    private static final String JUJUTSUCRAFT_NAMESPACE = "jujutsucraft";
    private static final String DAMAGE_COMBAT_PATH = "damage_combat";
    private static final String DAMAGE_CURSE_PATH = "damage_curse";
    /**
     * Keys in the source entity's persistent data: the event id last recorded there and the tag of
     * targets already hit under it.
     */
    private static final String KEY_PERSISTENT_EVENT_ID = "jjaLogicalAttackHitEvent";
    private static final String KEY_PERSISTENT_HIT_TARGETS = "jjaLogicalAttackHitTargets";

    /**
     * Shared counter appended to physical and range event ids so each scope gets a new id and
     * never inherits earlier hits.
     */
    private static final AtomicLong RANGE_EVENT_SEQUENCE = new AtomicLong();
    /**
     * Per-thread stack of open events; the top entry is the one shouldApplyHit uses.
     */
    private static final ThreadLocal<Deque<HitEvent>> HIT_EVENTS = ThreadLocal.withInitial(ArrayDeque::new);

    private LogicalAttackHitGate() {
    }

    /**
     * A null source pushes nothing, and the id is unique per call, so dedupe only spans hits made
     * while this scope is open.
     */
    public static void enterPhysicalHitScope(@Nullable Entity source) {
        pushThreadEvent(
                EventKind.PHYSICAL,
                source,
                "physical:" + eventSourceId(source) + ":" + RANGE_EVENT_SEQUENCE.incrementAndGet());
    }

    public static void exitPhysicalHitScope(@Nullable Entity source) {
        popEvent(EventKind.PHYSICAL, source);
    }

    /**
     * The id depends only on the projectile, and hits are stored on the projectile itself, so a
     * target hit in one scope stays blocked when the same projectile enters again.
     */
    public static void enterProjectileSlashHitScope(@Nullable Entity projectile) {
        pushPersistentEvent(
                EventKind.PROJECTILE_SLASH,
                projectile,
                "projectile_slash:" + eventSourceId(projectile));
    }

    public static void exitProjectileSlashHitScope(@Nullable Entity projectile) {
        popEvent(EventKind.PROJECTILE_SLASH, projectile);
    }

    public static boolean isProjectileSlashHitScopeActive() {
        HitEvent event = currentEvent();
        return event != null && event.kind() == EventKind.PROJECTILE_SLASH;
    }

    /**
     * A range scope is not pushed over an open physical, projectile-slash or cue event, so those
     * keep control of dedupe; the matching exit then finds no range event on top and pops nothing.
     */
    public static void enterRangeAttackHitScope(@Nullable Entity source) {
        if (hasActiveAuthoritativeEvent()) {
            return;
        }
        pushThreadEvent(
                EventKind.RANGE_ATTACK,
                source,
                "range:" + eventSourceId(source) + ":" + RANGE_EVENT_SEQUENCE.incrementAndGet());
    }

    public static void exitRangeAttackHitScope(@Nullable Entity source) {
        popEvent(EventKind.RANGE_ATTACK, source);
    }

    /**
     * The event id includes values read from the source's level and from the source itself, so
     * cues run at different times get separate hit sets; the finally block pops even if the action
     * throws.
     */
    public static void runPersistentSourceCue(@Nullable Entity source, String cueId, Runnable action) {
        if (action == null) {
            return;
        }
        pushPersistentEvent(EventKind.CUE_GROUP, source, persistentCueEventId(source, cueId));
        try {
            action.run();
        } finally {
            popEvent(EventKind.CUE_GROUP, source);
        }
    }

    /**
     * Unlike runPersistentSourceCue, the id is only cue id plus source UUID, so the same cue on
     * the same source keeps blocking already-hit targets until a different event id is stored on
     * that source.
     */
    public static void runPersistentEntityCue(@Nullable Entity source, String cueId, Runnable action) {
        if (action == null) {
            return;
        }
        pushPersistentEvent(EventKind.CUE_GROUP, source, persistentEntityCueEventId(source, cueId));
        try {
            action.run();
        } finally {
            popEvent(EventKind.CUE_GROUP, source);
        }
    }

    /**
     * Returns true (apply the hit) when any argument is null, the damage type does not belong to
     * the role, or no event is open; otherwise the hit applies only the first time its key is
     * marked in the current event's store.
     */
    public static boolean shouldApplyHit(
            @Nullable Entity source,
            @Nullable Entity target,
            @Nullable DamageSource damageSource,
            DamageRole role) {
        if (source == null || target == null || role == null || !role.matches(damageSource)) {
            return true;
        }
        HitEvent event = currentEvent();
        return event == null || event.hitStore().mark(event.eventId(), target, role);
    }

    private static void pushThreadEvent(EventKind kind, @Nullable Entity source, String eventId) {
        if (source == null) {
            return;
        }
        HIT_EVENTS.get().push(new HitEvent(kind, source.m_20148_(), eventId, new ThreadHitStore()));
    }

    private static void pushPersistentEvent(EventKind kind, @Nullable Entity source, String eventId) {
        if (source == null) {
            return;
        }
        HIT_EVENTS.get().push(new HitEvent(kind, source.m_20148_(), eventId, new PersistentEntityHitStore(source)));
    }

    /**
     * Pops only when the top event has this kind and source UUID, so an unmatched exit leaves the
     * stack alone; the ThreadLocal is cleared once the stack is empty.
     */
    private static void popEvent(EventKind kind, @Nullable Entity source) {
        if (source == null) {
            return;
        }
        Deque<HitEvent> events = HIT_EVENTS.get();
        if (events.isEmpty()) {
            HIT_EVENTS.remove();
            return;
        }
        HitEvent event = events.peek();
        if (event != null && event.kind() == kind && event.sourceId().equals(source.m_20148_())) {
            events.pop();
        }
        if (events.isEmpty()) {
            HIT_EVENTS.remove();
        }
    }

    private static boolean hasActiveAuthoritativeEvent() {
        HitEvent event = currentEvent();
        return event != null && event.kind() != EventKind.RANGE_ATTACK;
    }

    @Nullable
    private static HitEvent currentEvent() {
        Deque<HitEvent> events = HIT_EVENTS.get();
        return events.isEmpty() ? null : events.peek();
    }

    private static String eventSourceId(@Nullable Entity source) {
        return source == null ? "unknown" : source.m_20148_().toString();
    }

    /**
     * For a null source both numbers fall back to their type's minimum, but the push that would
     * use this id is skipped for a null source anyway.
     */
    private static String persistentCueEventId(@Nullable Entity source, String cueId) {
        long gameTime = source == null ? Long.MIN_VALUE : source.m_9236_().m_46467_();
        int sourceTick = source == null ? Integer.MIN_VALUE : source.f_19797_;
        return cueId + ":" + eventSourceId(source) + ":" + gameTime + ":" + sourceTick;
    }

    private static String persistentEntityCueEventId(@Nullable Entity source, String cueId) {
        return cueId + ":" + eventSourceId(source);
    }

    /**
     * Example key: "range:<sourceUUID>:7:range_curse_damage:default:<targetUUID>"; the
     * twinned-body pass kind in the key lets each pass mark the same target once.
     */
    private static String hitKey(String eventId, Entity target, DamageRole role) {
        TwinnedBodyCombatPassContext.PassKind passKind = TwinnedBodyCombatPassContext.currentPassKind();
        return eventId
                + ":" + role.id()
                + ":" + (passKind == null ? "default" : passKind.name())
                + ":" + target.m_20148_();
    }

    /**
     * Yields the damage type's key path only when its namespace is the jujutsucraft one; any other
     * type, or one without a key, gives null and matches no role.
     */
    @Nullable
    private static String damageTypePath(@Nullable DamageSource damageSource) {
        if (damageSource == null) {
            return null;
        }
        return damageSource.m_269150_().m_203543_()
                .map(ResourceKey::m_135782_)
                .filter(location -> JUJUTSUCRAFT_NAMESPACE.equals(location.m_135827_()))
                .map(ResourceLocation::m_135815_)
                .orElse(null);
    }

    /**
     * Each role pairs a hit-key segment with the damage-type path it accepts; two roles share
     * damage_combat, so they differ only in the hit key.
     */
    public enum DamageRole {
        RANGE_COMBAT_PROBE("range_combat_probe", DAMAGE_COMBAT_PATH),
        EFFECT_CONFIRM_COMBAT("effect_confirm_combat", DAMAGE_COMBAT_PATH),
        RANGE_CURSE_DAMAGE("range_curse_damage", DAMAGE_CURSE_PATH);

        private final String id;
        private final String damageTypePath;

        DamageRole(String id, String damageTypePath) {
            this.id = id;
            this.damageTypePath = damageTypePath;
        }

        private String id() {
            return id;
        }

        private boolean matches(@Nullable DamageSource damageSource) {
            return damageTypePath.equals(LogicalAttackHitGate.damageTypePath(damageSource));
        }
    }

    private enum EventKind {
        PHYSICAL,
        PROJECTILE_SLASH,
        RANGE_ATTACK,
        CUE_GROUP
    }

    private interface HitStore {
        boolean mark(String eventId, Entity target, DamageRole role);
    }

    private static final class ThreadHitStore implements HitStore {
        private final Set<String> hitKeys = new HashSet<>();

        @Override
        public boolean mark(String eventId, Entity target, DamageRole role) {
            return hitKeys.add(LogicalAttackHitGate.hitKey(eventId, target, role));
        }
    }

    private static final class PersistentEntityHitStore implements HitStore {
        private final Entity source;

        private PersistentEntityHitStore(Entity source) {
            this.source = source;
        }

        /**
         * Only one event per source is remembered: a new event id overwrites the stored id and
         * empties the target tag, so alternating events lose each other's marks. Returns false
         * when the key is already set.
         */
        @Override
        public boolean mark(String eventId, Entity target, DamageRole role) {
            CompoundTag data = source.getPersistentData();
            if (!eventId.equals(data.m_128461_(KEY_PERSISTENT_EVENT_ID))) {
                data.m_128359_(KEY_PERSISTENT_EVENT_ID, eventId);
                data.m_128365_(KEY_PERSISTENT_HIT_TARGETS, new CompoundTag());
            }
            CompoundTag hitTargets = data.m_128469_(KEY_PERSISTENT_HIT_TARGETS);
            String hitKey = LogicalAttackHitGate.hitKey(eventId, target, role);
            if (hitTargets.m_128471_(hitKey)) {
                return false;
            }
            hitTargets.m_128379_(hitKey, true);
            data.m_128365_(KEY_PERSISTENT_HIT_TARGETS, hitTargets);
            return true;
        }
    }

    private record HitEvent(
            EventKind kind,
            UUID sourceId,
            String eventId,
            HitStore hitStore) {
    }
}
