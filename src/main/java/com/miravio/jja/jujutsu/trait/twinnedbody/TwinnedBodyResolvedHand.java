/*
 * Pairs the source of a hand with an item snapshot that is fixed when the record is built.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

public record TwinnedBodyResolvedHand(TwinnedBodyHandSource source, ItemStack snapshot) {

	/**
	 * A null source falls back to MAIN_HAND and a null snapshot becomes f_41583_, so neither
	 * component is ever null; a non-null snapshot is passed through m_41777_ rather than stored as
	 * given.
	 */
	public TwinnedBodyResolvedHand {
		source = source == null ? TwinnedBodyHandSource.MAIN_HAND : source;
		snapshot = copyOrEmpty(snapshot);
	}

	public static TwinnedBodyResolvedHand empty(final TwinnedBodyHandSource source) {
		return new TwinnedBodyResolvedHand(source, ItemStack.f_41583_);
	}

	public boolean isExtraHand() {
		return this.source.isExtraHand();
	}

	public ItemStack copySnapshot() {
		return this.snapshot.m_41777_();
	}

	private static ItemStack copyOrEmpty(@Nullable final ItemStack stack) {
		return stack == null ? ItemStack.f_41583_ : stack.m_41777_();
	}
}
