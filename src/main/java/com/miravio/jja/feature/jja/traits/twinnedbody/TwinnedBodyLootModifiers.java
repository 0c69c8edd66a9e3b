/*
 * Registers the twinned body loot modifier codec in the jja namespace as
 * stevenson_screen_twinned_body, the name that loot modifier data refers to.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class TwinnedBodyLootModifiers {
	public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
			DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "jja");

	public static final RegistryObject<Codec<TwinnedBodyLootModifier>> STEVENSON_SCREEN =
			LOOT_MODIFIER_SERIALIZERS.register("stevenson_screen_twinned_body", () -> TwinnedBodyLootModifier.CODEC);

	private TwinnedBodyLootModifiers() {
	}

	/**
	 * Must be given the event bus before registration runs, or the STEVENSON_SCREEN entry is never
	 * registered and codec() cannot resolve it.
	 */
	public static void register(IEventBus eventBus) {
		LOOT_MODIFIER_SERIALIZERS.register(eventBus);
	}
}
