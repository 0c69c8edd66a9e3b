package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.HollowPurpleProcedureAdapter;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.HollowPurpleProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = HollowPurpleProcedure.class, remap = false)
public abstract class HollowPurpleProcedureMixin {

    /** Each chant-step test "cnt5 > limit" in execute (place inferred from the adapter's cnt5 threshold). */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "m_128459_", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D", remap = false)
    @Expression("?.m_128459_('cnt5') > ?")
    private static boolean jja$isChantStepReady(boolean original, @Local(argsOnly = true) Entity entity) {
        return HollowPurpleProcedureAdapter.isChantStepReady(entity, original);
    }

    /** Every health read in execute is the read entity's effective (body-part) health. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"), remap = false, require = 1)
    private static float jja$getEffectiveHealth(LivingEntity living, Operation<Float> original) {
        return HollowPurpleProcedureAdapter.getEffectiveHealth(living, original.call(living));
    }

    /** The branch input: every crouch test on the caster in execute (place inferred). */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"), remap = false, require = 1)
    private static boolean jja$resolveConfiguredPurpleBranch(boolean original, @Local(argsOnly = true) Entity entity) {
        return HollowPurpleProcedureAdapter.resolveConfiguredPurpleBranch(entity, original);
    }

    /** Every CompoundTag m_128459_ read in execute; the adapter reroutes only the "size" key. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$resolvePurpleEffectiveSize(CompoundTag tag, String key, Operation<Double> original) {
        return HollowPurpleProcedureAdapter.resolvePurpleEffectiveSize(tag, key, original.call(tag, key));
    }
}
