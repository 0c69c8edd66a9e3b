/*
 * Decides whether an attack on a cockroach entity is cancelled. The target's type must be the
 * registered COCKROACHES type, and the damage source must match one of two vanilla damage types,
 * so all other damage still lands.
 */
package com.miravio.jja.jujutsu.ct.character.kurourushi;

import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;

public final class KurourushiCockroachDamageService {
	private KurourushiCockroachDamageService() {
	}

	public static boolean blocksAttack(@Nullable Entity target, @Nullable DamageSource damageSource) {
		return isCockroach(target) && isIgnoredSuffocationDamage(damageSource);
	}

	public static boolean isIgnoredSuffocationDamage(@Nullable DamageSource damageSource) {
		// A null source is never ignored.
		return damageSource != null && (
				damageSource.m_276093_(DamageTypes.f_268612_)
						|| damageSource.m_276093_(DamageTypes.f_268613_)
		);
	}

	private static boolean isCockroach(@Nullable Entity entity) {
		return entity != null && entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.COCKROACHES);
	}
}
