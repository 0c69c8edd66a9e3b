/*
 * Exposes the per-player cursed energy state as static getters and setters keyed by entity,
 * fetching it through the player state component lookup. When an entity has no such component,
 * getters return defaults: 0 for the fractions, -1 for the color, and false for the override
 * check. Setters then return false without any effect. registerComponent hands the definition to
 * the component registry.
 */
package com.miravio.jja.jujutsu.ce.state;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import net.minecraft.world.entity.Entity;

public final class CursedEnergyStateRepository {
  /**
   * Ties the "cursed_energy" name to the state's constructor, save, load and reset methods. It
   * also supplies a copy step that passes on whether the copy follows a death.
   */
  private static final PlayerStateComponentDefinition<CursedEnergyPlayerState> COMPONENT =
      new PlayerStateComponentDefinition<>(
          "cursed_energy",
          CursedEnergyPlayerState::new,
          CursedEnergyPlayerState::writeTo,
          CursedEnergyPlayerState::readFrom,
          CursedEnergyPlayerState::reset,
          (target, source, context) -> target.copyFrom(source, context.wasDeath()));

  private CursedEnergyStateRepository() {}
  public static void registerComponent() { PlayerStateComponents.register(COMPONENT); }

  public static boolean isAvailable(Entity entity) { return state(entity) != null; }

  public static double queuedSpendFraction(Entity entity) {
    CursedEnergyPlayerState state = state(entity);
    return state == null ? 0.0D : state.queuedSpendFraction();
  }

  public static boolean setQueuedSpendFraction(Entity entity, double value) {
    CursedEnergyPlayerState state = state(entity);
    // A false result tells the caller nothing was stored because the entity has no cursed energy
    // state.
    if (state == null) return false;
    state.setQueuedSpendFraction(value);
    return true;
  }

  public static double recoveryFraction(Entity entity) {
    CursedEnergyPlayerState state = state(entity);
    return state == null ? 0.0D : state.recoveryFraction();
  }

  public static boolean setRecoveryFraction(Entity entity, double value) {
    CursedEnergyPlayerState state = state(entity);
    if (state == null) return false;
    state.setRecoveryFraction(value);
    return true;
  }

  public static boolean hasColorOverride(Entity entity) {
    CursedEnergyPlayerState state = state(entity);
    return state != null && state.hasColorOverride();
  }

  public static int colorOverride(Entity entity) {
    CursedEnergyPlayerState state = state(entity);
    return state == null ? -1 : state.colorOverride();
  }

  public static boolean setColorOverride(Entity entity, int value) {
    CursedEnergyPlayerState state = state(entity);
    if (state == null) return false;
    // The state clamps the value, so 9 is stored as 5 and 0 as -1.
    state.setColorOverride(value);
    return true;
  }

  /**
   * Passing -1 hits the setter's rule that values below 1 become -1, which clears the override. It
   * returns false when there is no state.
   */
  public static boolean clearColorOverride(Entity entity) { return setColorOverride(entity, -1); }

  private static CursedEnergyPlayerState state(Entity entity) {
    return PlayerStates.component(entity, COMPONENT);
  }
}
