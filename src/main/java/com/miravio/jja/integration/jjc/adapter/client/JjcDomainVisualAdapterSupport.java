/*
 * Reads the barrierless domain fog and sky colors from the client visual state for this package's
 * fog and sky adapters. The fog color is offered raw or made opaque, and the sky color only
 * opaque.
 */
package com.miravio.jja.integration.jjc.adapter.client;

import com.miravio.jja.jujutsu.barrier.de.DomainVisualColorPalette;
import com.miravio.jja.jujutsu.barrier.de.client.BarrierlessDomainDomainVisualClientState;

import java.util.OptionalInt;

final class JjcDomainVisualAdapterSupport {
    private JjcDomainVisualAdapterSupport() {
    }

    static OptionalInt currentFogColor() {
        return BarrierlessDomainDomainVisualClientState.resolveCurrentFogColor();
    }

    static OptionalInt currentOpaqueFogColor() {
        return opaque(BarrierlessDomainDomainVisualClientState.resolveCurrentFogColor());
    }

    static OptionalInt currentOpaqueSkyColor() {
        return opaque(BarrierlessDomainDomainVisualClientState.resolveCurrentSkyColor());
    }

    /**
     * An empty color passes through unchanged, and callers then skip their override.
     */
    private static OptionalInt opaque(OptionalInt color) {
        if (color.isEmpty()) {
            return color;
        }
        return OptionalInt.of(DomainVisualColorPalette.opaque(color.getAsInt()));
    }
}
