/*
 * Registers the master twinned body item in the jja item register and lists it in the Jujutsucraft
 * creative tab when that tab's contents are built.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import net.mcreator.jujutsucraft.init.JujutsucraftModTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry owner for twinned-body-specific items.
 *
 * <p>Creative-tab insertion uses {@link BuildCreativeModeTabContentsEvent}.</p>
 */
@Mod.EventBusSubscriber(modid = "jja", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TwinnedBodyItems {
	public final static DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "jja");

	public static final RegistryObject<Item> ITEM_MASTER_TWINNED_BODY = ITEMS.register(
		"item_master_twinned_body",
		MasterTwinnedBodyItem::new
	);

	private TwinnedBodyItems() {
	}

	/**
	 * Must be called with the mod event bus during setup; until then
	 * ITEM_MASTER_TWINNED_BODY.get() cannot resolve.
	 */
	public static void register(IEventBus eventBus) {
		ITEMS.register(eventBus);
	}

	@SubscribeEvent
	public static void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
		// Compares registry keys, so only the Jujutsucraft tab receives the item.
		if (JujutsucraftModTabs.JUJUTSU_CRAFT.getKey().equals(event.getTabKey())) {
			event.accept(ITEM_MASTER_TWINNED_BODY.get());
		}
	}
}
