/*
 * Stores up to 27 item slots for each owner UUID in the overworld's saved-data storage, under the
 * name held in DATA_NAME. get either loads the stored tag through load or builds an empty
 * instance, and m_7176_ writes every owner and its non-empty stacks back out in the same shape.
 * The slot accessors go through slots, which creates an owner's empty list on first use, and the
 * methods that change items mark the data dirty so the server saves it. The copied-technique
 * queries read only owners that already have storage, and they recognise a stack by its item type
 * and a positive resolved skill id.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu;

import com.miravio.jja.feature.jja.technique.shared.activation.TechniqueSkillResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

final class OkkotsuRikaInventoryData extends SavedData {

    /**
     * Fixed slot count for each owner, matching the three rows of nine that the menu lays out;
     * every slot index check is bounded by it.
     */
    static final int SLOT_COUNT = 27;
    private static final String DATA_NAME = "jja_okkotsu_rika_inventory";
    private static final String KEY_OWNERS = "owners";
    private static final String KEY_OWNER = "owner";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_SLOT = "Slot";

    /**
     * Each list is exactly SLOT_COUNT long and starts filled with empty stacks, so a slot can be
     * set by index without growing the list.
     */
    private final Map<UUID, NonNullList<ItemStack>> storageByOwner = new HashMap<>();

    private OkkotsuRikaInventoryData() {
    }

    /**
     * Builds an empty instance that is not attached to any server storage.
     */
    static OkkotsuRikaInventoryData createForTest() {
        return new OkkotsuRikaInventoryData();
    }

    /**
     * Uses the overworld's data storage, so every dimension shares one instance; the first call
     * loads from the saved tag through load, or creates an empty instance through the constructor.
     */
    static OkkotsuRikaInventoryData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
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
            // An entry whose owner cannot be read is dropped instead of failing the whole load.
            UUID ownerId = readOwnerId(ownerTag);
            if (ownerId == null) {
                continue;
            }

            // Each owner starts from a full list of empty stacks and only the slots present in the
            // tag are filled, so any missing slot stays empty.
            NonNullList<ItemStack> slots = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
            ListTag items = ownerTag.m_128437_(KEY_ITEMS, 10);
            for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                CompoundTag itemTag = items.m_128728_(itemIndex);
                // Slot is stored as a signed byte; mask to read it back unsigned
                int slot = itemTag.m_128445_(KEY_SLOT) & 255;
                // Indices outside 0..26 are ignored; for example, a stored slot of 30 leaves the
                // list unchanged.
                if (isValidSlot(slot)) {
                    slots.set(slot, ItemStack.m_41712_(itemTag));
                }
            }
            // If the same owner UUID appears twice, the later entry replaces the slots loaded
            // earlier for that owner.
            data.storageByOwner.put(ownerId, slots);
        }
        return data;
    }

    /**
     * An out-of-range slot yields an empty stack. An unknown owner gets an empty list created on
     * the spot, and the data is not marked dirty.
     */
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
        // Marks the data dirty every time, even when the same stack is written back.
        slots(ownerId).set(slot, stack);
        m_77762_();
    }

    ItemStack removeItem(UUID ownerId, int slot, int amount) {
        if (!isValidSlot(slot) || amount <= 0) {
            return ItemStack.f_41583_;
        }
        // Splits up to amount items off the slot; for example, amount 5 on a stack of 3 removes
        // all 3 and leaves the slot empty. The data is marked dirty only when something was
        // actually taken.
        ItemStack removed = ContainerHelper.m_18969_(slots(ownerId), slot, amount);
        if (!removed.m_41619_()) {
            m_77762_();
        }
        return removed;
    }

    /**
     * Takes the whole stack out of the slot and leaves an empty stack in its place; the data is
     * marked dirty only if the slot held something.
     */
    ItemStack removeItemNoUpdate(UUID ownerId, int slot) {
        if (!isValidSlot(slot)) {
            return ItemStack.f_41583_;
        }

        NonNullList<ItemStack> slots = slots(ownerId);
        ItemStack removed = slots.get(slot);
        slots.set(slot, ItemStack.f_41583_);
        if (!removed.m_41619_()) {
            m_77762_();
        }
        return removed;
    }

    /**
     * A non-positive id can never match, because a match needs a positive resolved id. The owner's
     * list is looked up with get, so checking an unknown owner creates no storage.
     */
    boolean containsCopiedTechnique(UUID ownerId, int skillId) {
        if (skillId <= 0) {
            return false;
        }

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

    /**
     * Returns copies of the matching stacks in slot order, so callers can read or change them
     * without touching the stored items.
     */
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

    /**
     * Removes one item from the first matching stack in slot order. A stack that drops to zero is
     * replaced with the empty stack. Returns false when nothing matched.
     */
    boolean consumeCopiedTechnique(UUID ownerId, int skillId) {
        if (skillId <= 0) {
            return false;
        }

        NonNullList<ItemStack> slots = storageByOwner.get(ownerId);
        if (slots == null) {
            return false;
        }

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

    /**
     * Writes each owner as a compound holding its UUID and its non-empty items, all placed under
     * the owners list that load reads back.
     */
    @Nonnull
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
            // The slot fits in a byte because SLOT_COUNT is 27, and load masks it back into
            // 0..255.
            itemTag.m_128344_(KEY_SLOT, (byte) slot);
            items.add(itemTag);
        }
        return items;
    }

    /**
     * Prefers the UUID form and otherwise reads a string. A missing key, blank text or unparseable
     * text all yield null, and the caller then skips that entry.
     */
    private static @Nullable UUID readOwnerId(CompoundTag ownerTag) {
        if (ownerTag.m_128403_(KEY_OWNER)) {
            return ownerTag.m_128342_(KEY_OWNER);
        }
        // Fall back to an owner stored as a UUID string
        String ownerId = ownerTag.m_128461_(KEY_OWNER);
        try {
            return ownerId.isBlank() ? null : UUID.fromString(ownerId);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static boolean isCopiedTechniqueSkill(ItemStack stack, int skillId) {
        return isCopiedTechniqueSkill(stack)
                && TechniqueSkillResolver.resolveCopiedSkillId(stack) == skillId;
    }

    /**
     * Matches only non-empty stacks of the copied cursed technique item whose resolved skill id is
     * above zero.
     */
    private static boolean isCopiedTechniqueSkill(ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_41720_() == JujutsucraftModItems.COPIED_CURSED_TECHNIQUE.get()
                && TechniqueSkillResolver.resolveCopiedSkillId(stack) > 0;
    }

    private NonNullList<ItemStack> slots(UUID ownerId) {
        // Creates the owner's slot list lazily; callers that must not create storage use the map's
        // get instead.
        return storageByOwner.computeIfAbsent(ownerId, ignored -> NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_));
    }

    private static boolean isValidSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }
}
