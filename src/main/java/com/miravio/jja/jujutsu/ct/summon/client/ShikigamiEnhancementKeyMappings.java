/*
 * Declares the client key that toggles shikigami enhancement and registers it when the key-mapping
 * registration event fires. The key is edge-triggered, so only the change to pressed can send a
 * toggle packet to the server. Holding or releasing the key sends nothing.
 */
package com.miravio.jja.jujutsu.ct.summon.client;

import com.miravio.jja.jujutsu.ct.summon.JjaShikigamiEnhancementToggleMessage;
import com.miravio.jja.network.ClientPacketTransport;
import com.miravio.jja.player.input.client.JjaEdgeTriggeredKeyMapping;
import com.miravio.jja.player.input.client.JjaKeyMappingSupport;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ShikigamiEnhancementKeyMappings {
    /**
     * One toggle request per press; the server answers with the new on/off state.
     */
    public static final KeyMapping KEY_SHIKIGAMI_ENHANCEMENT = new JjaEdgeTriggeredKeyMapping("key.jja.shikigami_enhancement") {
        @Override
        protected void onEdgeChange(boolean isDown) {
            // A press made while input cannot be processed is dropped; a packet needs a release
            // and a fresh press.
            if (isDown && JjaKeyMappingSupport.canProcessInput()) {
                ClientPacketTransport.send(new JjaShikigamiEnhancementToggleMessage());
            }
        }
    };

    private ShikigamiEnhancementKeyMappings() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Goes through the shared helper, so this key is registered the same way as the other JJA
        // keys.
        JjaKeyMappingSupport.registerAll(event, KEY_SHIKIGAMI_ENHANCEMENT);
    }
}
