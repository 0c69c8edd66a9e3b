/*
 * Hands item renderers to JjaCuriosClientCompat, passing the port Renderer's render method as a
 * method reference and returning the compat layer's result.
 */
package com.miravio.jja.integration.curios.client;

import com.miravio.jja.equipment.curios.client.CuriosRendererPort;

import net.minecraft.world.item.Item;

public final class CuriosRendererAdapter implements CuriosRendererPort {
    @Override
    public boolean register(Item item, Renderer renderer) {
        return JjaCuriosClientCompat.registerRenderer(item, renderer::render);
    }
}
