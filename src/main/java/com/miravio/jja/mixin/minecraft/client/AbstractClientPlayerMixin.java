/*
 * Swaps the skin texture a client player reports. After vanilla's getter returns, the adapter is
 * asked about this player, and its Optional answer wins when it is present.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.AbstractClientPlayerAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMixin {
    /** A Kenjaku body texture from the adapter replaces the skin; an empty answer keeps vanilla's. */
    @ModifyReturnValue(method = "m_108560_", at = @At("RETURN"), remap = false, require = 1)
    private ResourceLocation jja$resolveKenjakuBodyTexture(ResourceLocation original) {
        // Vanilla's texture is worked out first but is used only as the orElse fallback; the
        // adapter never receives it.
        return AbstractClientPlayerAdapter.resolveKenjakuBodyTexture((AbstractClientPlayer) (Object) this).orElse(original);
    }
}
