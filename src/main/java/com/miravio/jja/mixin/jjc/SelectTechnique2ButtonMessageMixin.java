/*
 * Once JJC has finished handling a button in its second technique-selection message, passes the
 * same player, button ID, position and text map to the adapter's Kenjaku handler.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SelectTechnique2ButtonMessageAdapter;

import java.util.HashMap;

import net.mcreator.jujutsucraft.network.SelectTechnique2ButtonMessage;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SelectTechnique2ButtonMessage.class, remap = false)
public abstract class SelectTechnique2ButtonMessageMixin {

	/**
	 * A RETURN injection runs before each return in handleButtonAction, so the adapter runs after
	 * JJC's own handling on every normal exit. It does not run if the method throws.
	 */
	@Inject(
			method = "handleButtonAction",
			at = @At("RETURN"),
			remap = false,
			require = 1)
	private static void jja$handleKenjakuButtonAfterJjc(Player entity, int buttonID, int x, int y, int z, HashMap<String, String> textstring, CallbackInfo ci) {
		SelectTechnique2ButtonMessageAdapter.handleKenjakuButtonAfterJjc(entity, buttonID, x, y, z, textstring);
	}
}
