/*
 * Hooks three kinds of site in CursedToolsAbility2Procedure.execute: instanceof
 * KashimoHajimeEntity tests, CompoundTag m_128459_ double reads and CompoundTag m_128379_ boolean
 * writes. Each hook hands the procedure's entity argument to CursedToolsAbility2ProcedureAdapter.
 * For the reads and writes, the native call still runs with the same tag and key, and only the
 * value read or written is altered.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.CursedToolsAbility2ProcedureAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.entity.KashimoHajimeEntity;
import net.mcreator.jujutsucraft.procedures.CursedToolsAbility2Procedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = CursedToolsAbility2Procedure.class, remap = false)
public abstract class CursedToolsAbility2ProcedureMixin {

    /** Replaces the result of each "instanceof KashimoHajimeEntity" test in execute. */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "KashimoHajimeEntity", type = KashimoHajimeEntity.class)
    @Expression("? instanceof KashimoHajimeEntity")
    private static boolean jja$hasKashimoTechnique(boolean original, @Local(argsOnly = true) Entity entity) {
        // The native instanceof result comes in as original, and the adapter's boolean replaces
        // it. So the branch it guards can be taken or skipped regardless of the entity's class.
        return CursedToolsAbility2ProcedureAdapter.hasKashimoTechnique(entity, original);
    }

    /**
     * Every CompoundTag m_128459_ read in execute, filtered by key: "Power" takes the held-item power
     * bonus, "Damage" the damage bonus (the adapters keep any other key as read).
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$resolveHeldItemBonus(CompoundTag tag, String key, Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        // The native read runs first, for every key.
        double value = original.call(tag, key);
        // Putting the constant first keeps a null key from throwing.
        if ("Power".equals(key)) {
            value = CursedToolsAbility2ProcedureAdapter.resolveHeldItemPowerBonus(entity, value);
        }
        // This runs for every key, "Power" included. A "Power" read therefore passes through both
        // adapters in order, and the damage adapter receives the power-adjusted value rather than
        // the raw one.
        return CursedToolsAbility2ProcedureAdapter.resolveHeldItemDamageBonus(entity, tag, key, value);
    }

    /** Every CompoundTag m_128379_ write in execute; the adapter touches only a true "ignore". */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128379_(Ljava/lang/String;Z)V"), remap = false, require = 1)
    private static void jja$resolveSplitSoulKatanaIgnoreFlag(CompoundTag tag, String key, boolean value,
            Operation<Void> original, @Local(argsOnly = true) Entity entity) {
        // The native write always happens; only the stored boolean may change, and the key is
        // passed so the adapter can tell which flag is being written.
        original.call(tag, key, CursedToolsAbility2ProcedureAdapter.resolveSplitSoulKatanaIgnoreFlag(entity, key, value));
    }
}
