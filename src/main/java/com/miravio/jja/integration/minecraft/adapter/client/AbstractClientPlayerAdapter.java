/*
 * Looks up a client player's Kenjaku body texture and returns, unchanged, the Optional that
 * KenjakuBodyClientState.resolveTexture gives for that player. Any rule about when a texture is
 * present lives in that class.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.ct.character.kenjaku.client.KenjakuBodyClientState;

import java.util.Optional;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Adapts classes from {@code net.minecraft.client.player}.
 */
public final class AbstractClientPlayerAdapter {
    private AbstractClientPlayerAdapter() {
    }

    public static Optional<ResourceLocation> resolveKenjakuBodyTexture(AbstractClientPlayer player) {
        return KenjakuBodyClientState.resolveTexture(player);
    }
}
