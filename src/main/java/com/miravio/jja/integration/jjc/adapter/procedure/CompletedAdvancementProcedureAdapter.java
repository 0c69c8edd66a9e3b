/*
 * Forwards advancement-completion hooks to the sorcery advancement and onboarding reward services.
 * postProcess ignores the world and coordinates and passes only the event and entity.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.onboarding.reward.JjcOnboardingRewardService;
import com.miravio.jja.jujutsu.progression.SorceryAdvancements;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public final class CompletedAdvancementProcedureAdapter {
	private CompletedAdvancementProcedureAdapter() {
	}

	public static void postProcess(Event event, LevelAccessor world, double x, double y, double z, Entity entity) {
		SorceryAdvancements.postProcess(event, entity);
	}

	public static double resolveManagedPlayerLevelForComparison(Entity entity, double immediateValue,
			double persistedValue) {
		// Both candidate levels go to SorceryAdvancements unchanged, and the value used for
		// comparison is whatever it returns.
		return SorceryAdvancements.resolveManagedPlayerLevelForComparison(entity, immediateValue, persistedValue);
	}

	/**
	 * Package-private, so only this package can ask whether an earned advancement grants the start
	 * rewards.
	 */
	static boolean shouldGrantStartJujutsuCraftRewards(ResourceLocation earnedAdvancementId, boolean serverPlayer) {
		return JjcOnboardingRewardService.shouldGrantForAdvancement(earnedAdvancementId, serverPlayer);
	}
}
