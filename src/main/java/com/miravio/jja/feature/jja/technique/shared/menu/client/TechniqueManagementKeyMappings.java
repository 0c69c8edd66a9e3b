/*
 * Registers one edge-triggered hotkey on the client mod bus. When the key is pressed, it asks the
 * server to open the technique-management GUI. The server answers with a state message, and that
 * message is what opens the screen.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.client;

import com.miravio.jja.client.keymap.JjaEdgeTriggeredKeyMapping;
import com.miravio.jja.client.keymap.JjaKeyMappingSupport;
import com.miravio.jja.feature.jja.technique.shared.menu.network.JjaTechniqueManagementOpenMessage;
import com.miravio.jja.feature.player.revive.client.JjaReviveClientState;
import com.miravio.jja.network.JjaNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers and listens to the technique-management hotkey.
 */
@Mod.EventBusSubscriber(modid = "jja", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TechniqueManagementKeyMappings {
    public static final KeyMapping KEY_TECHNIQUE_MANAGEMENT = new JjaEdgeTriggeredKeyMapping("key.jja.technique_management") {
        // Requests the technique-management GUI when the key is pressed.
        @Override
        protected void onEdgeChange(boolean isDown) {
            // Nothing is sent when the key is released, when the input helper says input cannot be
            // processed, or while the revive wait is active.
            if (isDown && JjaKeyMappingSupport.canProcessInput() && !JjaReviveClientState.isWaiting()) {
                JjaNetwork.CHANNEL.sendToServer(new JjaTechniqueManagementOpenMessage());
            }
        }
    };

    private TechniqueManagementKeyMappings() {
    }

    /**
     * KEY_TECHNIQUE_MANAGEMENT is handed to the registration event here, during key-mapping
     * registration on the mod bus.
     */
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        JjaKeyMappingSupport.registerAll(event, KEY_TECHNIQUE_MANAGEMENT);
    }
}
