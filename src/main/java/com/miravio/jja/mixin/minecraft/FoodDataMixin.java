package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.FoodDataAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(FoodData.class)
public abstract class FoodDataMixin {
    /**
     * Each natural heal in tick runs inside the natural hunger heal scope; vanilla heals only the
     * amount the adapter leaves, and nothing when that is 0.
     */
    @WrapOperation(
            method = "m_38710_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;m_5634_(F)V"),
            remap = false,
            require = 1
    )
    private void jja$routeNaturalHeal(Player player, float amount, Operation<Void> original) {
        try (FoodDataAdapter.NaturalHealScope scope = FoodDataAdapter.enterNaturalHealScope()) {
            float nativeAmount = FoodDataAdapter.prepareNaturalHeal(player, amount);
            if (nativeAmount > 0.0F) {
                original.call(player, nativeAmount);
            }
        }
    }

    /**
     * Each isHurt check of tick (both natural-regeneration branches; place inferred): a player with
     * brain damage still counts as one to heal, so natural regeneration can recover it.
     */
    @ModifyExpressionValue(
            method = "m_38710_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;m_36325_()Z"),
            remap = false,
            require = 1
    )
    private boolean jja$treatAsNaturalHealCandidate(boolean nativeCanHeal, @Local(argsOnly = true) Player player) {
        return FoodDataAdapter.shouldTreatAsNaturalHealCandidate(player, nativeCanHeal);
    }
}
