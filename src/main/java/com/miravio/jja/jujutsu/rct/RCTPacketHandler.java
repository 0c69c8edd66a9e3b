/*
 * Forwards a brain destruction hold message to `RCTBrainService`, passing only its holding flag
 * along with the player.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraft.server.level.ServerPlayer;

public final class RCTPacketHandler {
  private RCTPacketHandler() {
  }

  public static void handleBrainDestructionHold(ServerPlayer player, JjaBrainDestructionHoldMessage message) {
    RCTBrainService.handleHoldMessage(player, message.holding());
  }
}
