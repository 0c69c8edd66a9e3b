/*
 * Registers the screen factory for the Rika inventory menu type during client setup.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu.client;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class OkkotsuRikaMenuScreens {
    private OkkotsuRikaMenuScreens() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // `enqueueWork` defers the registration to the main thread, because client setup handlers
        // can run in parallel with other mods.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                OkkotsuRikaMenus.RIKA_INVENTORY.get(),
                (menu, inventory, title) -> new OkkotsuRikaInventoryScreen(menu, inventory, title)
        ));
    }
}
