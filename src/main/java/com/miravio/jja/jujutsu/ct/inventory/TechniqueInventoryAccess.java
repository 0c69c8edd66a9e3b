/*
 * Holds one installed Access that supplies inventory snapshots and per-stack mutations to
 * technique code. snapshot and mutate forward to it, and both throw IllegalStateException until
 * install has been called.
 */
package com.miravio.jja.jujutsu.ct.inventory;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Inventory access required by registered techniques.
 */
public final class TechniqueInventoryAccess {
  private static Access access;

  private TechniqueInventoryAccess() {
  }

  /**
   * Rejects null and replaces any previously installed access.
   */
  public static void install(Access value) {
    access = Objects.requireNonNull(value, "access");
  }

  public static List<ItemStack> snapshot(Player player) {
    return access().snapshot(player);
  }

  public static void mutate(ServerPlayer player, Function<ItemStack, StackMutation> mutation) {
    access().mutate(player, mutation);
  }

  private static Access access() {
    if (access == null) {
      throw new IllegalStateException("TechniqueInventoryAccess has not been installed");
    }
    return access;
  }

  public interface Access {
    List<ItemStack> snapshot(Player player);

    void mutate(ServerPlayer player, Function<ItemStack, StackMutation> mutation);
  }

  /**
   * Result of a mutation function for one stack: the stack to use and whether it changed. A null
   * stack is rejected when the record is built.
   */
  public record StackMutation(ItemStack stack, boolean changed) {
    public StackMutation {
      Objects.requireNonNull(stack, "stack");
    }
  }
}
