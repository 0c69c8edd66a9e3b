/*
 * Declares the client key binding that asks the server to open the technique management screen,
 * and registers it when the key mapping registration event is handled.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.management.JjaTechniqueManagementOpenMessage;
import com.miravio.jja.jujutsu.revival.client.JjaReviveClientState;
import com.miravio.jja.network.ClientPacketTransport;
import com.miravio.jja.player.input.client.JjaEdgeTriggeredKeyMapping;
import com.miravio.jja.player.input.client.JjaKeyMappingSupport;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class TechniqueManagementKeyMappings {
    /**
     * Acts only on the press edge and only when input processing is allowed and the player is not
     * waiting on revival. In that case it sends an open request packet; releases do nothing.
     */
    public static final KeyMapping KEY_TECHNIQUE_MANAGEMENT = new JjaEdgeTriggeredKeyMapping("key.jja.technique_management"){
        @Override
        protected void onEdgeChange(boolean isDown) {
            if (isDown && JjaKeyMappingSupport.canProcessInput() && !JjaReviveClientState.isWaiting()) {
                ClientPacketTransport.send(new JjaTechniqueManagementOpenMessage());
            }
        }
    };

    private TechniqueManagementKeyMappings() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        JjaKeyMappingSupport.registerAll(event, KEY_TECHNIQUE_MANAGEMENT);
    }
}
