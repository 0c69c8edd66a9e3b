package com.miravio.jja.jujutsu.ct.character.mahoraga;

import net.minecraft.world.item.ItemStack;

/**
 * Equipment read result paired with its loop context; a null stack becomes empty.
 */
public record MahoragaEntityActiveEquipmentRead(ItemStack stack, MahoragaJjcLoopContext context) {
    /**
     * Every read, including a null one, yields a usable stack, so consumers need no null check.
     */
    public MahoragaEntityActiveEquipmentRead {
        stack = stack == null ? ItemStack.f_41583_ : stack;
    }
}
