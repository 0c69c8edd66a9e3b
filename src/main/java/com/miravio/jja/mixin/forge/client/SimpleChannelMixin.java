/*
 * Cancels a Forge SimpleChannel sendToServer call at its start whenever SimpleChannelAdapter says
 * the client has no connection.
 */
package com.miravio.jja.mixin.forge.client;

import com.miravio.jja.integration.forge.adapter.client.SimpleChannelAdapter;

import net.minecraftforge.network.simple.SimpleChannel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SimpleChannel.class, remap = false)
public abstract class SimpleChannelMixin {
    /** sendToServer does nothing while the client has no connection to send through. */
    @Inject(method = "sendToServer", at = @At("HEAD"), cancellable = true, require = 1)
    private void jja$skipSendToServerWithoutConnection(Object message, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole send; with require = 1 the mixin fails to load if the
        // sendToServer target is not found.
        if (SimpleChannelAdapter.shouldSkipSendToServerWithoutConnection()) {
            ci.cancel();
        }
    }
}
