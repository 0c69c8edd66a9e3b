/*
 * Reports an animation's length in ticks by looking it up in Player Animator's registry under
 * namespace:animationName, and uses the caller's fallback when nothing is registered there.
 */
package com.miravio.jja.integration.playeranimator.adapter.client;

import com.miravio.jja.combat.animation.client.AnimationDurationPort;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimatorDurationAdapter implements AnimationDurationPort {
    @Override
    public int durationTicks(String namespace, String animationName, int fallbackTicks) {
        final KeyframeAnimation animation = PlayerAnimationRegistry.getAnimation(
                ResourceLocation.fromNamespaceAndPath(namespace, animationName));
        // A found animation never reports less than one tick, so a length of 0 yields 1.
        return animation == null ? fallbackTicks : Math.max(animation.getLength(), 1);
    }
}
