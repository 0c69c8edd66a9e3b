/*
 * Declares four edge-triggered key mappings and registers them together, each sending a packet
 * from onEdgeChange. The three toggle keys send a JjaRCTToggleMessage naming their toggle on press
 * only. The brain destruction key sends a JjaBrainDestructionHoldMessage carrying the new down
 * state, so the server sees both the start and the end of a hold. Sends are skipped when
 * canProcessInput refuses, except for a brain destruction release.
 */
package com.miravio.jja.jujutsu.rct.client;

import com.miravio.jja.jujutsu.rct.JjaBrainDestructionHoldMessage;
import com.miravio.jja.jujutsu.rct.JjaRCTToggleMessage;
import com.miravio.jja.network.ClientPacketTransport;
import com.miravio.jja.player.input.client.JjaEdgeTriggeredKeyMapping;
import com.miravio.jja.player.input.client.JjaKeyMappingSupport;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * RCT keys: three toggles sent on press, and the brain destruction key, whose press and release
 * are both sent.
 */
public final class RCTKeyMappings {
    public static final KeyMapping KEY_RCT_OUTPUT = toggleKey("key.jja.rct_output", JjaRCTToggleMessage.Toggle.OUTPUT);
    public static final KeyMapping KEY_RCT_BRAIN_REGENERATION = toggleKey("key.jja.rct_brain_regeneration", JjaRCTToggleMessage.Toggle.BRAIN_REGENERATION);
    public static final KeyMapping KEY_RCT_AUTO = toggleKey("key.jja.rct_auto", JjaRCTToggleMessage.Toggle.AUTO);
    public static final KeyMapping KEY_BRAIN_DESTRUCTION = new JjaEdgeTriggeredKeyMapping("key.jja.brain_destruction") {
        @Override
        protected void onEdgeChange(boolean isDown) {
            // A release is always sent, so a hold never sticks on the server.
            if (!isDown || JjaKeyMappingSupport.canProcessInput()) {
                ClientPacketTransport.send(new JjaBrainDestructionHoldMessage(isDown));
            }
        }
    };

    private RCTKeyMappings() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Every mapping must be passed here; one declared above but left out of this call is not
        // registered with the game.
        JjaKeyMappingSupport.registerAll(event, KEY_RCT_OUTPUT, KEY_RCT_BRAIN_REGENERATION, KEY_RCT_AUTO, KEY_BRAIN_DESTRUCTION);
    }

    /**
     * Each toggle key is an anonymous subclass bound to its Toggle value, so all three share one
     * press rule.
     */
    private static KeyMapping toggleKey(String translationKey, JjaRCTToggleMessage.Toggle toggle) {
        return new JjaEdgeTriggeredKeyMapping(translationKey) {
            @Override
            protected void onEdgeChange(boolean isDown) {
                // Releases are ignored, so one press sends one toggle, and a press while input
                // cannot be processed sends nothing.
                if (isDown && JjaKeyMappingSupport.canProcessInput()) {
                    ClientPacketTransport.send(new JjaRCTToggleMessage(toggle));
                }
            }
        };
    }
}
