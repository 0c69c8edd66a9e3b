/*
 * Keeps a 27-slot item list per owner UUID in world saved data, which get loads or creates under
 * one fixed name on the server's m_129783_ level. The container reads and writes slots through
 * getSlot, setSlot and the remove methods, which call m_77762_ after a write or a non-empty
 * removal so the data is saved. The service uses the copied-technique queries to search and spend
 * items without opening a menu. m_7176_ writes one tag per owner with only non-empty slots and a
 * byte slot index, and load reverses that, skipping owners whose UUID cannot be read.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

final class OkkotsuRikaInventoryData extends SavedData {
    static final int SLOT_COUNT = 27;

    private static final String DATA_NAME = "jja_okkotsu_rika_inventory";
    private static final String KEY_OWNERS = "owners";
    private static final String KEY_OWNER = "owner";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_SLOT = "Slot";
    /**
     * Rows are added lazily by slots(), so any read or write for an unknown owner adds a full row
     * of empty stacks, while the copied-technique queries use get and never add one.
     */
    private final Map<UUID, NonNullList<ItemStack>> storageByOwner = new HashMap<>();

    private OkkotsuRikaInventoryData() {
    }

    static OkkotsuRikaInventoryData createForTest() {
        return new OkkotsuRikaInventoryData();
    }

    /**
     * Both load, for a stored tag, and the no-argument constructor, for when nothing is stored,
     * are handed to the level's m_8895_ storage under DATA_NAME.
     */
    static OkkotsuRikaInventoryData get(MinecraftServer server) {
        return server.m_129783_()
                .m_8895_()
                .m_164861_(
                        OkkotsuRikaInventoryData::load,
                        OkkotsuRikaInventoryData::new,
                        DATA_NAME
                );
    }

    static OkkotsuRikaInventoryData load(CompoundTag tag) {
        OkkotsuRikaInventoryData data = new OkkotsuRikaInventoryData();
        ListTag owners = tag.m_128437_(KEY_OWNERS, 10);
        for (int ownerIndex = 0; ownerIndex < owners.size(); ownerIndex++) {
            CompoundTag ownerTag = owners.m_128728_(ownerIndex);
            UUID ownerId = readOwnerId(ownerTag);
            if (ownerId == null) {
                continue;
            }
            NonNullList<ItemStack> slots = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
            ListTag items = ownerTag.m_128437_(KEY_ITEMS, 10);
            for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                CompoundTag itemTag = items.m_128728_(itemIndex);
                // Masking with 255 turns a negative stored byte into 128 to 255, which isValidSlot
                // then drops; for example a stored -1 becomes 255 and is ignored. Slots missing
                // from the list stay empty.
                int slot = itemTag.m_128445_(KEY_SLOT) & 255;
                if (isValidSlot(slot)) {
                    slots.set(slot, ItemStack.m_41712_(itemTag));
                }
            }
            // If two owner tags carry the same UUID, the later one's row replaces the earlier one.
            data.storageByOwner.put(ownerId, slots);
        }
        return data;
    }

    ItemStack getSlot(UUID ownerId, int slot) {
        if (!isValidSlot(slot)) {
            return ItemStack.f_41583_;
        }
        return slots(ownerId).get(slot);
    }

    void setSlot(UUID ownerId, int slot, ItemStack stack) {
        if (!isValidSlot(slot)) {
            return;
        }
        slots(ownerId).set(slot, stack);
        m_77762_();
    }

    ItemStack removeItem(UUID ownerId, int slot, int amount) {
        // An out-of-range slot or an amount of zero or less removes nothing, and the data is
        // marked changed only when the helper actually returned a non-empty stack.
        if (!isValidSlot(slot) || amount <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack removed = ContainerHelper.m_18969_(slots(ownerId), slot, amount);
        if (!removed.m_41619_()) {
            m_77762_();
        }
        return removed;
    }

    ItemStack removeItemNoUpdate(UUID ownerId, int slot) {
        if (!isValidSlot(slot)) {
            return ItemStack.f_41583_;
        }
        NonNullList<ItemStack> slots = slots(ownerId);
        ItemStack removed = slots.get(slot);
        // The slot is cleared even when it already held nothing, but the change mark is set only
        // when a non-empty stack came out.
        slots.set(slot, ItemStack.f_41583_);
        if (!removed.m_41619_()) {
            m_77762_();
        }
        return removed;
    }

    boolean containsCopiedTechnique(UUID ownerId, int skillId) {
        if (skillId <= 0) {
            return false;
        }
        // Uses get rather than slots() so that asking about an owner with no row does not add one.
        NonNullList<ItemStack> slots = storageByOwner.get(ownerId);
        if (slots == null) {
            return false;
        }
        for (ItemStack stack : slots) {
            if (isCopiedTechniqueSkill(stack, skillId)) {
                return true;
            }
        }
        return false;
    }

    List<ItemStack> copyCopiedTechniqueStacks(UUID ownerId) {
        NonNullList<ItemStack> slots = storageByOwner.get(ownerId);
        if (slots == null) {
            return List.of();
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : slots) {
            if (isCopiedTechniqueSkill(stack)) {
                stacks.add(stack.m_41777_());
            }
        }
        return stacks;
    }

    boolean consumeCopiedTechnique(UUID ownerId, int skillId) {
        if (skillId <= 0) {
            return false;
        }
        NonNullList<ItemStack> slots = storageByOwner.get(ownerId);
        if (slots == null) {
            return false;
        }
        // Walks slots in index order and applies m_41774_(1) only to the first stack matching
        // skillId. If that stack then reports m_41619_, it is replaced with the shared empty
        // stack, and the data is marked changed on every match.
        for (int slot = 0; slot < slots.size(); slot++) {
            ItemStack stack = slots.get(slot);
            if (!isCopiedTechniqueSkill(stack, skillId)) {
                continue;
            }
            stack.m_41774_(1);
            if (stack.m_41619_()) {
                slots.set(slot, ItemStack.f_41583_);
            }
            m_77762_();
            return true;
        }
        return false;
    }

    @Nonnull
    @Override
    public CompoundTag m_7176_(@Nonnull CompoundTag tag) {
        ListTag owners = new ListTag();
        for (Map.Entry<UUID, NonNullList<ItemStack>> entry : storageByOwner.entrySet()) {
            CompoundTag ownerTag = new CompoundTag();
            ownerTag.m_128362_(KEY_OWNER, entry.getKey());
            ownerTag.m_128365_(KEY_ITEMS, saveItems(entry.getValue()));
            owners.add(ownerTag);
        }
        tag.m_128365_(KEY_OWNERS, owners);
        return tag;
    }

    private static ListTag saveItems(NonNullList<ItemStack> slots) {
        ListTag items = new ListTag();
        for (int slot = 0; slot < slots.size(); slot++) {
            ItemStack stack = slots.get(slot);
            if (stack.m_41619_()) {
                continue;
            }
            CompoundTag itemTag = stack.m_41739_(new CompoundTag());
            // The index fits in a byte because SLOT_COUNT is 27, and load masks it back with 255.
            itemTag.m_128344_(KEY_SLOT, (byte) slot);
            items.add(itemTag);
        }
        return items;
    }

    @Nullable
    private static UUID readOwnerId(CompoundTag ownerTag) {
        // A blank or malformed string yields null, and load then skips that owner.
        if (ownerTag.m_128403_(KEY_OWNER)) {
            return ownerTag.m_128342_(KEY_OWNER);
        }
        // Falls back to an owner stored as a UUID string.
        String ownerId = ownerTag.m_128461_(KEY_OWNER);
        try {
            return ownerId.isBlank() ? null : UUID.fromString(ownerId);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static boolean isCopiedTechniqueSkill(ItemStack stack, int skillId) {
        return isCopiedTechniqueSkill(stack) && JjcTechniqueState.copiedSkillId(stack) == skillId;
    }

    /**
     * A stack counts only if it is non-empty, is the copied-cursed-technique item and carries a
     * positive copied skill id. The two-argument form also requires that id to equal skillId.
     */
    private static boolean isCopiedTechniqueSkill(ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_41720_() == JjcItems.get(JjcItem.COPIED_CURSED_TECHNIQUE)
                && JjcTechniqueState.copiedSkillId(stack) > 0;
    }

    private NonNullList<ItemStack> slots(UUID ownerId) {
        // Creates and keeps a row of 27 empty stacks on first use, which is why even getSlot for a
        // new owner grows the map.
        return storageByOwner.computeIfAbsent(ownerId, ignored -> NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_));
    }

    private static boolean isValidSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }
}
