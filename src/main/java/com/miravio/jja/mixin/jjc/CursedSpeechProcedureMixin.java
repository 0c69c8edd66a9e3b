package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.CursedSpeechProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.CursedSpeechProcedure;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = CursedSpeechProcedure.class, remap = false)
public abstract class CursedSpeechProcedureMixin {

    /**
     * The backlash: every m_6469_ whose target is the speaker itself (place inferred); hits on
     * others stay native.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false, require = 1)
    private static boolean jja$resolveBacklashDamage(Entity target, DamageSource source, float amount,
            Operation<Boolean> original, @Local(argsOnly = true) Entity entity) {
        return original.call(target, source,
                target == entity ? CursedSpeechProcedureAdapter.resolveBacklashDamage(target, amount) : amount);
    }

    /**
     * After each sync of the speaker's variables, which follows the native no-hit refund (place
     * inferred: every sync; the pending refund is read at most once).
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;syncPlayerVariables(Lnet/minecraft/world/entity/Entity;)V"),
            remap = false, require = 1)
    private static void jja$afterNoHitUsageRefund(JujutsucraftModVariables.PlayerVariables variables, Entity synced,
            Operation<Void> original) {
        original.call(variables, synced);
        CursedSpeechProcedureAdapter.afterNoHitUsageRefund(synced, variables);
    }
}
