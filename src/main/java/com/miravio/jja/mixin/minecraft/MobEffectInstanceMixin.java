package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.MobEffectInstanceAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.effect.MobEffectInstance;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(MobEffectInstance.class)
public abstract class MobEffectInstanceMixin {
    /**
     * The write of the counted-down duration in tickDownDuration: the field still holds the duration
     * from before the tick, so the adapter can keep it (brain damage does not wear off by itself).
     * The place was inferred: the one duration write in that method.
     */
    @WrapOperation(
            method = "m_267553_",
            at = @At(value = "FIELD", target = "Lnet/minecraft/world/effect/MobEffectInstance;f_19503_:I", opcode = Opcodes.PUTFIELD),
            remap = false,
            require = 1
    )
    private void jja$resolveNaturalDurationAfterTick(MobEffectInstance effect, int durationAfterTick, Operation<Void> original) {
        original.call(effect, MobEffectInstanceAdapter.resolveNaturalDurationAfterTick(effect, durationAfterTick));
    }

    /** Each read of the hidden effect in tickDownDuration passes through the adapter (place inferred). */
    @ModifyExpressionValue(
            method = "m_267553_",
            at = @At(value = "FIELD", target = "Lnet/minecraft/world/effect/MobEffectInstance;f_19510_:Lnet/minecraft/world/effect/MobEffectInstance;", opcode = Opcodes.GETFIELD),
            remap = false,
            require = 1
    )
    private MobEffectInstance jja$getHiddenEffect(MobEffectInstance hiddenEffect) {
        return MobEffectInstanceAdapter.getHiddenEffect(hiddenEffect);
    }
}
