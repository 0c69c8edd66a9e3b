/*
 * Static facade over one installed Port for technique procedure branches: changing, resetting and
 * applying selections, domain activation, lookups, CE changes and cursed speech. Each public
 * method passes its arguments unchanged to the matching Port method and returns its result where
 * there is one. Until install is called, requirePort throws a NullPointerException naming the
 * technique-logic port.
 */
package com.miravio.jja.jujutsu.ct.jjc;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Narrow gameplay boundary for technique procedure branches.
 */
public final class JjcTechniqueLogic {
  /**
   * The field is volatile, so a port installed on one thread is visible to calls made on other
   * threads.
   */
  private static volatile Port port;

  private JjcTechniqueLogic() {
  }

  /**
   * Rejects null. A later install replaces the port for all following calls.
   */
  public static void install(Port techniqueLogic) {
    port = Objects.requireNonNull(techniqueLogic, "techniqueLogic");
  }

  public static void changeSelection(LevelAccessor w, double x, double y, double z, Entity e) {
    requirePort().changeSelection(w, x, y, z, e);
  }

  public static void resetSelection(LevelAccessor w, double x, double y, double z, Entity e) {
    requirePort().resetSelection(w, x, y, z, e);
  }

  /**
   * Returns the port's boolean result unchanged. This facade adds no default when no port is
   * installed; the call throws instead.
   */
  public static boolean locateRika(LevelAccessor w, Entity e) {
    return requirePort().locateRika(w, e);
  }

  public static boolean locateLiquidMetal(LevelAccessor w, Entity e) {
    return requirePort().locateLiquidMetal(w, e);
  }

  public static boolean locateTrueSphere(LevelAccessor w, Entity e) {
    return requirePort().locateTrueSphere(w, e);
  }

  public static void activateDomain(LevelAccessor w, double x, double y, double z, Entity e) {
    requirePort().activateDomain(w, x, y, z, e);
  }

  public static void applySelection(LevelAccessor w, double x, double y, double z, Entity e) {
    requirePort().applySelection(w, x, y, z, e);
  }

  public static void equipDefaultSelection(Entity e) {
    requirePort().equipDefaultSelection(e);
  }

  /**
   * The index comes back as a double from the port, with no rounding here.
   */
  public static double tenShadowsIndex(Entity e) {
    return requirePort().tenShadowsIndex(e);
  }

  /**
   * The amount is forwarded as given, with no range check or sign handling in this facade.
   */
  public static void changeCE(Entity e, double amount) {
    requirePort().changeCE(e, amount);
  }

  public static void refreshDamage(Entity e) {
    requirePort().refreshDamage(e);
  }

  public static void executeCursedSpeech(LevelAccessor w, Entity e) {
    requirePort().executeCursedSpeech(w, e);
  }

  /**
   * Reads the volatile field once per call.
   */
  private static Port requirePort() {
    return Objects.requireNonNull(port, "JJC technique-logic port has not been installed");
  }

  public interface Port {
    void changeSelection(LevelAccessor level, double x, double y, double z, Entity entity);

    void resetSelection(LevelAccessor level, double x, double y, double z, Entity entity);

    boolean locateRika(LevelAccessor level, Entity entity);

    boolean locateLiquidMetal(LevelAccessor level, Entity entity);

    boolean locateTrueSphere(LevelAccessor level, Entity entity);

    void activateDomain(LevelAccessor level, double x, double y, double z, Entity entity);

    void applySelection(LevelAccessor level, double x, double y, double z, Entity entity);

    void equipDefaultSelection(Entity entity);

    double tenShadowsIndex(Entity entity);

    void changeCE(Entity entity, double amount);

    void refreshDamage(Entity entity);

    void executeCursedSpeech(LevelAccessor level, Entity entity);
  }
}
