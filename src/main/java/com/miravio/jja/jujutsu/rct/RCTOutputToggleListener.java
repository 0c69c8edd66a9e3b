/*
 * Holds one replaceable callback that runs when a player's output toggle changes. It starts as a
 * no-op, so `notifyChanged` works before any install.
 */
package com.miravio.jja.jujutsu.rct;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public final class RCTOutputToggleListener {
  private static Consumer<ServerPlayer> listener = player -> {
  };

  private RCTOutputToggleListener() {
  }

  public static void install(Consumer<ServerPlayer> value) {
    // Each install replaces the previous listener, and a null listener is rejected.
    listener = Objects.requireNonNull(value, "listener");
  }

  static void notifyChanged(ServerPlayer player) {
    listener.accept(player);
  }
}
