/*
 * Adds extra hand slots to the player inventory menu and extends its shift-click handling to them.
 * Two inherited protected operations are exposed through
 * TwinnedBodyInventoryMenuContract.MenuOperations, so the contract can add slots and move stacks
 * on this menu. Slots are added once construction finishes, and quickMoveStack runs the vanilla
 * logic first, then lets the contract move items out of the extra hands or move vanilla's leftover
 * into them.
 */
package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.TwinnedBodyInventoryMenuContract;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InventoryMenu.class)
public abstract class InventoryMenuMixin extends AbstractContainerMenu
        implements TwinnedBodyInventoryMenuContract.MenuOperations {
    protected InventoryMenuMixin(@Nullable MenuType<?> menuType, int windowId) {
        super(menuType, windowId);
    }

    /**
     * Public bridge to the inherited m_38897_, letting the contract register slots on this menu.
     */
    @Override
    public void jja$addSlot(Slot slot) {
        m_38897_(slot);
    }

    @Override
    public boolean jja$moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        return m_38903_(stack, startIndex, endIndex, reverseDirection);
    }

    /**
     * Runs at TAIL so every vanilla slot already exists and the extra slots take the indices after
     * them.
     */
    @Inject(method = "<init>", at = @At("TAIL"), require = 1)
    private void jja$addTwinnedBodyExtraHandSlots(Inventory inventory, boolean active, Player owner, CallbackInfo ci) {
        TwinnedBodyInventoryMenuContract.addExtraHandSlots(owner, this);
    }

    @WrapMethod(method = "quickMoveStack", require = 1)
    private ItemStack jja$quickMoveTwinnedBodyExtraHandStack(Player player, int index, Operation<ItemStack> original) {
        ItemStack vanillaResult = original.call(player, index);
        ItemStack extraHandResult = TwinnedBodyInventoryMenuContract.moveFromExtraHands(f_38839_, index, this);
        ItemStack remainderResult = TwinnedBodyInventoryMenuContract.moveVanillaRemainderToExtraHands(
                f_38839_,
                index,
                this,
                vanillaResult
        );
        // Precedence: a non-null remainder result wins; otherwise the extra-hand result is used
        // only when the vanilla result's m_41619_ check holds, and in every other case the vanilla
        // result is returned unchanged.
        if (remainderResult != null) {
            return remainderResult;
        }
        if (extraHandResult != null && vanillaResult.m_41619_()) {
            return extraHandResult;
        }
        return vanillaResult;
    }
}
