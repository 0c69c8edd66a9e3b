/*
 * Public facade over the package-private JjaDamageContext: each enter method forwards to the
 * matching JjaDamageContext call and rewraps the returned scope, and each is method reads the same
 * per-thread flag. Callers open a scope around the damage code they want flagged and close it, for
 * example with try-with-resources, so the flag holds only while that code runs.
 * enterEffectPoisonDamage returns a ScopeGroup so the poison and nonlethal-poison flags opened
 * together are released together.
 */
package com.miravio.jja.combat.damage;

public final class DamageExecutionContext {
   private DamageExecutionContext() {
   }

   public static DamageExecutionContext.Scope enterSoulAttack(boolean active) {
      return wrap(JjaDamageContext.enterSoulAttack(active));
   }

   public static DamageExecutionContext.Scope enterDomainSureHit(boolean active) {
      return wrap(JjaDamageContext.enterDomainSureHit(active));
   }

   public static DamageExecutionContext.Scope enterVanillaDamageCooldownBypass(boolean active) {
      return wrap(JjaDamageContext.enterVanillaDamageCooldownBypass(active));
   }

   public static DamageExecutionContext.Scope enterVanillaHurtKnockbackSuppression(boolean active) {
      return wrap(JjaDamageContext.enterVanillaHurtKnockbackSuppression(active));
   }

   public static DamageExecutionContext.Scope enterIgnoreGuardDamage(boolean active) {
      return wrap(JjaDamageContext.enterIgnoreGuardDamage(active));
   }

   /**
    * The inner group is closed through one method reference, so the outer ScopeGroup holds a
    * single Scope and the inner group keeps its own reverse close order.
    */
   public static DamageExecutionContext.ScopeGroup enterEffectPoisonDamage(boolean active, boolean nonlethal) {
      JjaDamageContext.ScopeGroup scopes = JjaDamageContext.enterEffectPoisonDamage(active, nonlethal);
      return new DamageExecutionContext.ScopeGroup(scopes::close);
   }

   public static boolean isSoulAttackActive() {
      return JjaDamageContext.isSoulAttackActive();
   }

   public static boolean isDomainSureHitActive() {
      return JjaDamageContext.isDomainSureHitActive();
   }

   public static boolean isVanillaDamageCooldownBypassActive() {
      return JjaDamageContext.isVanillaDamageCooldownBypassActive();
   }

   public static boolean isVanillaHurtKnockbackSuppressionActive() {
      return JjaDamageContext.isVanillaHurtKnockbackSuppressionActive();
   }

   public static boolean isIgnoreGuardDamageActive() {
      return JjaDamageContext.isIgnoreGuardDamageActive();
   }

   public static boolean isEffectPoisonDamageActive() {
      return JjaDamageContext.isEffectPoisonDamageActive();
   }

   public static boolean isNonlethalEffectPoisonDamageActive() {
      return JjaDamageContext.isNonlethalEffectPoisonDamageActive();
   }

   /**
    * Closing the returned Scope closes the wrapped JjaDamageContext scope, whose own guard makes a
    * second close do nothing, so closing twice lowers the depth only once.
    */
   private static DamageExecutionContext.Scope wrap(final JjaDamageContext.Scope scope) {
      return scope::close;
   }

   @FunctionalInterface
   public interface Scope extends AutoCloseable {
      @Override
      void close();
   }

   public static final class ScopeGroup implements AutoCloseable {
      private final DamageExecutionContext.Scope[] scopes;

      public ScopeGroup(DamageExecutionContext.Scope... scopes) {
         // The array is cloned, so later writes to the caller's varargs array do not change what
         // gets closed; a null array becomes an empty group whose close does nothing.
         this.scopes = scopes == null ? new DamageExecutionContext.Scope[0] : scopes.clone();
      }

      @Override
      public void close() {
         // Closes from last to first, so scopes opened later are released first; null entries are
         // skipped.
         for (int index = this.scopes.length - 1; index >= 0; index--) {
            if (this.scopes[index] != null) {
               this.scopes[index].close();
            }
         }
      }
   }
}
