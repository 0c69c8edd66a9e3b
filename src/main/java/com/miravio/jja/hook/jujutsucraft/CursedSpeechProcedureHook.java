/*
 * Tunes the cursed speech procedure: refunds usage and queued curse power when a cast finds no
 * target, gates an extra cooldown on a stored hit count, and scales backlash damage.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;
import com.miravio.jja.feature.jja.technique.family.inumaki.InumakiTechniqueUsageRefundService;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class CursedSpeechProcedureHook {
	/**
	 * Read as a double from persistent data; a missing key reads as 0.
	 */
	private static final String KEY_HIT_COUNT = "cnt10";

	private CursedSpeechProcedureHook() {
	}

	public static void afterNoHitCursePowerRefund(Entity entity,
			JujutsucraftModVariables.PlayerVariables playerVariables) {
		InumakiTechniqueUsageRefundService.refundPendingNoHitUsage(entity, playerVariables);
	}

	public static void recoverNoHitCursePower(Entity entity, JujutsucraftModVariables.PlayerVariables playerVariables,
			double assignedQueuedChange) {
		JjaCurseEnergyApi.recoverPositiveQueuedChangeAssignment(entity, playerVariables,
				assignedQueuedChange);
	}

	/**
	 * False for a null entity or a count below 1, so the extra cooldown needs at least one
	 * recorded hit.
	 */
	public static boolean shouldApplyDontMoveAdditionalCooldown(Entity entity) {
		return entity != null && entity.getPersistentData().m_128459_(KEY_HIT_COUNT) >= 1.0D;
	}

	/**
	 * Players take the full amount; any other entity takes a fifth, e.g. 10 becomes 2.
	 */
	public static float resolveBacklashDamage(Entity entity, float amount) {
		return entity instanceof Player ? amount : amount / 5.0F;
	}
}
