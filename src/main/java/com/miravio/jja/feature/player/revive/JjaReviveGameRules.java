/*
 * Defines the jjaRevive boolean game rule in the PLAYER category and subscribes to the mod-bus
 * common setup event.
 */
package com.miravio.jja.feature.player.revive;

import net.minecraft.world.level.GameRules;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

// 注册 jja 自己的 Revive 开关规则。
@Mod.EventBusSubscriber(modid = "jja", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JjaReviveGameRules {
	/**
	 * Built in a static initializer, so this call runs once, when the class first loads, with a
	 * default value of true.
	 */
	public static final GameRules.Key<GameRules.BooleanValue> JJA_REVIVE = GameRules.m_46189_(
			"jjaRevive",
			GameRules.Category.PLAYER,
			GameRules.BooleanValue.m_46250_(true));

	private JjaReviveGameRules() {
	}

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
	}
}
