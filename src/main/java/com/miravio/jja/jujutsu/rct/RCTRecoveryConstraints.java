/*
 * Routes healing constraints through one installed `Access` implementation: seeing souls, capping
 * a requested heal, recording the amount actually healed, testing the recoverable limit, and
 * wrapping heal actions. `install` must run before any call.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.body.BodyHealthHealContext;

import java.util.Objects;

import net.minecraft.world.entity.LivingEntity;

public final class RCTRecoveryConstraints {
  private static Access access;

  private RCTRecoveryConstraints() {
  }

  public static void install(Access value) {
    // Each install replaces the previous implementation, and a null value is rejected.
    access = Objects.requireNonNull(value);
  }

  public static boolean canObserveSoul(LivingEntity entity) {
    return access().canObserveSoul(entity);
  }

  public static double capHealAmount(LivingEntity target, double requested, BodyHealthHealContext context) {
    // The capped amount comes entirely from the implementation and is returned unchanged.
    return access().capHealAmount(target, requested, context);
  }

  public static void recordActualHeal(LivingEntity target, double healedAmount, BodyHealthHealContext context) {
    access().recordActualHeal(target, healedAmount, context);
  }

  public static boolean isAtRecoverableLimit(LivingEntity entity, boolean observerCanSeeSoul) {
    return access().isAtRecoverableLimit(entity, observerCanSeeSoul);
  }

  public static void runDirectHeal(BodyHealthHealContext context, Runnable heal) {
    // The heal runnable is handed to the implementation, which alone decides whether and when it
    // runs; this class never calls it itself.
    access().runDirectHeal(context, heal);
  }

  public static void runNaturalRecovery(Runnable heal) {
    access().runNaturalRecovery(heal);
  }

  private static Access access() {
    // Calling before install throws a `NullPointerException` that names this class.
    return Objects.requireNonNull(access, "RCTRecoveryConstraints has not been installed");
  }

  /**
   * One implementation backs all six static methods.
   */
  public interface Access {
    boolean canObserveSoul(LivingEntity entity);

    double capHealAmount(LivingEntity target, double requested, BodyHealthHealContext context);

    void recordActualHeal(LivingEntity target, double healedAmount, BodyHealthHealContext context);

    boolean isAtRecoverableLimit(LivingEntity entity, boolean observerCanSeeSoul);

    void runDirectHeal(BodyHealthHealContext context, Runnable heal);

    void runNaturalRecovery(Runnable heal);
  }
}
