/*
 * Makes Inventory.clearOrCountMatchingItems also cover the twinned-body extra hands by adding the
 * adapter's count to the vanilla total.
 */
package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.InventoryAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Inventory.class)
public abstract class InventoryMixin {
    @ModifyReturnValue(
            method = "clearOrCountMatchingItems",
            at = @At("RETURN"),
            require = 1
    )
    private int jja$clearOrCountTwinnedBodyExtraHands(int vanillaCount, Predicate<ItemStack> predicate, int maxCount,
                                                      Container craftingContainer) {
        Inventory inventory = (Inventory) (Object) this;
        int extraCount = InventoryAdapter.clearOrCountTwinnedBodyExtraHands(
                inventory.f_35978_,
                predicate,
                maxCount,
                vanillaCount
        );
        return vanillaCount + extraCount;
    }
}
