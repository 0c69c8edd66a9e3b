/*
 * Holds the revival queries used by package code through isWaiting and canEnterWaiting. Until
 * install is called, both queries answer false.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class MahoragaRevivalState {
  private static Queries queries = new Queries() {
    @Override
    public boolean isWaiting(final Entity entity) {
      return false;
    }

    @Override
    public boolean canEnterWaiting(final ServerPlayer player) {
      return false;
    }
  };

  private MahoragaRevivalState() {
  }

  /**
   * Null is rejected with a NullPointerException naming "queries". Each call replaces the previous
   * value, so the last install wins.
   */
  public static void install(final Queries value) {
    queries = Objects.requireNonNull(value, "queries");
  }

  static boolean isWaiting(final Entity entity) {
    return queries.isWaiting(entity);
  }

  static boolean canEnterWaiting(final ServerPlayer player) {
    return queries.canEnterWaiting(player);
  }

  public interface Queries {
    boolean isWaiting(Entity entity);

    boolean canEnterWaiting(ServerPlayer player);
  }
}
