/*
 * Declares two client key mappings and reports their held state to the server. The mappings are
 * registered once through the mod event bus. The nested listener then polls both keys at the end
 * of every client tick. It remembers the last state it sent for each key in static fields, and
 * sends a hold message only when the resolved state differs from that value. A steady hold
 * therefore costs one packet on press and one on release.
 */
package com.miravio.jja.feature.player.input.client;

import com.miravio.jja.client.keymap.JjaKeyMappingSupport;
import com.miravio.jja.feature.player.input.JjaPlayerInputKey;
import com.miravio.jja.feature.player.input.network.JjaPlayerInputHoldMessage;
import com.miravio.jja.network.JjaNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Uses the mod bus because RegisterKeyMappingsEvent is fired there, not on the game bus.
 */
@Mod.EventBusSubscriber(modid = "jja", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PlayerInputKeyMappings {
	public static final KeyMapping KEY_GUARD = new KeyMapping("effect.jujutsucraft.guard", InputConstants.f_84822_.m_84873_(), "key.categories.jja");
	public static final KeyMapping KEY_TECHNIQUE_MODIFIER = new KeyMapping(
			"screen.jja.technique_management.setting.behavior_header",
			InputConstants.f_84822_.m_84873_(),
			"key.categories.jja");

	private PlayerInputKeyMappings() {
	}

	@SubscribeEvent
	public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
		JjaKeyMappingSupport.registerAll(event,
				KEY_GUARD,
				KEY_TECHNIQUE_MODIFIER);
	}

	/**
	 * Omits the bus setting, so it subscribes on the default game bus, where client tick events
	 * are posted.
	 */
	@Mod.EventBusSubscriber(modid = "jja", value = Dist.CLIENT)
	public static final class KeyEventListener {
		/**
		 * Last value sent to the server for each key; both start false, so nothing is sent until a
		 * first press.
		 */
		private static boolean guardSentHeld = false;
		private static boolean techniqueModifierSentHeld = false;

		private KeyEventListener() {
		}

		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			// Skips the START phase so each key is checked once per tick, not twice.
			if (event.phase != TickEvent.Phase.END)
				return;

			guardSentHeld = sync(JjaPlayerInputKey.GUARD, resolveHeld(KEY_GUARD), guardSentHeld);
			techniqueModifierSentHeld = sync(
					JjaPlayerInputKey.TECHNIQUE_MODIFIER,
					resolveHeld(KEY_TECHNIQUE_MODIFIER),
					techniqueModifierSentHeld);
		}

		/**
		 * Returns the new state so the caller stores it; for example, previous false and held true
		 * sends (key, true) and stores true.
		 */
		private static boolean sync(JjaPlayerInputKey key, boolean held, boolean previousHeld) {
			if (held != previousHeld)
				JjaNetwork.CHANNEL.sendToServer(new JjaPlayerInputHoldMessage(key, held));
			return held;
		}

		private static boolean resolveHeld(KeyMapping keyMapping) {
			Minecraft minecraft = Minecraft.m_91087_();
			// Reporting false here means a key held while either field turns null is sent as
			// released on the next tick.
			if (minecraft.f_91074_ == null || minecraft.f_91073_ == null)
				return false;

			boolean physicallyHeld = isEffectivelyDown(keyMapping, minecraft);
			return physicallyHeld && JjaKeyMappingSupport.canProcessInput();
		}

		private static boolean isEffectivelyDown(KeyMapping keyMapping, Minecraft minecraft) {
			// When m_90862_ is true, the state is read from f_92090_ rather than from this mapping
			// itself.
			if (keyMapping.m_90862_())
				return minecraft.f_91066_.f_92090_.m_90857_();
			return keyMapping.m_90857_();
		}
	}
}
