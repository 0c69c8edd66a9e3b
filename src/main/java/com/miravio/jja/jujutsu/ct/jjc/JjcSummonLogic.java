/*
 * Static facade over one installed Port for summon, shadow and controlled-entity behaviour. Each
 * method forwards its arguments unchanged. Until install is called, requirePort throws a
 * NullPointerException naming the summon-logic port.
 */
package com.miravio.jja.jujutsu.ct.jjc;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Narrow gameplay boundary for shadow, summon, and controlled-entity behavior.
 */
public final class JjcSummonLogic {
  /**
   * The field is volatile, so an install on one thread is seen by calls on other threads.
   */
  private static volatile Port port;

  private JjcSummonLogic() {
  }

  /**
   * Rejects null and replaces any earlier port.
   */
  public static void install(Port summonLogic) {
    port = Objects.requireNonNull(summonLogic, "summonLogic");
  }

  public static void interactShikigami(LevelAccessor w, Entity s, Entity o) {
    requirePort().interactShikigami(w, s, o);
  }

  /**
   * The arguments map in order to level, x, y, z, then s to summon and o to owner.
   */
  public static void activateTenShadows(
      LevelAccessor w,
      double x,
      double y,
      double z,
      Entity s,
      Entity o) {
    requirePort().activateTenShadows(w, x, y, z, s, o);
  }

  public static void summonDolls(LevelAccessor w, double x, double y, double z, Entity o) {
    requirePort().summonDolls(w, x, y, z, o);
  }

  /**
   * Takes no level; s is the summon and o the owner.
   */
  public static void recallGaruda(Entity s, Entity o) {
    requirePort().recallGaruda(s, o);
  }

  /**
   * i is passed as the item entity and o as the owner.
   */
  public static void recallPlacedItem(LevelAccessor w, Entity i, Entity o) {
    requirePort().recallPlacedItem(w, i, o);
  }

  public static void followOwner(LevelAccessor w, Entity s) {
    requirePort().followOwner(w, s);
  }

  public static void controlMounted(Entity s) {
    requirePort().controlMounted(s);
  }

  private static Port requirePort() {
    return Objects.requireNonNull(port, "JJC summon-logic port has not been installed");
  }

  public interface Port {
    void interactShikigami(LevelAccessor level, Entity summon, Entity owner);

    void activateTenShadows(
        LevelAccessor level,
        double x,
        double y,
        double z,
        Entity summon,
        Entity owner);

    void summonDolls(LevelAccessor level, double x, double y, double z, Entity owner);

    void recallGaruda(Entity summon, Entity owner);

    void recallPlacedItem(LevelAccessor level, Entity item, Entity owner);

    void followOwner(LevelAccessor level, Entity summon);

    void controlMounted(Entity summon);
  }
}
