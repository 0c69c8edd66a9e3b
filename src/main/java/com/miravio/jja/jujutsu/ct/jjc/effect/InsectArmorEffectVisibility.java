package com.miravio.jja.jujutsu.ct.jjc.effect;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public final class InsectArmorEffectVisibility {
	private InsectArmorEffectVisibility() {
	}

	/**
	 * Insect armor instances are copied with particles and icon turned off and the other fields
	 * kept; null and all other effects are returned as the same instance.
	 */
	public static MobEffectInstance normalize(MobEffectInstance effectInstance) {
		return effectInstance != null && isInsectArmorEffect(effectInstance.m_19544_())
			? new MobEffectInstance(
				effectInstance.m_19544_(),
				effectInstance.m_19557_(),
				effectInstance.m_19564_(),
				effectInstance.m_19571_(),
				false,
				false
			)
			: effectInstance;
	}

	private static boolean isInsectArmorEffect(MobEffect effect) {
		return effect == JjcEffects.get(JjcEffect.INSECT_ARMOR_TECHNIQUE);
	}
}
