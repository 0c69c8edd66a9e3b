package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.TechniqueFlowingRedScaleProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.TechniqueFlowingRedScaleProcedure;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = TechniqueFlowingRedScaleProcedure.class, remap = false)
public abstract class TechniqueFlowingRedScaleProcedureMixin {
    /**
     * The place was inferred: the ON message is taken to be the procedure's first m_5661_ message
     * (ordinal 0).
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;m_5661_(Lnet/minecraft/network/chat/Component;Z)V", ordinal = 0), index = 0, remap = false, require = 1)
    private static Component jja$buildOnMessage(Component message) {
        return TechniqueFlowingRedScaleProcedureAdapter.buildOnMessage(message);
    }

    /**
     * The place was inferred: the OFF message is taken to be the procedure's second m_5661_ message
     * (ordinal 1).
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;m_5661_(Lnet/minecraft/network/chat/Component;Z)V", ordinal = 1), index = 0, remap = false, require = 1)
    private static Component jja$buildOffMessage(Component message) {
        return TechniqueFlowingRedScaleProcedureAdapter.buildOffMessage(message);
    }
}
