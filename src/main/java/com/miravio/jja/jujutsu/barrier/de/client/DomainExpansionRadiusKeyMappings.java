package com.miravio.jja.jujutsu.barrier.de.client;

import com.miravio.jja.jujutsu.barrier.de.DomainExpansionRadiusRuntime;
import com.miravio.jja.jujutsu.barrier.de.JjaDomainRadiusHoldMessage;
import com.miravio.jja.network.ClientPacketTransport;
import com.miravio.jja.player.input.client.JjaEdgeTriggeredKeyMapping;
import com.miravio.jja.player.input.client.JjaKeyMappingSupport;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Hold to grow or shrink the domain radius. The server is told when a key goes down and again
 * when it comes up; a release is always sent so a hold never sticks.
 */
public final class DomainExpansionRadiusKeyMappings {
    public static final KeyMapping KEY_EXPAND_DOMAIN_RADIUS = holdKey("key.jja.domain_radius_expand",
            DomainExpansionRadiusRuntime.Direction.EXPAND);
    public static final KeyMapping KEY_SHRINK_DOMAIN_RADIUS = holdKey("key.jja.domain_radius_shrink",
            DomainExpansionRadiusRuntime.Direction.SHRINK);

    private DomainExpansionRadiusKeyMappings() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        JjaKeyMappingSupport.registerAll(event, KEY_EXPAND_DOMAIN_RADIUS, KEY_SHRINK_DOMAIN_RADIUS);
    }

    private static KeyMapping holdKey(String name, DomainExpansionRadiusRuntime.Direction direction) {
        return new JjaEdgeTriggeredKeyMapping(name) {
            @Override
            protected void onEdgeChange(boolean isDown) {
                if (!isDown || JjaKeyMappingSupport.canProcessInput()) {
                    ClientPacketTransport.send(new JjaDomainRadiusHoldMessage(direction, isDown));
                }
            }
        };
    }
}
