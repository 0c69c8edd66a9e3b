/*
 * Stores a player's curtain radius, which defaults to 44 on creation and on reset and is saved
 * under "radius". A stored value below 1 loads as 1.
 */
package com.miravio.jja.jujutsu.barrier.curtain;

import net.minecraft.nbt.CompoundTag;

final class CurtainPlayerState {
	int radius = 44;

	void copyFrom(CurtainPlayerState source) {
		radius = source.radius;
	}

	void writeTo(CompoundTag nbt) {
		nbt.m_128405_("radius", radius);
	}

	void readFrom(CompoundTag nbt) {
		radius = Math.max(1, nbt.m_128451_("radius"));
	}

	void reset() {
		radius = 44;
	}
}
