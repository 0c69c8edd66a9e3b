/*
 * Lets the adapter decide whether JujutsuCraft's strong Mahito attack counts as fully charged. The
 * procedure's own boolean, from comparing the entity's persistent cnt6 value with its threshold,
 * is handed to the adapter along with the entity. The adapter's answer then replaces that
 * comparison inside execute.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackStrongMahitoProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AttackStrongMahitoProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AttackStrongMahitoProcedure.class, remap = false)
public abstract class AttackStrongMahitoProcedureMixin {
    /**
     * The place was inferred: the cnt6 comparison that finds the charge full.
     */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "getDouble", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D")
    @Expression("?.getDouble('cnt6') >= ?")
    private static boolean jja$isFullChargeReached(boolean original, @Local(argsOnly = true) Entity entity) {
        // The original argument is the procedure's own comparison result, so returning it as is
        // keeps the stock charge check.
        return AttackStrongMahitoProcedureAdapter.isFullChargeReached(entity, original);
    }
}
