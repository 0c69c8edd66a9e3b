package com.miravio.jja.jujutsu.barrier.curtain;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Who a curtain (and a domain's sure hit) cannot perceive: a complete physical gifted body, that
 * is one with the physical gift and no cursed energy at all.
 */
public final class CurtainViewerRules {
	private static final ResourceLocation NO_CURSE_POWER_TAG_ID = ResourceLocation.fromNamespaceAndPath("forge",
			"no_curse_power");

	private CurtainViewerRules() {}

	public static boolean isCompletePhysicalGifted(@Nullable Entity entity) {
		if (!(entity instanceof LivingEntity living)
				|| living.m_21124_(JjcEffects.get(JjcEffect.PHYSICAL_GIFTED_EFFECT)) == null) {
			return false;
		}
		return hasNoCursedEnergy(entity);
	}

	/**
	 * Players count when their former curse power is exactly 0; other entities by the
	 * forge:no_curse_power type tag.
	 */
	static boolean hasNoCursedEnergy(Entity entity) {
		if (entity instanceof Player player) {
			JjcPlayerState variables = JjcPlayerStates.getOrDefault(player);
			return variables.PlayerCursePowerFormer == 0.0D;
		}
		return entity.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, NO_CURSE_POWER_TAG_ID));
	}
}
