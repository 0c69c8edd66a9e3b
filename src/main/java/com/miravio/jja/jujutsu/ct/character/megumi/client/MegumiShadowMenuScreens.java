/*
 * Registers the client screen for the shadow storage menu type during client setup, so opening
 * that menu builds a MegumiShadowStorageScreen from the menu, player inventory and title.
 */
package com.miravio.jja.jujutsu.ct.character.megumi.client;

import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class MegumiShadowMenuScreens {
    private MegumiShadowMenuScreens() {
    }

    /**
     * Mod-bus handler. Screen registration is deferred to the main thread.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The menu type is read through get() inside the queued work, not when the event handler
        // is first called.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                MegumiShadowMenus.SHADOW_STORAGE.get(),
                (menu, inventory, title) -> new MegumiShadowStorageScreen(menu, inventory, title)
        ));
    }
}
