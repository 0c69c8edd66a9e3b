package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.PlayerTickEvent2ProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.PlayerTickEvent2Procedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = PlayerTickEvent2Procedure.class, remap = false)
public abstract class PlayerTickEvent2ProcedureMixin {

    /**
     * The key JJC reads for its technique-branch and guard tick, the shift key (every Entity.m_6144_
     * in execute; the place was inferred): a player's is JJA's technique-branch or guard key.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"),
            remap = false,
            require = 1)
    private static boolean jja$isTechniqueOrGuardBranchHeld(boolean jjcSurrogateKeyDown, @Local(argsOnly = true) Entity entity) {
        return PlayerTickEvent2ProcedureAdapter.isTechniqueOrGuardBranchHeld(entity, jjcSurrogateKeyDown);
    }
}
