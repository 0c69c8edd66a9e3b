package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SkillDhruv3ProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SkillDhruv3Procedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SkillDhruv3Procedure.class, remap = false)
public abstract class SkillDhruv3ProcedureMixin {

    /**
     * Opens the CE particle context at HEAD; the matching exit sits at every normal return of
     * execute, so the procedure's particles in between take the entity's color.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterCEParticleContext(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        SkillDhruv3ProcedureAdapter.enterCEParticleContext(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitCEParticleContext(CallbackInfo ci) {
        SkillDhruv3ProcedureAdapter.exitCEParticleContext();
    }

    /**
     * The place was inferred: the position of every EntityType.m_262451_ spawn in execute is the
     * copy's spawn position, set at the caster's height.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/EntityType;m_262451_(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/nbt/CompoundTag;Ljava/util/function/Consumer;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/MobSpawnType;ZZ)Lnet/minecraft/world/entity/Entity;"),
            index = 3, remap = false, require = 1)
    private static BlockPos jja$resolveCopySpawnPos(BlockPos pos, @Local(argsOnly = true) Entity entity) {
        return SkillDhruv3ProcedureAdapter.resolveCopySpawnPos(entity, pos);
    }
}
