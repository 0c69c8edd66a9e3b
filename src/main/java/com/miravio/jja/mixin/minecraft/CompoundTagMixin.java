/*
 * Wraps the DoubleTag.valueOf call inside CompoundTag.putDouble so that
 * CompoundTagAdapter.resolveTechniqueStartSkillWriteValue sees the target compound, the key and
 * the incoming double, and the double it returns is the one that gets boxed and stored.
 */
package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.CompoundTagAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(CompoundTag.class)
public abstract class CompoundTagMixin {
    /**
     * require = 1 makes mixin application fail if this call site is not found, instead of quietly
     * skipping the check; the key is taken from putDouble's own String argument.
     */
    @WrapOperation(
            method = "putDouble",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/DoubleTag;valueOf(D)Lnet/minecraft/nbt/DoubleTag;"),
            require = 1
    )
    private DoubleTag jja$guardTechniqueStartSkillWrite(double value, Operation<DoubleTag> original,
                                                        @Local(argsOnly = true) String key) {
        double guardedValue = CompoundTagAdapter.resolveTechniqueStartSkillWriteValue(
                (CompoundTag) (Object) this,
                key,
                value
        );
        return original.call(guardedValue);
    }
}
