/*
 * Intercepts a creative-mode set-slot packet aimed at a TwinnedBodyExtraHandSlot and writes that
 * slot here. resolveTwinnedBodyCreativeSlotPacket returns the packet unchanged for anything it
 * does not handle. Otherwise it checks the stack, updates any block entity the stack names, writes
 * the slot, and returns the replacement packet built by consumedPacket.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandSlot;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Adapts classes from {@code net.minecraft.server.network}.
 */
public final class ServerGamePacketListenerImplAdapter {
    private ServerGamePacketListenerImplAdapter() {
    }

    public static ServerboundSetCreativeModeSlotPacket resolveTwinnedBodyCreativeSlotPacket(
            @Nullable ServerPlayer player,
            @Nullable ServerboundSetCreativeModeSlotPacket packet) {
        if (player == null
                || packet == null
                || !player.f_8941_.m_9295_()) {
            return packet;
        }

        int slotNum = packet.m_134561_();
        // Indices below 46 stay with the normal handler, and the upper bound keeps m_38853_ inside
        // the menu's slot list. For a list of 48 slots, only 46 and 47 reach the extra-hand check.
        if (slotNum < 46 || slotNum >= player.f_36095_.f_38839_.size()) {
            return packet;
        }

        Slot slot = player.f_36095_.m_38853_(slotNum);
        if (!(slot instanceof TwinnedBodyExtraHandSlot extraHandSlot)) {
            return packet;
        }

        ItemStack stack = packet.m_134564_();
        // When m_41619_ reports true, the slot's own m_5857_ check is skipped. Every rejection
        // from here on returns consumedPacket rather than the original packet.
        if (!stack.m_41619_() && !extraHandSlot.m_5857_(stack)) {
            return consumedPacket();
        }

        if (!stack.m_246617_(player.m_9236_().m_246046_())) {
            return consumedPacket();
        }

        if (!isValidCreativeStack(stack)) {
            return consumedPacket();
        }

        updateBlockEntityData(player, stack);
        slot.m_269060_(stack);
        player.f_36095_.m_38946_();
        return consumedPacket();
    }

    /**
     * Replacement packet with slot number 0 and ItemStack.f_41583_, returned whenever this adapter
     * has handled or rejected the request.
     */
    private static ServerboundSetCreativeModeSlotPacket consumedPacket() {
        return new ServerboundSetCreativeModeSlotPacket(0, ItemStack.f_41583_);
    }

    private static boolean isValidCreativeStack(ItemStack stack) {
        // Accepts the stack when m_41619_ is true, or when m_41773_ is at least 0 and m_41613_ is
        // at most 64.
        return stack.m_41619_() || stack.m_41773_() >= 0 && stack.m_41613_() <= 64 && !stack.m_41619_();
    }

    private static void updateBlockEntityData(ServerPlayer player, ItemStack stack) {
        CompoundTag blockEntityData = BlockItem.m_186336_(stack);
        // Returns early unless the tag from BlockItem.m_186336_ is present and holds all of the
        // keys x, y and z, which m_187472_ then reads as the position.
        if (stack.m_41619_() || blockEntityData == null || !blockEntityData.m_128441_("x") || !blockEntityData.m_128441_("y") || !blockEntityData.m_128441_("z")) {
            return;
        }

        BlockPos blockPos = BlockEntity.m_187472_(blockEntityData);
        // The block entity is updated only when m_46749_ accepts the position and a block entity
        // exists there; otherwise nothing is changed.
        if (player.m_9236_().m_46749_(blockPos)) {
            BlockEntity blockEntity = player.m_9236_().m_7702_(blockPos);
            if (blockEntity != null) {
                blockEntity.m_187476_(stack);
            }
        }
    }
}
