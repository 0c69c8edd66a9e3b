/*
 * Routes the advancement, efficiency and tick-permission queries through one installed `Access`
 * implementation. `install` must run before any query; otherwise `access()` throws a
 * `NullPointerException` with an explanatory message.
 */
package com.miravio.jja.jujutsu.rct;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RCTPrerequisites {
  private static Access access;

  private RCTPrerequisites() {
  }

  public static void install(Access value) {
    // A later install replaces the earlier one, and a null value is rejected.
    access = Objects.requireNonNull(value);
  }

  public static boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId) {
    return access().hasAdvancement(player, advancementId);
  }

  /**
   * The returned boolean is whatever the installed implementation reports; this class adds no
   * logic of its own.
   */
  public static boolean awardAdvancement(ServerPlayer player, ResourceLocation advancementId) {
    return access().awardAdvancement(player, advancementId);
  }

  public static boolean isEffectiveSukuna(ServerPlayer player) {
    return access().isEffectiveSukuna(player);
  }

  public static boolean hasCtEfficiencyAtLeast(ServerPlayer player, double threshold) {
    return access().hasCtEfficiencyAtLeast(player, threshold);
  }

  public static boolean isActiveTickAllowed(ServerPlayer player) {
    return access().isActiveTickAllowed(player);
  }

  private static Access access() {
    // Failing here, rather than on a null dereference, names the missing install in the error.
    return Objects.requireNonNull(access, "RCTPrerequisites has not been installed");
  }

  /**
   * A single implementation serves every static query in this class.
   */
  public interface Access {
    boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId);

    boolean awardAdvancement(ServerPlayer player, ResourceLocation advancementId);

    boolean isEffectiveSukuna(ServerPlayer player);

    boolean hasCtEfficiencyAtLeast(ServerPlayer player, double threshold);

    boolean isActiveTickAllowed(ServerPlayer player);
  }
}
