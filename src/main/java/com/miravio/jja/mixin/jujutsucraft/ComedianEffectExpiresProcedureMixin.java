/*
 * Changes one type test inside lambda$execute$0 of ComedianEffectExpiresProcedure. The outcome of
 * checking whether a value is a TakabaFumihikoEntity goes to ComedianEffectExpiresProcedureHook.
 * The boolean the hook returns is the one the lambda then uses.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.ComedianEffectExpiresProcedureHook;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.entity.TakabaFumihikoEntity;
import net.mcreator.jujutsucraft.procedures.ComedianEffectExpiresProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ComedianEffectExpiresProcedure.class, remap = false)
public abstract class ComedianEffectExpiresProcedureMixin {
    @ModifyExpressionValue(
            method = "lambda$execute$0",
            at = @At("MIXINEXTRAS:EXPRESSION"),
            remap = false,
            require = 1
    )
    @Definition(id = "TakabaFumihikoEntity", type = TakabaFumihikoEntity.class)
    @Expression("? instanceof TakabaFumihikoEntity")
    private static boolean jja$useTechniqueStateForComedianCooldown(
            boolean original,
            @Local(argsOnly = true) Entity entity
    ) {
        return ComedianEffectExpiresProcedureHook.hasTakabaTechnique(entity, original);
    }
}
