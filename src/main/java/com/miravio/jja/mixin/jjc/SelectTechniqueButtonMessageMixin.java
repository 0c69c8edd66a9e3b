/*
 * Wraps the whole button handler of JJC's technique-selection message so that button 0 can be
 * taken over when the adapter allows it.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SelectTechniqueButtonMessageAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashMap;

import net.mcreator.jujutsucraft.network.SelectTechniqueButtonMessage;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Routes the random button through JJC's native character selection path.
 */
@Mixin(value = SelectTechniqueButtonMessage.class, remap = false)
public abstract class SelectTechniqueButtonMessageMixin {

	/**
	 * Button 0 is the only ID this wrapper can divert.
	 */
	private static final int RANDOM_BUTTON_ID = 0;
	/**
	 * The value sent to JJC in place of 0 when a press is diverted.
	 */
	private static final int NO_NATIVE_SELECTION_BUTTON_ID = Integer.MIN_VALUE;

	@WrapMethod(
			method = "handleButtonAction",
			remap = false,
			require = 1)
	private static void jja$routeRandomToOneNativeCharacterSelection(
			Player player,
			int buttonID,
			int x,
			int y,
			int z,
			HashMap<String, String> textstring,
			Operation<Void> original) {
		// The adapter is consulted only for button 0, and before JJC runs. For example, button 0
		// with canHandleRandom true is diverted, while button 0 with false, or button 3, passes
		// through unchanged.
		boolean routeRandom = buttonID == RANDOM_BUTTON_ID && SelectTechniqueButtonMessageAdapter.canHandleRandom(player);
		// A diverted press reaches JJC as Integer.MIN_VALUE instead of 0, so JJC's handler is
		// never given button 0 in that case.
		int nativeButtonID = routeRandom ? NO_NATIVE_SELECTION_BUTTON_ID : buttonID;
		original.call(player, nativeButtonID, x, y, z, textstring);
		// The random pick runs only after the native handler has returned, and it receives the
		// message's x, y and z.
		if (routeRandom)
			SelectTechniqueButtonMessageAdapter.selectRandomIfChunkLoaded(player, x, y, z);
	}
}
