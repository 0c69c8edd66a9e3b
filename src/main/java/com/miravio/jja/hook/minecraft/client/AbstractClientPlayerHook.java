/*
 * Hands client player rendering a possible Kenjaku body texture. The Optional from
 * KenjakuBodyClientState.resolveTexture is returned exactly as received.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.jja.technique.family.kenjaku.client.KenjakuBodyClientState;

import java.util.Optional;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class AbstractClientPlayerHook {
    private AbstractClientPlayerHook() {
    }

    /**
     * An empty result means this hook offers no texture for the player.
     */
    public static Optional<ResourceLocation> resolveKenjakuBodyTexture(AbstractClientPlayer player) {
        return KenjakuBodyClientState.resolveTexture(player);
    }
}
