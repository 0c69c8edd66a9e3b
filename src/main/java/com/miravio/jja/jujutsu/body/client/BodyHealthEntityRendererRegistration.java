/*
 * Registers BodyPartDropRenderer for the BODY_PART_DROP entity type when Forge posts the
 * RegisterRenderers event.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyHealthEntities;

import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class BodyHealthEntityRendererRegistration {

    private BodyHealthEntityRendererRegistration() {
    }

    /**
     * Runs only if this class is registered on the event bus that posts RegisterRenderers.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(BodyHealthEntities.BODY_PART_DROP.get(), BodyPartDropRenderer::new);
    }
}
