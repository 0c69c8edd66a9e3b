/*
 * Holds one process-wide renderer port and forwards registrations to it; until install runs, every
 * register call reaches a default port that drops the renderer and returns false.
 */
package com.miravio.jja.equipment.curios.client;

import java.util.Objects;

import net.minecraft.world.item.Item;

public final class CuriosRenderers {
    /**
     * Volatile so a port installed on one thread is seen by threads that register later.
     */
    private static volatile CuriosRendererPort port = (item, renderer) -> false;

    private CuriosRenderers() {
    }

    public static void install(CuriosRendererPort rendererPort) {
        port = Objects.requireNonNull(rendererPort, "rendererPort");
    }

    public static boolean register(Item item, CuriosRendererPort.Renderer renderer) {
        return port.register(item, renderer);
    }
}
