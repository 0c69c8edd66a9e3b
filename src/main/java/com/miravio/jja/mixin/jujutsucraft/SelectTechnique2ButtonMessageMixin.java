/*
 * Lets SelectTechnique2ButtonMessageHook take over a button press before
 * SelectTechnique2ButtonMessage.handleButtonAction runs its own logic.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.SelectTechnique2ButtonMessageHook;

import java.util.HashMap;

import net.mcreator.jujutsucraft.network.SelectTechnique2ButtonMessage;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SelectTechnique2ButtonMessage.class, remap = false)
public abstract class SelectTechnique2ButtonMessageMixin {
    /**
     * Injected at HEAD with cancellable = true, forwarding all arguments unchanged. A true return
     * from the hook cancels the static method, so the original handling for that press is skipped;
     * false falls through to it.
     */
    @Inject(
            method = "handleButtonAction",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1
    )
    private static void jja$handleKenjakuButton(Player entity, int buttonId, int x, int y, int z,
                                                HashMap<String, String> textState, CallbackInfo ci) {
        if (SelectTechnique2ButtonMessageHook.handleKenjakuButton(entity, buttonId, x, y, z, textState)) {
            ci.cancel();
        }
    }
}
