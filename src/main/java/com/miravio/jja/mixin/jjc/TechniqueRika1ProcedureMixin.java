/*
 * Hooks the Rika 1 procedure in two places: the adapter decides the boolean it branches on, and it
 * is told about each entity the procedure successfully adds to a server level. Both hooks use the
 * caster argument. The summon hook fires only after the level has accepted the entity, and it
 * never changes what the procedure sees.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.TechniqueRika1ProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.TechniqueRika1Procedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TechniqueRika1Procedure.class, remap = false)
public abstract class TechniqueRika1ProcedureMixin {
    /** The branch input: every crouch test in execute (place inferred), as in CleaveProcedureMixin. */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"), remap = false, require = 1)
    private static boolean jja$resolveConfiguredRikaBranch(boolean original, @Local(argsOnly = true) Entity entity) {
        // The adapter's return replaces the original m_6144_ result at each matched call.
        return TechniqueRika1ProcedureAdapter.resolveConfiguredRikaBranch(entity, original);
    }

    /** Each entity the procedure adds to a server level (place inferred) is the summoned Rika. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$onRikaSummoned(ServerLevel level, Entity summoned, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        // The add runs first, so the hook only ever sees an entity that the level has already
        // accepted.
        boolean added = original.call(level, summoned);
        // A false result from the level means the entity was not added, so no summon is reported.
        if (added) {
            TechniqueRika1ProcedureAdapter.onRikaSummoned(entity, summoned);
        }
        // The level's own result is returned, so the procedure's later checks behave as they would
        // without the hook.
        return added;
    }
}
