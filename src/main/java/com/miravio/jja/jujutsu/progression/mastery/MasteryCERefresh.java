/*
 * Holds a replaceable hook that runs after the player level update; it does nothing until install,
 * and install rejects null.
 */
package com.miravio.jja.jujutsu.progression.mastery;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public final class MasteryCERefresh {
	private static Consumer<ServerPlayer> refresh = player -> {
	};

	private MasteryCERefresh() {
	}

	public static void install(Consumer<ServerPlayer> value) {
		refresh = Objects.requireNonNull(value, "value");
	}

	static void refresh(ServerPlayer player) {
		refresh.accept(player);
	}
}
