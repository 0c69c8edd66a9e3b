package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.MinecraftAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    /** Each startUseItem attempt begins with the normal-use flag cleared. */
    @Inject(method = "m_91277_", at = @At("HEAD"), remap = false, require = 1)
    private void jja$beginUseItem(CallbackInfo ci) {
        MinecraftAdapter.beginUseItem();
    }

    /** Every consumesAction answer in startUseItem is recorded and passed through unchanged. */
    @WrapOperation(
            method = "m_91277_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/InteractionResult;m_19077_()Z"),
            remap = false,
            require = 1
    )
    private boolean jja$recordNormalUseConsumed(InteractionResult result, Operation<Boolean> original) {
        return MinecraftAdapter.recordNormalUseConsumed(result, original.call(result));
    }

    /** On every return of startUseItem the extra left hand gets its try, unless normal use consumed it. */
    @Inject(method = "m_91277_", at = @At("RETURN"), remap = false, require = 1)
    private void jja$tryUseTwinnedBodyExtraLeftHand(CallbackInfo ci) {
        MinecraftAdapter.tryUseTwinnedBodyExtraLeftHand((Minecraft) (Object) this);
    }

    /**
     * Each hotbar slot handleKeybinds selects (the write of Inventory.selected; place inferred) is also
     * offered to the Megumi shadow swap.
     */
    @WrapOperation(
            method = "m_91279_",
            at = @At(value = "FIELD", target = "Lnet/minecraft/world/entity/player/Inventory;f_35977_:I", opcode = Opcodes.PUTFIELD),
            remap = false,
            require = 1
    )
    private void jja$onHotbarSlotSelected(Inventory inventory, int slot, Operation<Void> original) {
        original.call(inventory, slot);
        MinecraftAdapter.onHotbarSlotSelected((Minecraft) (Object) this, slot);
    }
}
