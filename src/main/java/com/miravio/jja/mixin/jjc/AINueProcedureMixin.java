package com.miravio.jja.mixin.jjc;

import net.mcreator.jujutsucraft.procedures.AINueProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = AINueProcedure.class, remap = false)
public abstract class AINueProcedureMixin {
    /**
     * Only the first 10.0 literal in execute is replaced, always by 1.0 with no condition. Later
     * 10.0 literals keep their value.
     */
    @ModifyConstant(
            method = "execute",
            constant = @Constant(doubleValue = 10.0, ordinal = 0),
            remap = false,
            require = 1
    )
    private static double jja$startAttackWhenTargetIsReady(double original) {
        return 1.0;
    }
}
