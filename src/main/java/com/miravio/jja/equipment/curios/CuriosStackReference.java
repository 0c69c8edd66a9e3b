package com.miravio.jja.equipment.curios;

import net.minecraft.world.item.ItemStack;

/**
 * Owned copy of a Curios entry; the stack is copied on construction.
 */
public record CuriosStackReference(String identifier, int index, ItemStack stack) {
    public CuriosStackReference {
        // A null identifier becomes empty, which isValid rejects.
        identifier = identifier == null ? "" : identifier;
        stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
    }

    /**
     * Index 0 is valid and -1 is not. The identifier must be non-empty, and the stack check must
     * also pass.
     */
    public boolean isValid() {
        return !identifier.isEmpty() && index >= 0 && !stack.m_41619_();
    }
}
