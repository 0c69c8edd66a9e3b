/*
 * Splits imbue behaviour into two profiles, each with a string key. SUKUNA_EFFECT is for entities
 * that EffectiveSukunaService reports as effective Sukuna, and BODY is for every other entity.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.ct.character.itadori.EffectiveSukunaService;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

enum DomainImbueProfile {
	BODY("body"), SUKUNA_EFFECT("sukuna_effect");

	private final String key;

	DomainImbueProfile(String key) {
		this.key = key;
	}

	String key() {
		return this.key;
	}

	static DomainImbueProfile resolve(@Nullable Entity entity) {
		return EffectiveSukunaService.isEffectiveSukuna(entity) ? SUKUNA_EFFECT : BODY;
	}
}
