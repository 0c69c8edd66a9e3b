/*
 * Changes the effects the native ranged-ammo setup applies and then runs a follow-up step. Each
 * effect instance passed to m_7292_ inside SetRangedAmmoProcedure.execute is swapped for whatever
 * SetRangedAmmoProcedureAdapter.adjustEffectInstance returns for the owner. After execute returns
 * normally, the adapter's afterNativeSetup receives the owner and the spawned ammo.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.SetRangedAmmoProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Both injectors use require = 1, so mixin application fails at load if the m_7292_ call cannot be
 * found, instead of quietly skipping the hook.
 */
@Mixin(value = SetRangedAmmoProcedure.class, remap = false)
public abstract class SetRangedAmmoProcedureMixin {

    /** Every effect the setup adds (place inferred) goes through the owner's ranged-strength rule. */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            index = 0, remap = false, require = 1)
    private static MobEffectInstance jja$adjustEffectInstance(MobEffectInstance effectInstance,
            @Local(argsOnly = true, ordinal = 0) Entity entity) {
        // The instance returned here replaces argument 0 of the m_7292_ call, so returning the
        // input unchanged leaves the native effect as it was.
        return SetRangedAmmoProcedureAdapter.adjustEffectInstance(entity, effectInstance);
    }

    /** The owner (first argument) and the spawned ammo (second), after the native setup on every return path. */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$afterNativeSetup(CallbackInfo ci, @Local(argsOnly = true, ordinal = 0) Entity entity,
            @Local(argsOnly = true, ordinal = 1) Entity immediatesourceentity) {
        // The two captures rely on the owner coming before the ammo among execute's Entity
        // parameters, because ordinal 0 and ordinal 1 are counted in parameter order.
        SetRangedAmmoProcedureAdapter.afterNativeSetup(entity, immediatesourceentity);
    }
}
