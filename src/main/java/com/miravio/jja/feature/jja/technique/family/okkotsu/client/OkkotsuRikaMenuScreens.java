/*
 * Binds the Rika inventory menu type to its screen on the physical client during mod-bus client
 * setup, so opening that menu shows OkkotsuRikaInventoryScreen.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu.client;

import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRikaMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(
        modid = "jja",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT
)
public final class OkkotsuRikaMenuScreens {

    private OkkotsuRikaMenuScreens() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration to the main thread instead of the parallel setup
        // thread.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                OkkotsuRikaMenus.RIKA_INVENTORY.get(),
                (menu, playerInventory, title) -> new OkkotsuRikaInventoryScreen(menu, playerInventory, title)
        ));
    }
}
