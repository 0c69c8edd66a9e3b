/*
 * Looks up items by ResourceLocation through one installed Access. resolve throws
 * IllegalStateException until install is called, and install rejects null and replaces any earlier
 * access.
 */
package com.miravio.jja.jujutsu.ct.inventory;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Installable item lookup used by technique code.
 */
public final class TechniqueItemRegistry {
  private static Access access;

  private TechniqueItemRegistry() {
  }

  public static void install(Access value) {
    access = Objects.requireNonNull(value, "access");
  }

  /**
   * May return null, as declared by Access.resolve.
   */
  @Nullable
  public static Item resolve(ResourceLocation id) {
    if (access == null) {
      throw new IllegalStateException("TechniqueItemRegistry has not been installed");
    }
    return access.resolve(id);
  }

  public interface Access {
    @Nullable
    Item resolve(ResourceLocation id);
  }
}
