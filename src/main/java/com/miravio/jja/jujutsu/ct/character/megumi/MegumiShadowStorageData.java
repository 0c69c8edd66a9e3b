/*
 * Per-server saved data holding each owner's shadow storage as a sparse map from slot index to
 * stack, fetched from the main level's data storage and loaded from disk on first access. Lookups
 * return empty stacks for missing slots, and every write path calls the dirty marker so the data
 * is saved. The saved form is an "owners" list of compounds, each with an "owner" UUID and an
 * "items" list whose entries carry a "slot" int beside the stack data.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-server shadow storage of every owner, saved under one data name. Each owner has an
 * unbounded list of slots addressed by index; missing slots read as empty.
 */
final class MegumiShadowStorageData extends SavedData {
    private static final String DATA_NAME = "jja_megumi_shadow_storage";

    private final Map<UUID, Map<Integer, ItemStack>> storage = new HashMap<>();

    private MegumiShadowStorageData() {
    }

    static MegumiShadowStorageData get(MinecraftServer server) {
        // Loads through load when saved data exists, otherwise creates an empty instance.
        return server.m_129783_().m_8895_().m_164861_(
                MegumiShadowStorageData::load,
                MegumiShadowStorageData::new,
                DATA_NAME);
    }

    private static MegumiShadowStorageData load(CompoundTag tag) {
        MegumiShadowStorageData data = new MegumiShadowStorageData();
        // Type 10 selects compound entries.
        ListTag owners = tag.m_128437_("owners", 10);
        for (int i = 0; i < owners.size(); i++) {
            CompoundTag ownerTag = owners.m_128728_(i);
            // Owner entries without a UUID are skipped.
            if (!ownerTag.m_128403_("owner")) {
                continue;
            }
            Map<Integer, ItemStack> slots = data.slots(ownerTag.m_128342_("owner"));
            ListTag items = ownerTag.m_128437_("items", 10);
            for (int j = 0; j < items.size(); j++) {
                CompoundTag itemTag = items.m_128728_(j);
                ItemStack stack = ItemStack.m_41712_(itemTag);
                // Empty stacks are not kept; a missing "slot" reads as 0, and a repeated slot
                // overwrites the earlier stack.
                if (!stack.m_41619_()) {
                    slots.put(itemTag.m_128451_("slot"), stack);
                }
            }
        }
        return data;
    }

    ItemStack getSlot(UUID ownerId, int slot) {
        // Returns the stored instance itself, so changing it changes storage without marking it
        // dirty.
        ItemStack stack = storage.getOrDefault(ownerId, Map.of()).get(slot);
        return stack == null ? ItemStack.f_41583_ : stack;
    }

    void setSlot(UUID ownerId, int slot, ItemStack stack) {
        // Negative slots are ignored without marking dirty.
        if (slot < 0) {
            return;
        }
        if (stack == null || stack.m_41619_()) {
            Map<Integer, ItemStack> slots = storage.get(ownerId);
            if (slots != null) {
                slots.remove(slot);
            }
        } else {
            slots(ownerId).put(slot, stack);
        }
        // Marks dirty even when nothing changed.
        m_77762_();
    }

    ItemStack removeItem(UUID ownerId, int slot, int amount) {
        ItemStack stack = getSlot(ownerId, slot);
        if (stack.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        // Splits the live stack: from 10 items, amount 4 gives 4 and leaves 6; amount 16 gives all
        // 10 and the slot is cleared.
        ItemStack removed = stack.m_41620_(amount);
        if (stack.m_41619_()) {
            setSlot(ownerId, slot, ItemStack.f_41583_);
        } else {
            m_77762_();
        }
        return removed;
    }

    ItemStack removeItemNoUpdate(UUID ownerId, int slot) {
        ItemStack stack = getSlot(ownerId, slot);
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        // Unlike removeItem, hands back the stored instance after the slot is cleared.
        setSlot(ownerId, slot, ItemStack.f_41583_);
        return stack;
    }

    /**
     * Merges into matching stacks first, then fills the lowest empty slots. Storage has no upper
     * bound, so the returned remainder is always empty unless the input was.
     */
    ItemStack insert(UUID ownerId, ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        // Works on a copy, so the caller's stack is left unchanged.
        ItemStack remaining = stack.m_41777_();
        Map<Integer, ItemStack> slots = slots(ownerId);
        // Merging follows HashMap order, not slot order.
        for (ItemStack existing : slots.values()) {
            if (remaining.m_41619_()) {
                break;
            }
            if (existing.m_41720_() == remaining.m_41720_()
                    && Objects.equals(existing.m_41783_(), remaining.m_41783_())
                    && existing.m_41613_() < existing.m_41741_()) {
                // Existing 60 of 64 with 10 remaining: moves 4, leaving 6.
                int moved = Math.min(remaining.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41764_(existing.m_41613_() + moved);
                remaining.m_41774_(moved);
            }
        }
        // Starts at 0 and fills each free index with at most one max stack: 100 items of a
        // 64-stack with slots 0 and 2 taken put 64 in slot 1 and 36 in slot 3.
        int slot = 0;
        while (!remaining.m_41619_()) {
            if (!slots.containsKey(slot)) {
                int moved = Math.min(remaining.m_41613_(), remaining.m_41741_());
                slots.put(slot, remaining.m_41620_(moved));
            }
            slot++;
        }
        m_77762_();
        return ItemStack.f_41583_;
    }

    /** -1 when the owner stores nothing. */
    int highestOccupiedSlot(UUID ownerId) {
        int highest = -1;
        for (Map.Entry<Integer, ItemStack> entry : storage.getOrDefault(ownerId, Map.of()).entrySet()) {
            if (!entry.getValue().m_41619_()) {
                highest = Math.max(highest, entry.getKey());
            }
        }
        return highest;
    }

    /** Each stack weighs its fill fraction, so a full stack counts as one slot of load. */
    double load(UUID ownerId) {
        double load = 0.0D;
        for (ItemStack stack : storage.getOrDefault(ownerId, Map.of()).values()) {
            if (!stack.m_41619_()) {
                // A stack of 32 with max 64 adds 0.5; max(1, …) prevents division by zero.
                load += stack.m_41613_() / (double) Math.max(1, stack.m_41741_());
            }
        }
        return load;
    }

    private Map<Integer, ItemStack> slots(UUID ownerId) {
        // Creates the owner's map on demand, so even reads through here leave an entry.
        return storage.computeIfAbsent(ownerId, id -> new HashMap<>());
    }

    @Override
    @Nonnull
    public CompoundTag m_7176_(@Nonnull CompoundTag tag) {
        ListTag owners = new ListTag();
        storage.forEach((owner, slots) -> {
            ListTag items = new ListTag();
            // Only non-empty stacks are written; an owner with none still gets an empty items
            // list.
            slots.forEach((slot, stack) -> {
                if (!stack.m_41619_()) {
                    CompoundTag itemTag = new CompoundTag();
                    itemTag.m_128405_("slot", slot);
                    // The stack's data goes into the same compound as its slot number.
                    stack.m_41739_(itemTag);
                    items.add(itemTag);
                }
            });
            CompoundTag ownerTag = new CompoundTag();
            ownerTag.m_128362_("owner", owner);
            ownerTag.m_128365_("items", items);
            owners.add(ownerTag);
        });
        tag.m_128365_("owners", owners);
        return tag;
    }
}
