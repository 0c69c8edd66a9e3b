/*
 * Delegates both directions of the red projectile's spawn data to
 * GojoLimitlessProjectileSpawnData, so the write and read pair stay in one place and must consume
 * the buffer in matching order.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.gojo.GojoLimitlessProjectileSpawnData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

public final class RedEntityAdapter {
	private RedEntityAdapter() {
	}

	public static void writeSpawnData(Entity entity, FriendlyByteBuf buffer) {
		GojoLimitlessProjectileSpawnData.writeRed(entity, buffer);
	}

	public static void readSpawnData(Entity entity, FriendlyByteBuf buffer) {
		GojoLimitlessProjectileSpawnData.readRed(entity, buffer);
	}

}
