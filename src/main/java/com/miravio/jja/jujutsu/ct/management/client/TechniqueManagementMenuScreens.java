/*
 * Binds the technique management menu type to TechniqueManagementScreen during client setup, so
 * the client builds that screen whenever the menu is opened.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.management.TechniqueManagementMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class TechniqueManagementMenuScreens {
    private TechniqueManagementMenuScreens() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration to Forge's main-thread work queue instead of running
        // it during parallel mod setup.
        event.enqueueWork(() -> MenuScreens.m_96206_(TechniqueManagementMenus.TECHNIQUE_MANAGEMENT.get(), (menu, inventory, title) -> new TechniqueManagementScreen(menu, inventory, title)));
    }
}
