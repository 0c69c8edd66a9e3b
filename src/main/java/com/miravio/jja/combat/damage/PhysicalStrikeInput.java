/*
 * Passes a punch or kick animation name for an entity on to PhysicalStrikeTracker, which
 * classifies it and records it.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Issuer-neutral sink for punch/kick animation activation. */
public final class PhysicalStrikeInput {
	private PhysicalStrikeInput() {
	}

	public static void record(@Nullable Entity entity, @Nullable String animationName) {
		PhysicalStrikeTracker.record(entity, animationName);
	}
}
