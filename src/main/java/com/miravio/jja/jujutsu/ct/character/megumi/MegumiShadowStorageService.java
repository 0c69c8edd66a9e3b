/*
 * Server-side entry points for a player's shadow storage: inserting a stack, swapping a hotbar
 * slot with the storage's first row, opening the scrollable menu, and reading capacity and load.
 * Every storage lookup fetches MegumiShadowStorageData through the player's f_8924_ and keys it by
 * the player's UUID.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.network.ServerPlayTransport;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

final class MegumiShadowStorageService {
    private static final String CONTAINER_TITLE_KEY = "block.jja.shadow_block";

    private MegumiShadowStorageService() {
    }

    static ItemStack insert(ServerPlayer owner, ItemStack stack) {
        MegumiShadowStorageData data = MegumiShadowStorageData.get(owner.f_8924_);
        return data.insert(owner.m_20148_(), stack);
    }

    static void swapHotbarWithTopRow(ServerPlayer owner, int hotbarSlot) {
        if (owner == null || hotbarSlot < 0 || hotbarSlot >= 9) {
            return;
        }

        MegumiShadowStorageData data = MegumiShadowStorageData.get(owner.f_8924_);
        // Both sides are copied before either write, so each destination receives the other's
        // original contents. The shadow side uses absolute data slot hotbarSlot, regardless of any
        // window scroll.
        ItemStack hotbarStack = owner.m_150109_().m_8020_(hotbarSlot).m_41777_();
        ItemStack shadowStack = data.getSlot(owner.m_20148_(), hotbarSlot).m_41777_();

        owner.m_150109_().m_6836_(hotbarSlot, shadowStack);
        data.setSlot(owner.m_20148_(), hotbarSlot, hotbarStack);
        owner.m_150109_().m_6596_();
        // m_38946_ runs on both the open menu and the player's inventory menu, so each picks up
        // the swapped stacks.
        owner.f_36096_.m_38946_();
        owner.f_36095_.m_38946_();
    }

    static void open(ServerPlayer owner, BlockPos sourcePos) {
        if (MegumiTechniqueContext.shouldBlockManagement(owner)) {
            return;
        }
        MegumiShadowStorageData data = MegumiShadowStorageData.get(owner.f_8924_);
        // Rounds the highest occupied index up to whole rows, with a minimum of 54. Index 60 gives
        // 70 / 9 = 7 rows, or 63 slots; index 62 gives 72, leaving one free row past it.
        int totalSlots = Math.max(
            54,
            ((data.highestOccupiedSlot(owner.m_20148_()) + 10) / 9) * 9);
        // The same totalSlots goes to the server menu and into the open buffer, so client and
        // server compute the same scroll limit.
        MenuProvider provider = new SimpleMenuProvider(
            (id, inventory, player) -> new MegumiShadowStorageMenu(
                id,
                inventory,
                new MegumiShadowStorageContainer(data, owner.m_20148_(), sourcePos),
                totalSlots),
            Component.m_237115_(CONTAINER_TITLE_KEY));
        ServerPlayTransport.openMenu(owner, provider, buffer -> buffer.m_130130_(totalSlots));
    }

    static int resolveCapacity(ServerPlayer owner) {
        MobEffectInstance strength = owner.m_21124_(MobEffects.f_19600_);
        // Without a strength effect, null is passed instead of an amplifier.
        return MegumiShadowRules.storageCapacityFromStrengthAmplifier(strength == null ? null : strength.m_19564_());
    }

    static double resolveLoad(ServerPlayer owner) {
        if (owner == null) {
            return 0.0D;
        }
        return MegumiShadowStorageData.get(owner.f_8924_).load(owner.m_20148_());
    }
}
