/*
 * Runs on the client and intercepts the CompoundTag string lookup in
 * DataSixEyes8Procedure.execute, returning SixEyesDataLineDecoder.decode of the stored value
 * instead of the value itself.
 */
package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.adapter.client.SixEyesDataLineDecoder;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.mcreator.jujutsucraft.procedures.DataSixEyes8Procedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = DataSixEyes8Procedure.class, remap = false)
public abstract class DataSixEyes8ProcedureMixin {
    /**
     * Because require = 1, the mixin will not apply unless execute contains at least one call with
     * this exact CompoundTag string-read descriptor.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/nbt/CompoundTag;m_128461_(Ljava/lang/String;)Ljava/lang/String;"
            ),
            remap = false,
            require = 1
    )
    private static String jja$decodeComponent(String stored) {
        return SixEyesDataLineDecoder.decode(stored);
    }
}
