/*
 * Holds one player's Anti-Domain settings as plain fields, which can be copied from another
 * instance, written to and read from a CompoundTag under fixed string keys, or returned to
 * defaults. The field initializers and reset() give the same defaults, so a new instance and a
 * reset one are identical.
 */
package com.miravio.jja.jujutsu.barrier.antidomain.state;

import net.minecraft.nbt.CompoundTag;

final class AntiDomainPlayerState {
	boolean hollowWickerBasketEnabled;
	int baseOption = -1;
	int branchOption = -1;
	int seenOptionMask;
	int activePresentation;

	void copyFrom(AntiDomainPlayerState source) {
		hollowWickerBasketEnabled = source.hollowWickerBasketEnabled;
		baseOption = source.baseOption;
		branchOption = source.branchOption;
		seenOptionMask = source.seenOptionMask;
		activePresentation = source.activePresentation;
	}

	void writeTo(CompoundTag nbt) {
		nbt.m_128379_("hollow_wicker_basket_enabled", hollowWickerBasketEnabled);
		nbt.m_128405_("base_option", baseOption);
		nbt.m_128405_("branch_option", branchOption);
		nbt.m_128405_("seen_option_mask", seenOptionMask);
		nbt.m_128405_("active_presentation", activePresentation);
	}

	void readFrom(CompoundTag nbt) {
		hollowWickerBasketEnabled = nbt.m_128471_("hollow_wicker_basket_enabled");
		baseOption = nbt.m_128451_("base_option");
		branchOption = nbt.m_128451_("branch_option");
		// A negative stored mask is clamped to 0 on load, matching the clamp in the repository
		// setter, so the mask is never negative.
		seenOptionMask = Math.max(0, nbt.m_128451_("seen_option_mask"));
		activePresentation = nbt.m_128451_("active_presentation");
	}

	void reset() {
		hollowWickerBasketEnabled = false;
		baseOption = -1;
		branchOption = -1;
		seenOptionMask = 0;
		activePresentation = 0;
	}
}
