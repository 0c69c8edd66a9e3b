/*
 * Static facade over one installed Port for character procedures. Each public method passes its
 * arguments unchanged to the matching Port method. Until install is called, every call fails in
 * requirePort with a NullPointerException naming the missing port.
 */
package com.miravio.jja.jujutsu.ct.jjc;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Narrow gameplay boundary for character-owned JJC procedures.
 */
public final class JjcCharacterLogic {
  /**
   * The field is volatile, so a port installed on one thread is seen by later calls on other
   * threads.
   */
  private static volatile Port port;

  private JjcCharacterLogic() {
  }

  /**
   * Rejects null. Calling it again replaces the port for all later calls.
   */
  public static void install(Port characterLogic) {
    port = Objects.requireNonNull(characterLogic, "characterLogic");
  }

  public static void projectionSorcery(LevelAccessor w, Entity e) {
    requirePort().projectionSorcery(w, e);
  }

  public static void explodeAir(LevelAccessor w, Entity e) {
    requirePort().explodeAir(w, e);
  }

  public static void nanamiWeapon(LevelAccessor w, Entity e) {
    requirePort().nanamiWeapon(w, e);
  }

  /**
   * The argument order maps to the Port as w to level, x, y, z, then t to target and c to caster.
   */
  public static void attractCursedSpirit(LevelAccessor w, double x, double y, double z, Entity t, Entity c) {
    requirePort().attractCursedSpirit(w, x, y, z, t, c);
  }

  public static void bluePunch(LevelAccessor w, Entity e) {
    requirePort().bluePunch(w, e);
  }

  public static void hanamiSpear(LevelAccessor w, Entity e) {
    requirePort().hanamiSpear(w, e);
  }

  /**
   * This is the only entry point here that takes no level; only the entity is passed.
   */
  public static void initializeWoodenSpear(Entity e) {
    requirePort().initializeWoodenSpear(e);
  }

  public static void hitDomainProjectile(LevelAccessor w, Entity e) {
    requirePort().hitDomainProjectile(w, e);
  }

  public static void miguelDodgeBackstep(LevelAccessor w, Entity e) {
    requirePort().miguelDodgeBackstep(w, e);
  }

  /**
   * Reads the volatile field once per call, so a concurrent install affects only calls that start
   * after it.
   */
  private static Port requirePort() {
    return Objects.requireNonNull(port, "JJC character-logic port has not been installed");
  }

  public interface Port {
    void projectionSorcery(LevelAccessor level, Entity entity);

    void explodeAir(LevelAccessor level, Entity entity);

    void nanamiWeapon(LevelAccessor level, Entity entity);

    void attractCursedSpirit(
        LevelAccessor level,
        double x,
        double y,
        double z,
        Entity target,
        Entity caster);

    void bluePunch(LevelAccessor level, Entity entity);

    void hanamiSpear(LevelAccessor level, Entity entity);

    void initializeWoodenSpear(Entity entity);

    void hitDomainProjectile(LevelAccessor level, Entity entity);

    void miguelDodgeBackstep(LevelAccessor level, Entity entity);
  }
}
