/*
 * Static entry point that forwards pressed-slot updates for registered techniques to the state
 * repository, without adding any logic.
 */
package com.miravio.jja.jujutsu.ct.slots;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class RegisteredTechniqueInput {
	private RegisteredTechniqueInput() {
	}

	/**
	 * Returns whatever the repository reports for this update, unchanged.
	 */
	public static boolean setPressedSlot(Player player, int pressedSlot) {
		return RegisteredTechniqueStateRepository.setPressedSlot(player, pressedSlot);
	}

	public static void clearPressedSlot(Entity entity) {
		RegisteredTechniqueStateRepository.clearPressedSlot(entity);
	}
}
