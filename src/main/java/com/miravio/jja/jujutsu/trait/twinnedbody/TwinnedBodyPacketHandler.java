/*
 * Forwards an extra-left-use message from a server player to TwinnedBodyExtraLeftUseService,
 * passing on only the message's hand value.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import net.minecraft.server.level.ServerPlayer;

public final class TwinnedBodyPacketHandler {

	private TwinnedBodyPacketHandler() {
	}

	public static void handleExtraLeftUse(final ServerPlayer player, final JjaTwinnedBodyExtraLeftUseMessage message) {
		TwinnedBodyExtraLeftUseService.useExtraHand(player, message.hand());
	}
}
