/*
 * Holds client-side twinned-body state keyed by entity UUID: which entities are active, and what
 * item each extra hand holds. Deactivating an entity through apply, or calling clearAll, also
 * clears TwinnedBodyTechniqueAnimationState and TwinnedBodyExtraHandUseAnimationState, so all of
 * that entity's twinned-body state goes at once. Stacks pass through copyOrEmpty both when stored
 * and when read.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody.client;

import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class TwinnedBodyClientState {
    private static final Set<UUID> ACTIVE_ENTITY_IDS = new HashSet<>();
    private static final Map<UUID, EnumMap<TwinnedBodyExtraHand, ItemStack>> EXTRA_HAND_ITEMS = new HashMap<>();

    private TwinnedBodyClientState() {
    }

    /**
     * A null id is ignored. Activating only adds the id and leaves any stored items; deactivating
     * drops the id, both animation states and the stored items.
     */
    public static void apply(UUID entityId, boolean active) {
        if (entityId == null) {
            return;
        }
        if (active) {
            ACTIVE_ENTITY_IDS.add(entityId);
        } else {
            ACTIVE_ENTITY_IDS.remove(entityId);
            TwinnedBodyTechniqueAnimationState.clear(entityId);
            TwinnedBodyExtraHandUseAnimationState.clear(entityId);
            EXTRA_HAND_ITEMS.remove(entityId);
        }
    }

    /**
     * Items can be stored whether or not the entity is active. When both stacks report m_41619_
     * true, the entry is removed rather than kept, and lookups fall back to ItemStack.f_41583_.
     */
    public static void applyExtraHandItems(UUID entityId, ItemStack rightHand, ItemStack leftHand) {
        if (entityId == null) {
            return;
        }
        EnumMap<TwinnedBodyExtraHand, ItemStack> stacks = new EnumMap<>(TwinnedBodyExtraHand.class);
        stacks.put(TwinnedBodyExtraHand.RIGHT, copyOrEmpty(rightHand));
        stacks.put(TwinnedBodyExtraHand.LEFT, copyOrEmpty(leftHand));
        if (stacks.get(TwinnedBodyExtraHand.RIGHT).m_41619_()
                && stacks.get(TwinnedBodyExtraHand.LEFT).m_41619_()) {
            EXTRA_HAND_ITEMS.remove(entityId);
        } else {
            EXTRA_HAND_ITEMS.put(entityId, stacks);
        }
    }

    public static boolean isActive(@Nullable Entity entity) {
        return entity != null && ACTIVE_ENTITY_IDS.contains(entity.m_20148_());
    }

    /**
     * Gives ItemStack.f_41583_ for a null entity or hand, or when no entry exists; otherwise it
     * returns the stored stack run through copyOrEmpty.
     */
    public static ItemStack getExtraHandItem(@Nullable Entity entity, TwinnedBodyExtraHand hand) {
        if (entity == null || hand == null) {
            return ItemStack.f_41583_;
        }
        EnumMap<TwinnedBodyExtraHand, ItemStack> stacks = EXTRA_HAND_ITEMS.get(entity.m_20148_());
        return stacks == null ? ItemStack.f_41583_ : copyOrEmpty(stacks.get(hand));
    }

    public static void clearAll() {
        ACTIVE_ENTITY_IDS.clear();
        EXTRA_HAND_ITEMS.clear();
        TwinnedBodyTechniqueAnimationState.clearAll();
        TwinnedBodyExtraHandUseAnimationState.clearAll();
    }

    private static ItemStack copyOrEmpty(@Nullable ItemStack stack) {
        return stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
    }
}
