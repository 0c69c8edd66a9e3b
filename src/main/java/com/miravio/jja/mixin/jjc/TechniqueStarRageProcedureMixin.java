/*
 * Observes two actions in the Star Rage procedure: each command it runs and each effect removal it
 * performs. The command hook lets the adapter see the command text and its result, and lets it
 * replace that result. The removal hook reports the removed effect to the adapter after the
 * removal, while the procedure still receives the real removal result. In both hooks the original
 * action always runs first.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.TechniqueStarRageProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.TechniqueStarRageProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TechniqueStarRageProcedure.class, remap = false)
public abstract class TechniqueStarRageProcedureMixin {

    /** The effect control command: every command the procedure runs (place inferred), seen with its result. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/commands/Commands;m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I"),
            remap = false, require = 1)
    private static int jja$afterControl(Commands commands, CommandSourceStack source, String command,
            Operation<Integer> original, @Local(argsOnly = true) Entity entity) {
        // The command runs first, the adapter sees its text and its int result, and the adapter's
        // return value is what the procedure receives.
        return TechniqueStarRageProcedureAdapter.afterControl(entity, command, original.call(commands, source, command));
    }

    /** The manual off: every effect removal in execute (place inferred); the adapter acts only for STAR_RAGE. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$clearRetainedOnManualOff(LivingEntity living, MobEffect effect, Operation<Boolean> original) {
        // The effect is removed before the adapter is called, so the adapter sees the entity with
        // that effect already gone.
        boolean removed = original.call(living, effect);
        // The adapter is called even when removed is false, meaning the effect was not present.
        TechniqueStarRageProcedureAdapter.clearRetainedOnManualOff(living, effect);
        // The original result is passed back unchanged, so the procedure sees the true removal
        // outcome.
        return removed;
    }
}
