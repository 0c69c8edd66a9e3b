/*
 * Static facade over one installed Runtime for technique textures, animations, size and projectile
 * visual state. Each method forwards unchanged and returns the runtime's value where there is one.
 * Until install is called, requireRuntime throws a NullPointerException naming the visual runtime.
 */
package com.miravio.jja.jujutsu.ct.jjc;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Installable runtime for JJC technique textures, animation and projectile visual state.
 */
public final class JjcTechniqueVisuals {
  /**
   * The field is volatile, so a runtime installed on one thread is visible to calls on other
   * threads.
   */
  private static volatile Runtime runtime;

  private JjcTechniqueVisuals() {
  }

  /**
   * Rejects null and replaces any earlier runtime.
   */
  public static void install(Runtime installedRuntime) {
    runtime = Objects.requireNonNull(installedRuntime, "installedRuntime");
  }

  public static void startAnimation(LevelAccessor level, Entity entity) {
    requireRuntime().startAnimation(level, entity);
  }

  /**
   * The animation string is passed as given. Its format is defined by the installed runtime.
   */
  public static void setAnimation(Entity entity, String animation) {
    requireRuntime().setAnimation(entity, animation);
  }

  public static String texture(Entity entity) {
    return requireRuntime().texture(entity);
  }

  public static String animation(Entity entity) {
    return requireRuntime().animation(entity);
  }

  public static double size(Entity entity) {
    return requireRuntime().size(entity);
  }

  /**
   * Returns the runtime's int mode for the entity unchanged.
   */
  public static int projectileSlashMode(Entity entity) {
    return requireRuntime().projectileSlashMode(entity);
  }

  /**
   * Takes only the entity, so any size bound comes from the installed runtime.
   */
  public static void clampPurpleSize(Entity entity) {
    requireRuntime().clampPurpleSize(entity);
  }

  private static Runtime requireRuntime() {
    return Objects.requireNonNull(runtime, "JJC technique visual runtime has not been installed");
  }

  public interface Runtime {
    void startAnimation(LevelAccessor level, Entity entity);

    void setAnimation(Entity entity, String animation);

    String texture(Entity entity);

    String animation(Entity entity);

    double size(Entity entity);

    int projectileSlashMode(Entity entity);

    void clampPurpleSize(Entity entity);
  }
}
