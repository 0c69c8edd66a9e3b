/*
 * Holds one installed JjcDomainRuntime in a static field and forwards each static call to it with
 * the same arguments and result. install must run before any other method; until then each
 * forwarding call throws NullPointerException with a fixed message.
 */
package com.miravio.jja.jujutsu.barrier.jjc;

import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class JjcDomainRuntimes {
  /**
   * volatile so that a runtime installed on one thread is seen by calls on other threads. A later
   * install replaces the earlier runtime.
   */
  private static volatile JjcDomainRuntime runtime;

  private JjcDomainRuntimes() {
  }

  /**
   * Rejects null with a NullPointerException naming the parameter, so once set the field can never
   * go back to null.
   */
  public static void install(JjcDomainRuntime installedRuntime) {
    runtime = Objects.requireNonNull(installedRuntime, "installedRuntime");
  }

  public static void executeDomainActive(LevelAccessor level, double x, double y, double z,
      Entity source) {
    requireRuntime().executeDomainActive(level, x, y, z, source);
  }

  public static boolean canDomainAttack(LevelAccessor level, Entity source, Entity target) {
    return requireRuntime().canDomainAttack(level, source, target);
  }

  public static void setReceiptMode(Entity domain, int modeId) {
    requireRuntime().setReceiptMode(domain, modeId);
  }

  public static void prepareDomainBlocks(Entity domain) {
    requireRuntime().prepareDomainBlocks(domain);
  }

  public static void tickDomainHole(LevelAccessor level, double x, double y, double z) {
    requireRuntime().tickDomainHole(level, x, y, z);
  }

  public static double radius(LevelAccessor level) {
    return requireRuntime().radius(level);
  }

  public static void setRadius(ServerLevel level, double radius) {
    requireRuntime().setRadius(level, radius);
  }

  private static JjcDomainRuntime requireRuntime() {
    return Objects.requireNonNull(runtime, "JJC domain runtime has not been installed");
  }
}
