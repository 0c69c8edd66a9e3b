package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.LogicAttackDomainProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.LogicAttackDomainProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = LogicAttackDomainProcedure.class, remap = false)
public abstract class LogicAttackDomainProcedureMixin {

    /**
     * JJA can only veto the native decision: a false result stays false.
     */
    @ModifyReturnValue(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static boolean jja$resolveDomainAttackDecision(boolean original,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true, ordinal = 0) Entity entity,
            @Local(argsOnly = true, ordinal = 1) Entity entityiterator) {
        return LogicAttackDomainProcedureAdapter.resolveDomainAttackDecision(world, entity, entityiterator, original);
    }
}
