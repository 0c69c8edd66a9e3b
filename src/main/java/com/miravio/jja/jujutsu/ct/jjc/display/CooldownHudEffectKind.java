/*
 * Links three HUD categories to registered JJC mob effects: fromEffect matches an effect by
 * identity against each registry entry, and effect() returns that same entry, so the two
 * round-trip for these three kinds.
 */
package com.miravio.jja.jujutsu.ct.jjc.display;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffect;

/**
 * Enumerates JJC effects that can influence the cooldown HUD presentation.
 */
public enum CooldownHudEffectKind {
	COMBAT,
	COOLDOWN,
	UNSTABLE;

	/**
	 * Returns null for any index outside 0..2, such as -1 or 3, instead of throwing as direct
	 * array indexing would.
	 */
	public static @Nullable CooldownHudEffectKind fromOrdinal(int ordinal) {
		CooldownHudEffectKind[] values = values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
	}

	/**
	 * Uses reference comparison, so only the exact registered instances match; any other effect,
	 * including null, yields null.
	 */
	public static @Nullable CooldownHudEffectKind fromEffect(@Nullable MobEffect effect) {
		if (effect == null) {
			return null;
		}
		if (effect == JjcEffects.get(JjcEffect.COOLDOWN_TIME_COMBAT)) {
			return COMBAT;
		}
		if (effect == JjcEffects.get(JjcEffect.COOLDOWN_TIME)) {
			return COOLDOWN;
		}
		if (effect == JjcEffects.get(JjcEffect.UNSTABLE)) {
			return UNSTABLE;
		}
		return null;
	}

	public MobEffect effect() {
		return switch (this) {
			case COMBAT -> JjcEffects.get(JjcEffect.COOLDOWN_TIME_COMBAT);
			case COOLDOWN -> JjcEffects.get(JjcEffect.COOLDOWN_TIME);
			case UNSTABLE -> JjcEffects.get(JjcEffect.UNSTABLE);
		};
	}
}
