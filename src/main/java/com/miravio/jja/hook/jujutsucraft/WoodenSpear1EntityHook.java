/*
 * Forwards a wooden spear entity's collision check and spawn data writing and reading to
 * HanamiWoodenSpearCollisionService, passing the spear as root.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.hanami.HanamiWoodenSpearCollisionService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

public final class WoodenSpear1EntityHook {
	private WoodenSpear1EntityHook() {
	}

	public static boolean canCollideWith(Entity root, Entity mover, boolean original) {
		// Collision is kept only when the original check allows it and the service does not
		// disable it between the mover and this root.
		return original && !HanamiWoodenSpearCollisionService.shouldDisableCollisionWithOwnRoot(mover, root);
	}

	public static void writeSpawnData(Entity root, FriendlyByteBuf buffer) {
		HanamiWoodenSpearCollisionService.writeOwnerSpawnData(root, buffer);
	}

	public static void readSpawnData(Entity root, FriendlyByteBuf buffer) {
		HanamiWoodenSpearCollisionService.readOwnerSpawnData(root, buffer);
	}
}
