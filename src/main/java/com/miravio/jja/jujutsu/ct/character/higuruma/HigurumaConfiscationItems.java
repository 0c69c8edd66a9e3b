/*
 * Holds the supplier for the transparent confiscated-armor item and a factory that creates that
 * item. The supplier throws until registration code installs a working one.
 */
package com.miravio.jja.jujutsu.ct.character.higuruma;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class HigurumaConfiscationItems {
  public static Supplier<Item> TRANSPARENT_CONFISCATED_ARMOR = uninitialized("transparent_confiscated_armor");

  private HigurumaConfiscationItems() {
  }

  public static Item createTransparentConfiscatedArmor() {
    return new TransparentConfiscatedArmorItem();
  }

  public static void installTransparentConfiscatedArmor(Supplier<Item> item) {
    TRANSPARENT_CONFISCATED_ARMOR = Objects.requireNonNull(item, "item");
  }

  /**
   * Every get() on the returned supplier throws an IllegalStateException that names the id, so any
   * use of the item before install fails at once.
   */
  private static <T> Supplier<T> uninitialized(String id) {
    return () -> {
      throw new IllegalStateException("JJA content has not been registered: " + id);
    };
  }
}
