/*
 * Defines one boolean, off by default, in the spawn section. weakestPlayerScalingEnabled reads it
 * and throws NullPointerException if called before define has assigned the field.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Spawn scaling switches, stored under JJC.spawn.
 */
public final class SpawnConfig {
	
	private SpawnConfig() {}

	private static ForgeConfigSpec.BooleanValue weakestPlayerScaling;

	static void define(ForgeConfigSpec.Builder builder) {
		// Push and pop pair up so that following sections stay outside spawn.
		builder.push("spawn");
		weakestPlayerScaling = builder
			.comment("Scale natural spawns by the weakest online player's level instead of the strongest.")
			.define("weakest_player_scaling", false);
		builder.pop();
	}

	public static boolean weakestPlayerScalingEnabled() {
		JjaCommonConfig.spec();
		return weakestPlayerScaling.get();
	}
}
