/*
 * Forwards a red entity's spawn-data serialization to GojoBlueRedProjectileService.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.gojo.GojoBlueRedProjectileService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

public final class RedEntityHook {
	private RedEntityHook() {
	}

	/**
	 * Write and read are both delegated to one service, so the buffer layout stays matched on both
	 * sides.
	 */
	public static void writeSpawnData(Entity red, FriendlyByteBuf buffer) {
		GojoBlueRedProjectileService.writeRedSpawnData(red, buffer);
	}

	public static void readSpawnData(Entity red, FriendlyByteBuf buffer) {
		GojoBlueRedProjectileService.readRedSpawnData(red, buffer);
	}
}
