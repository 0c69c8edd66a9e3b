/*
 * Handles the loss of the Sukuna effect on the server by queuing a check two ticks later rather
 * than acting at once. When the check runs, the entity must be a server player with the Itadori
 * technique (id 21) in either technique slot and must still lack the Sukuna effect. Only then is
 * the domain expansion effect removed, so an effect regained within the delay keeps the domain.
 * Client-side calls and null inputs queue nothing.
 */
package com.miravio.jja.feature.jja.technique.family.itadori;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class ItadoriSukunaDomainLifecycleService {
	private static final int CLEANUP_DELAY_TICKS = 2;

	private ItadoriSukunaDomainLifecycleService() {
	}

	public static void requestDomainCleanupAfterSukunaEffectLoss(LevelAccessor world, Entity entity) {
		if (world == null || world.m_5776_() || entity == null) {
			return;
		}
		// 只排队延迟检查，不立刻清除展开；稍后确认宿傩 Effect 仍未恢复时，才移除领域展开 Effect。
		JujutsucraftMod.queueServerWork(CLEANUP_DELAY_TICKS, () ->
				cleanupDomainIfSukunaEffectEnded(entity));
	}

	private static void cleanupDomainIfSukunaEffectEnded(Entity entity) {
		// Non-player entities and players without the Itadori technique are left alone.
		if (!(entity instanceof ServerPlayer player) || !isItadoriPlayer(player)) {
			return;
		}
		// If the Sukuna effect came back during the delay, the domain stays.
		if (player.m_21023_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get())) {
			return;
		}
		if (player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
			player.m_21195_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
		}
	}

	private static boolean isItadoriPlayer(LivingEntity entity) {
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		// When no player variables are available, the player is not treated as Itadori.
		if (variables == null) {
			return false;
		}
		// Either the primary or the secondary technique slot qualifies, and both values are
		// rounded before comparison.
		return Math.round(variables.PlayerCurseTechnique) == ItadoriTechniqueSelectionService.CURSE_TECHNIQUE_ID
				|| Math.round(variables.PlayerCurseTechnique2) == ItadoriTechniqueSelectionService.CURSE_TECHNIQUE_ID;
	}
}
