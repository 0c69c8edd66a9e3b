/*
 * Replaces the entity list returned by each search that execute makes in the native Supernova
 * procedure with the adapter's list. That list is computed from the world, the procedure's entity
 * argument and the native result. The native search still runs, but execute goes on with whatever
 * list the adapter returns.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.SupernovaProcedureAdapter;

import java.util.List;

import net.mcreator.jujutsucraft.procedures.SupernovaProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SupernovaProcedure.class, remap = false)
public abstract class SupernovaProcedureMixin {
    /**
     * The place was inferred: every entity search in execute gives the blood balls Supernova may use.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/LevelAccessor;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"), remap = false, require = 1)
    private static List<Entity> jja$resolveBloodBallCandidates(List<Entity> original, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity) {
        // Because the native list is passed in, the adapter can filter it, extend it or return it
        // unchanged.
        return SupernovaProcedureAdapter.resolveBloodBallCandidates(world, entity, original);
    }
}
