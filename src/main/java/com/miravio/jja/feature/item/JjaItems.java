/*
 * Registers a pudding food item through a deferred item register and places it in the Jujutsu
 * Craft creative tab. register must receive the mod event bus so that entries are created during
 * registry loading; the class itself listens on that mod bus for tab-building events.
 */
package com.miravio.jja.feature.item;

import net.mcreator.jujutsucraft.init.JujutsucraftModTabs;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "jja", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JjaItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "jja");

    /**
     * Built once and shared by every pudding instance the supplier creates.
     */
    private static final FoodProperties PUDDING_FOOD = new FoodProperties.Builder().m_38760_(4).m_38758_(0.3F)
            .m_38767_();

    public static final RegistryObject<Item> PUDDING = ITEMS.register("pudding",
            () -> new Item(new Item.Properties().m_41489_(PUDDING_FOOD)));

    private JjaItems() {
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }

    @SubscribeEvent
    public static void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        // Other tabs are skipped, so the item appears only in this one.
        if (JujutsucraftModTabs.JUJUTSU_CRAFT.getKey().equals(event.getTabKey())) {
            event.m_246326_(PUDDING.get());
        }
    }
}
