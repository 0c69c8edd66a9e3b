/*
 * Pairs a hand source with its own copy of the held stack; a null source falls back to MAIN_HAND
 * and a null stack to EMPTY.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

public record TwinnedBodyResolvedHand(TwinnedBodyHandSource source, ItemStack snapshot) {
	public TwinnedBodyResolvedHand {
		source = source == null ? TwinnedBodyHandSource.MAIN_HAND : source;
		snapshot = copyOrEmpty(snapshot);
	}

	public static TwinnedBodyResolvedHand empty(TwinnedBodyHandSource source) {
		return new TwinnedBodyResolvedHand(source, ItemStack.EMPTY);
	}

	public boolean isExtraHand() {
		return source.isExtraHand();
	}

	/**
	 * Gives callers a fresh stack they can change without touching the stored snapshot.
	 */
	public ItemStack copySnapshot() {
		return snapshot.copy();
	}

	private static ItemStack copyOrEmpty(@Nullable ItemStack stack) {
		return stack == null ? ItemStack.EMPTY : stack.copy();
	}
}
