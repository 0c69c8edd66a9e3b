package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CompletedAdvancementProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.CompletedAdvancementProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CompletedAdvancementProcedure.class, remap = false)
public abstract class CompletedAdvancementProcedureMixin {

    /**
     * Sorcery post-processing after the native advancement handling, on every return path.
     */
    @Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("RETURN"), remap = false, require = 1)
    private static void jja$postProcess(Event event, LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        CompletedAdvancementProcedureAdapter.postProcess(event, world, x, y, z, entity);
    }

    /**
     * The place was inferred: every read of the player's PlayerLevel in execute is the level the
     * procedure compares; the read value is passed as both the immediate and the persisted level.
     */
    @ModifyExpressionValue(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "FIELD", target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerLevel:D",
                    opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$resolveManagedPlayerLevelForComparison(double level, @Local(argsOnly = true) Entity entity) {
        return CompletedAdvancementProcedureAdapter.resolveManagedPlayerLevelForComparison(entity, level, level);
    }
}
