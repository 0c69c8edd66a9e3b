/*
 * Tracks nestable per-thread damage flags, one ThreadLocal depth counter per flag. An enter call
 * with active true raises its counter and returns a Scope whose close lowers it, removing the
 * entry when it would reach zero; with active false it returns a shared no-op scope, so callers
 * can always use try-with-resources. A flag reads as active while its counter is above zero, so
 * nested scopes on one thread overlap without an inner close clearing the outer one. Because the
 * state is per thread, a flag set on one thread is not seen on another.
 */
package com.miravio.jja.combat.damage;

final class JjaDamageContext {
   /**
    * Each counter is null when no scope of its kind is open on this thread, otherwise the number
    * of open scopes.
    */
   private static final ThreadLocal<Integer> SOUL_ATTACK_DEPTH = new ThreadLocal<>();
   private static final ThreadLocal<Integer> DOMAIN_SURE_HIT_DEPTH = new ThreadLocal<>();
   private static final ThreadLocal<Integer> CONTINUOUS_TECHNIQUE_HIT_DEPTH = new ThreadLocal<>();
   private static final ThreadLocal<Integer> VANILLA_DAMAGE_COOLDOWN_BYPASS_DEPTH = new ThreadLocal<>();
   private static final ThreadLocal<Integer> VANILLA_HURT_KNOCKBACK_SUPPRESSION_DEPTH = new ThreadLocal<>();
   private static final ThreadLocal<Integer> IGNORE_GUARD_DAMAGE_DEPTH = new ThreadLocal<>();
   private static final ThreadLocal<Integer> EFFECT_POISON_DAMAGE_DEPTH = new ThreadLocal<>();
   private static final ThreadLocal<Integer> NONLETHAL_EFFECT_POISON_DAMAGE_DEPTH = new ThreadLocal<>();

   private JjaDamageContext() {
   }

   public static JjaDamageContext.Scope enterSoulAttack(boolean active) {
      return enter(SOUL_ATTACK_DEPTH, active);
   }

   public static JjaDamageContext.Scope enterDomainSureHit(boolean active) {
      return enter(DOMAIN_SURE_HIT_DEPTH, active);
   }

   public static JjaDamageContext.Scope enterContinuousTechniqueHit(boolean active) {
      return enter(CONTINUOUS_TECHNIQUE_HIT_DEPTH, active);
   }

   public static JjaDamageContext.Scope enterVanillaDamageCooldownBypass(boolean active) {
      return enter(VANILLA_DAMAGE_COOLDOWN_BYPASS_DEPTH, active);
   }

   public static JjaDamageContext.Scope enterVanillaHurtKnockbackSuppression(boolean active) {
      return enter(VANILLA_HURT_KNOCKBACK_SUPPRESSION_DEPTH, active);
   }

   public static JjaDamageContext.Scope enterIgnoreGuardDamage(boolean active) {
      return enter(IGNORE_GUARD_DAMAGE_DEPTH, active);
   }

   public static JjaDamageContext.ScopeGroup enterEffectPoisonDamage(boolean active, boolean nonlethal) {
      // The nonlethal counter rises only when active is true, so for scopes opened here
      // isNonlethalEffectPoisonDamageActive implies isEffectPoisonDamageActive. Example:
      // active=true, nonlethal=false raises only the poison counter, and the group's second slot
      // holds NOOP.
      return new JjaDamageContext.ScopeGroup(
         enter(EFFECT_POISON_DAMAGE_DEPTH, active), enter(NONLETHAL_EFFECT_POISON_DAMAGE_DEPTH, active && nonlethal)
      );
   }

   public static boolean isSoulAttackActive() {
      return isActive(SOUL_ATTACK_DEPTH);
   }

   public static boolean isDomainSureHitActive() {
      return isActive(DOMAIN_SURE_HIT_DEPTH);
   }

   public static boolean isContinuousTechniqueHitActive() {
      return isActive(CONTINUOUS_TECHNIQUE_HIT_DEPTH);
   }

   public static boolean isVanillaDamageCooldownBypassActive() {
      return isActive(VANILLA_DAMAGE_COOLDOWN_BYPASS_DEPTH);
   }

   public static boolean isVanillaHurtKnockbackSuppressionActive() {
      return isActive(VANILLA_HURT_KNOCKBACK_SUPPRESSION_DEPTH);
   }

   public static boolean isIgnoreGuardDamageActive() {
      return isActive(IGNORE_GUARD_DAMAGE_DEPTH);
   }

   public static boolean isEffectPoisonDamageActive() {
      return isActive(EFFECT_POISON_DAMAGE_DEPTH);
   }

   public static boolean isNonlethalEffectPoisonDamageActive() {
      return isActive(NONLETHAL_EFFECT_POISON_DAMAGE_DEPTH);
   }

   private static JjaDamageContext.Scope enter(ThreadLocal<Integer> depthStore, boolean active) {
      if (!active) {
         return JjaDamageContext.Scope.NOOP;
      } else {
         Integer depth = depthStore.get();
         // Example: a first enter stores 1 and a nested enter stores 2; closing both sets 1 and
         // then removes the entry.
         depthStore.set(depth == null ? 1 : depth + 1);
         return new JjaDamageContext.Scope(depthStore);
      }
   }

   private static boolean isActive(ThreadLocal<Integer> depthStore) {
      // A missing entry reads as inactive, so a thread that never entered a scope needs no setup.
      Integer depth = depthStore.get();
      return depth != null && depth > 0;
   }

   public static final class Scope implements AutoCloseable {
      /**
       * Shared across calls and threads for inactive enters; its null store makes close do
       * nothing, so sharing it changes no counter.
       */
      private static final JjaDamageContext.Scope NOOP = new JjaDamageContext.Scope(null);
      private final ThreadLocal<Integer> depthStore;
      /**
       * Set on the first close so a repeated close does not lower the counter again.
       */
      private boolean closed;

      private Scope(ThreadLocal<Integer> depthStore) {
         this.depthStore = depthStore;
      }

      @Override
      public void close() {
         if (!this.closed && this.depthStore != null) {
            this.closed = true;
            Integer depth = this.depthStore.get();
            // At depth 1 or below the entry is removed instead of being set to 0, so the
            // thread-local holds nothing once no scope is open.
            if (depth != null && depth > 1) {
               this.depthStore.set(depth - 1);
            } else {
               this.depthStore.remove();
            }
         }
      }
   }

   public static final class ScopeGroup implements AutoCloseable {
      private final JjaDamageContext.Scope[] scopes;

      public ScopeGroup(JjaDamageContext.Scope... scopes) {
         this.scopes = scopes == null ? new JjaDamageContext.Scope[0] : scopes.clone();
      }

      @Override
      public void close() {
         // Closes in reverse of construction order, so for enterEffectPoisonDamage the nonlethal
         // counter is released before the poison counter.
         for (int i = this.scopes.length - 1; i >= 0; i--) {
            JjaDamageContext.Scope scope = this.scopes[i];
            if (scope != null) {
               scope.close();
            }
         }
      }
   }
}
