/*
 * Runs on the client and replaces the strings OSixEye1Procedure.execute reads from a CompoundTag
 * with their SixEyesDataLineDecoder.decode result before the procedure uses them.
 */
package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.adapter.client.SixEyesDataLineDecoder;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.mcreator.jujutsucraft.procedures.OSixEye1Procedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = OSixEye1Procedure.class, remap = false)
public abstract class OSixEye1ProcedureMixin {
    /**
     * require = 2 means execute must contain at least two matching CompoundTag string reads, or
     * the mixin fails to apply. Each one is decoded the same way.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/nbt/CompoundTag;m_128461_(Ljava/lang/String;)Ljava/lang/String;"
            ),
            remap = false,
            require = 2
    )
    private static String jja$decodeComponent(String stored) {
        return SixEyesDataLineDecoder.decode(stored);
    }
}
