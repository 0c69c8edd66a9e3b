/*
 * Forge event handlers for the player lifecycle: clone, login, respawn, tick and logout. Leaving
 * and replaced player objects have their input, dodge, anti-domain hold and fly-space runtime
 * state cleared. Players who are present again have RCT runtime state cleared, the preference
 * initializer applied and their state synced. The preference initializer is a replaceable
 * predicate that defaults to doing nothing.
 */
package com.miravio.jja.registration;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainHoldService;
import com.miravio.jja.jujutsu.barrier.de.DomainExpansionCleanupService;
import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.jujutsu.progression.scaling.PlayerLevelSpawnScaling;
import com.miravio.jja.jujutsu.rct.RCTProgressionService;
import com.miravio.jja.jujutsu.rct.RCTStateService;
import com.miravio.jja.player.input.PlayerInputState;
import com.miravio.jja.player.mobility.dodge.DodgeService;
import com.miravio.jja.player.mobility.fly.FlySpaceControlService;
import com.miravio.jja.player.state.PlayerStates;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

final class PlayerLifecycleComposition
{
  /**
   * The default accepts nothing and has no effect, so preference setup is skipped until
   * installPreferenceInitializer runs. The predicate's boolean result is never used.
   */
  private static Predicate<Player> preferenceInitializer = player -> false;

  private PlayerLifecycleComposition()
  {
  }

  static void installPreferenceInitializer(Predicate<Player> value) {
    // Null is rejected with a NullPointerException naming preferenceInitializer, so the field is
    // never null when refreshRuntimeAndSync calls it.
    preferenceInitializer = Objects.requireNonNull(value, "preferenceInitializer");
  }

  @SubscribeEvent
  public static void onClone(PlayerEvent.Clone event) {
    // Both the old and the new player object are cleared, so no input or dodge state carries
    // across the clone. The original then only has its runtime state cleared, while the new entity
    // is refreshed and synced.
    PlayerInputState.clear(event.getOriginal());
    PlayerInputState.clear(event.getEntity());
    DodgeService.clear(event.getOriginal());
    DodgeService.clear(event.getEntity());
    clearPlayerRuntimeState(event.getOriginal());
    refreshRuntimeAndSync(event.getEntity());
  }

  @SubscribeEvent
  public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
    // RCT progression is refreshed before runtime state is rebuilt and synced, and mastery is
    // refreshed after. Spawn scaling then refreshes for the player's server.
    RCTProgressionService.refresh(event.getEntity());
    refreshRuntimeAndSync(event.getEntity());
    JjaMasteryProgressionService.refreshAfterMasteryChanged(event.getEntity());
    PlayerLevelSpawnScaling.refresh(event.getEntity().m_20194_());
  }

  @SubscribeEvent
  public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
    refreshRuntimeAndSync(event.getEntity());
    JjaMasteryProgressionService.refreshAfterMasteryChanged(event.getEntity());
  }

  @SubscribeEvent
  public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
    // The dodge key state arrives by packet; the server reads it and runs the dodge once a tick.
    if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player)
      DodgeService.tick(player);
  }

  @SubscribeEvent
  public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    PlayerInputState.clear(event.getEntity());
    DodgeService.clear(event.getEntity());
    clearPlayerRuntimeState(event.getEntity());
    DomainExpansionCleanupService.clearTransient(event.getEntity());
    // Spawn scaling is refreshed with the leaving player's id in addition to the server.
    PlayerLevelSpawnScaling.refresh(event.getEntity().m_20194_(), event.getEntity().m_20148_());
  }

  private static void refreshRuntimeAndSync(net.minecraft.world.entity.Entity entity) {
    // RCT runtime state is cleared only on this path, not in clearPlayerRuntimeState, so logout
    // and the original clone body leave it untouched.
    RCTStateService.clearRuntimeState(entity);
    clearPlayerRuntimeState(entity);
    if (entity instanceof Player player)
      preferenceInitializer.test(player);

    // Sync runs last, so it carries the state after clearing and preference setup.
    PlayerStates.sync(entity);
  }

  private static void clearPlayerRuntimeState(net.minecraft.world.entity.Entity entity) {
    AntiDomainHoldService.clearRuntimeState(entity);
    FlySpaceControlService.clearRuntimeState(entity);
  }
}
