/*
 * Deduplicates hits within one logical attack: callers open an event scope, and shouldApplyHit
 * lets a target through once per event, role and pass id. Open events sit on a per-thread stack
 * and the top one decides; physical and range events keep hit keys in a fresh in-memory set, while
 * projectile-slash and cue events record them through LogicalHitPersistence against the source
 * entity. Each enter needs its matching exit on the same thread with the same source, since
 * popEvent only removes a top event of that kind and source. Hits whose damage type path does not
 * match the role's are always allowed.
 */
package com.miravio.jja.combat.damage;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

final class LogicalAttackHitGate {
   private static final String JUJUTSUCRAFT_NAMESPACE = "jujutsucraft";
   private static final String DAMAGE_COMBAT_PATH = "damage_combat";
   private static final String DAMAGE_CURSE_PATH = "damage_curse";
   private static final String KEY_PERSISTENT_EVENT_ID = "jjaLogicalAttackHitEvent";
   private static final String KEY_PERSISTENT_HIT_TARGETS = "jjaLogicalAttackHitTargets";
   /**
    * Shared by all threads and only incremented, so each physical or range event id differs even
    * for the same source.
    */
   private static final AtomicLong RANGE_EVENT_SEQUENCE = new AtomicLong();
   /**
    * Per-thread stack of open events; its top is the current event read by shouldApplyHit.
    */
   private static final ThreadLocal<Deque<LogicalAttackHitGate.HitEvent>> HIT_EVENTS = ThreadLocal.withInitial(ArrayDeque::new);

   private LogicalAttackHitGate() {
   }

   public static void enterPhysicalHitScope(@Nullable Entity source) {
      // A new sequence number per call means separate physical hits by the same source never share
      // hit records.
      pushThreadEvent(
         LogicalAttackHitGate.EventKind.PHYSICAL,
         source,
         "physical:" + eventSourceId(source) + ":" + RANGE_EVENT_SEQUENCE.incrementAndGet()
      );
   }

   public static void exitPhysicalHitScope(@Nullable Entity source) {
      popEvent(LogicalAttackHitGate.EventKind.PHYSICAL, source);
   }

   public static void enterProjectileSlashHitScope(@Nullable Entity projectile) {
      // The id depends only on the projectile's UUID, so every scope opened for the same
      // projectile uses one event id and its persisted records.
      pushPersistentEvent(LogicalAttackHitGate.EventKind.PROJECTILE_SLASH, projectile, "projectile_slash:" + eventSourceId(projectile));
   }

   public static void exitProjectileSlashHitScope(@Nullable Entity projectile) {
      popEvent(LogicalAttackHitGate.EventKind.PROJECTILE_SLASH, projectile);
   }

   public static boolean isProjectileSlashHitScopeActive() {
      LogicalAttackHitGate.HitEvent event = currentEvent();
      return event != null && event.kind() == LogicalAttackHitGate.EventKind.PROJECTILE_SLASH;
   }

   public static void enterRangeAttackHitScope(@Nullable Entity source) {
      // Skipped when a non-range event is on top, so the range attack's hits are checked against
      // that enclosing event; the matching exit then finds no range event on top and leaves the
      // stack as it is.
      if (!hasActiveAuthoritativeEvent()) {
         pushThreadEvent(
            LogicalAttackHitGate.EventKind.RANGE_ATTACK, source, "range:" + eventSourceId(source) + ":" + RANGE_EVENT_SEQUENCE.incrementAndGet()
         );
      }
   }

   public static void exitRangeAttackHitScope(@Nullable Entity source) {
      popEvent(LogicalAttackHitGate.EventKind.RANGE_ATTACK, source);
   }

   static DamageExecutionContext.Scope enterPersistentSourceCue(@Nullable Entity source, String cueId) {
      // The id includes game time and the source's tick count, so repeated scopes for the same cue
      // share an event id only within one tick; the returned scope pops the event on close.
      pushPersistentEvent(LogicalAttackHitGate.EventKind.CUE_GROUP, source, persistentCueEventId(source, cueId));
      return () -> popEvent(LogicalAttackHitGate.EventKind.CUE_GROUP, source);
   }

   static DamageExecutionContext.Scope enterPersistentEntityCue(@Nullable Entity source, String cueId) {
      // The id is only cue and source UUID, not tied to a tick, so every scope for the same cue
      // and source shares one event id.
      pushPersistentEvent(LogicalAttackHitGate.EventKind.CUE_GROUP, source, persistentEntityCueEventId(source, cueId));
      return () -> popEvent(LogicalAttackHitGate.EventKind.CUE_GROUP, source);
   }

   public static boolean shouldApplyHit(@Nullable Entity source, @Nullable Entity target, @Nullable DamageSource damageSource, LogicalHitRole role) {
      // A missing source, target or role, or a damage type path that differs from the role's
      // (including one outside the namespace checked in damageTypePath), bypasses the gate.
      // Example: role RANGE_CURSE_DAMAGE with a damage_combat source returns true without
      // recording anything.
      if (source == null || target == null || role == null || !role.damageTypePath().equals(damageTypePath(damageSource))) {
         return true;
      } else {
         LogicalAttackHitGate.HitEvent event = currentEvent();
         // With no open event the hit passes; otherwise mark returns true only when the key is
         // newly recorded, so a repeat hit gets false.
         return event == null ? true : event.hitStore().mark(event.eventId(), target, role);
      }
   }

   private static void pushThreadEvent(LogicalAttackHitGate.EventKind kind, @Nullable Entity source, String eventId) {
      // A null source pushes nothing, and popEvent with null does nothing, so the enter/exit pair
      // stays balanced.
      if (source != null) {
         HIT_EVENTS.get().push(new LogicalAttackHitGate.HitEvent(kind, source.m_20148_(), eventId, new LogicalAttackHitGate.ThreadHitStore()));
      }
   }

   private static void pushPersistentEvent(LogicalAttackHitGate.EventKind kind, @Nullable Entity source, String eventId) {
      if (source != null) {
         HIT_EVENTS.get().push(new LogicalAttackHitGate.HitEvent(kind, source.m_20148_(), eventId, new LogicalAttackHitGate.PersistentEntityHitStore(source)));
      }
   }

   private static void popEvent(LogicalAttackHitGate.EventKind kind, @Nullable Entity source) {
      if (source != null) {
         Deque<LogicalAttackHitGate.HitEvent> events = HIT_EVENTS.get();
         // Removing the empty deque drops the thread-local value; withInitial creates a new deque
         // on the next access.
         if (events.isEmpty()) {
            HIT_EVENTS.remove();
         } else {
            LogicalAttackHitGate.HitEvent event = events.peek();
            // A mismatched top is left in place, so an exit whose enter pushed nothing, as in
            // enterRangeAttackHitScope, pops nothing.
            if (event != null && event.kind() == kind && event.sourceId().equals(source.m_20148_())) {
               events.pop();
            }

            if (events.isEmpty()) {
               HIT_EVENTS.remove();
            }
         }
      }
   }

   // Any non-range event on top of the stack takes precedence over a nested range attack scope.
   private static boolean hasActiveAuthoritativeEvent() {
      LogicalAttackHitGate.HitEvent event = currentEvent();
      return event != null && event.kind() != LogicalAttackHitGate.EventKind.RANGE_ATTACK;
   }

   @Nullable
   private static LogicalAttackHitGate.HitEvent currentEvent() {
      Deque<LogicalAttackHitGate.HitEvent> events = HIT_EVENTS.get();
      return events.isEmpty() ? null : events.peek();
   }

   private static String eventSourceId(@Nullable Entity source) {
      return source == null ? "unknown" : source.m_20148_().toString();
   }

   private static String persistentCueEventId(@Nullable Entity source, String cueId) {
      // Long.MIN_VALUE and Integer.MIN_VALUE are used when source is null; pushPersistentEvent
      // then pushes nothing, so that id goes unused.
      long gameTime = source == null ? Long.MIN_VALUE : source.m_9236_().m_46467_();
      int sourceTick = source == null ? Integer.MIN_VALUE : source.f_19797_;
      return cueId + ":" + eventSourceId(source) + ":" + gameTime + ":" + sourceTick;
   }

   private static String persistentEntityCueEventId(@Nullable Entity source, String cueId) {
      return cueId + ":" + eventSourceId(source);
   }

   private static String hitKey(String eventId, Entity target, LogicalHitRole role) {
      // The pass id is part of the key, so a target can be hit once per role in each pass of an
      // event; currentPassId throws IllegalStateException if no access is installed. Example:
      // event "range:u:7", role range_curse_damage, pass p1, target t gives
      // "range:u:7:range_curse_damage:p1:t".
      String passId = LogicalHitPassContext.currentPassId();
      return eventId + ":" + role.id() + ":" + passId + ":" + String.valueOf(target.m_20148_());
   }

   @Nullable
   private static String damageTypePath(@Nullable DamageSource damageSource) {
      // Returns the path only for a damage type in the namespace compared below and null
      // otherwise, and null never equals a role's path.
      return damageSource == null
         ? null
         : damageSource.m_269150_()
            .m_203543_()
            .map(ResourceKey::m_135782_)
            .filter(location -> "jujutsucraft".equals(location.m_135827_()))
            .map(location -> location.m_135815_())
            .orElse(null);
   }

   private static enum EventKind {
      PHYSICAL,
      PROJECTILE_SLASH,
      RANGE_ATTACK,
      CUE_GROUP;
   }

   /**
    * sourceId lets popEvent confirm that an exit belongs to the same source as the event on top.
    */
   private record HitEvent(LogicalAttackHitGate.EventKind kind, UUID sourceId, String eventId, LogicalAttackHitGate.HitStore hitStore) {
   }

   private interface HitStore {
      boolean mark(String eventId, Entity target, LogicalHitRole role);
   }

   private static final class PersistentEntityHitStore implements LogicalAttackHitGate.HitStore {
      private final Entity source;

      private PersistentEntityHitStore(Entity source) {
         this.source = source;
      }

      @Override
      public boolean mark(String eventId, Entity target, LogicalHitRole role) {
         String hitKey = LogicalAttackHitGate.hitKey(eventId, target, role);
         // The duplicate decision is left to LogicalHitPersistence, which throws
         // IllegalStateException if no access is installed.
         return LogicalHitPersistence.mark(this.source, eventId, hitKey);
      }
   }

   private static final class ThreadHitStore implements LogicalAttackHitGate.HitStore {
      /**
       * Lives only as long as its event, so these records are gone once the event is popped.
       */
      private final Set<String> hitKeys = new HashSet<>();

      @Override
      public boolean mark(String eventId, Entity target, LogicalHitRole role) {
         return this.hitKeys.add(LogicalAttackHitGate.hitKey(eventId, target, role));
      }
   }
}
