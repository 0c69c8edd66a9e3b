/*
 * Pairs a Curios slot identifier and index with a stack.
 */
package com.miravio.jja.equipment;

import net.minecraft.world.item.ItemStack;

public record CuriosSlotStack(String identifier, int index, ItemStack stack) {
}
