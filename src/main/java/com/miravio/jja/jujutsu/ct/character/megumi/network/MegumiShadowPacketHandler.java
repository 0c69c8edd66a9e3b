/*
 * Server-side handling for the hotbar swap message. It passes the sending player and the requested
 * slot straight to MegumiShadowLifecycle.swapHotbarWithShadowStorage and does no checks of its
 * own.
 */
package com.miravio.jja.jujutsu.ct.character.megumi.network;

import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowLifecycle;

import net.minecraft.server.level.ServerPlayer;

public final class MegumiShadowPacketHandler {

        private MegumiShadowPacketHandler() {
        }

        public static void handle(ServerPlayer player, JjaMegumiShadowHotbarSwapMessage message) {
                MegumiShadowLifecycle.swapHotbarWithShadowStorage(player, message.hotbarSlot());
        }
}
