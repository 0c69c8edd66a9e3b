package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.KeyUseMainSkillMessageAccess;
import com.miravio.jja.integration.jjc.adapter.procedure.KeyUseMainSkillMessageAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.KeyUseMainSkillMessage;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carries JJA's pressed technique slot on JJC's main-skill key message, after the native fields in
 * its encoding, and opens that slot's context on the server around JJC's press handling.
 */
@Mixin(value = KeyUseMainSkillMessage.class, remap = false)
public abstract class KeyUseMainSkillMessageMixin implements KeyUseMainSkillMessageAccess {
    @Unique
    private int jja$pressedSlot;

    @Override
    public int jja$getPressedSlot() {
        return jja$pressedSlot;
    }

    @Override
    public void jja$setPressedSlot(int value) {
        jja$pressedSlot = value;
    }

    @Inject(method = "buffer", at = @At("TAIL"), remap = false, require = 1)
    private static void jja$writePressedSlot(KeyUseMainSkillMessage message, FriendlyByteBuf buffer, CallbackInfo ci) {
        buffer.writeInt(((KeyUseMainSkillMessageAccess) (Object) message).jja$getPressedSlot());
    }

    @Inject(method = "<init>(Lnet/minecraft/network/FriendlyByteBuf;)V", at = @At("TAIL"), remap = false, require = 1)
    private void jja$readPressedSlot(FriendlyByteBuf buffer, CallbackInfo ci) {
        jja$pressedSlot = buffer.readInt();
    }

    /**
     * The server's press handling: the pressAction call in the work the handler enqueues (the
     * handler's lambda; the place was inferred from the message's handler). Only a press (type 0)
     * is bracketed, so a release keeps the slot context its press opened.
     */
    @WrapOperation(
            method = "lambda$handler$0",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucraft/network/KeyUseMainSkillMessage;pressAction(Lnet/minecraft/world/entity/player/Player;II)V"),
            remap = false,
            require = 1)
    private static void jja$pressWithSlot(
            Player entity,
            int type,
            int pressedms,
            Operation<Void> original,
            @Local(argsOnly = true) KeyUseMainSkillMessage message) {
        if (type != 0) {
            original.call(entity, type, pressedms);
            return;
        }
        KeyUseMainSkillMessageAdapter.preparePress(entity, ((KeyUseMainSkillMessageAccess) (Object) message).jja$getPressedSlot());
        try {
            original.call(entity, type, pressedms);
        } finally {
            KeyUseMainSkillMessageAdapter.clearPressedSlot(entity);
        }
    }
}
