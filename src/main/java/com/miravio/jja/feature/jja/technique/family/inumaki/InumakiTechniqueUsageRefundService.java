/*
 * Stores a technique-usage increment from a cursed speech or return cast so it can be subtracted
 * again later. recordPendingUsageDelta saves the current skill id and a positive delta on a server
 * player, and clears both for any other entity, skill or delta. refundPendingNoHitUsage reads and
 * clears them, then lowers PlayerTechniqueUsedNumber only if the current skill still matches the
 * recorded one. After a refund it syncs the player variables and refreshes mastery progression.
 */
package com.miravio.jja.feature.jja.technique.family.inumaki;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.player.progression.mastery.JjaMasteryProgressionService;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class InumakiTechniqueUsageRefundService {
	private static final String KEY_PENDING_USAGE_DELTA = "jjaInumakiPendingTechniqueUsageDelta";
	private static final String KEY_PENDING_USAGE_SKILL = "jjaInumakiPendingTechniqueUsageSkill";

	private InumakiTechniqueUsageRefundService() {
	}

	public static void recordPendingUsageDelta(Entity entity, double delta) {
		if (!(entity instanceof ServerPlayer) || delta <= 0.0D) {
			clearPendingUsage(entity);
			return;
		}
		int skillId = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity);
		if (!isRefundableNoHitSkill(skillId)) {
			clearPendingUsage(entity);
			return;
		}
		entity.getPersistentData().m_128405_(KEY_PENDING_USAGE_SKILL, skillId);
		entity.getPersistentData().m_128347_(KEY_PENDING_USAGE_DELTA, delta);
	}

	public static void refundPendingNoHitUsage(Entity entity, JujutsucraftModVariables.PlayerVariables playerVariables) {
		if (!(entity instanceof ServerPlayer) || playerVariables == null) {
			clearPendingUsage(entity);
			return;
		}

		int currentSkillId = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity);
		// Missing keys read as 0, and a zero delta fails shouldRefundPendingUsage.
		int recordedSkillId = entity.getPersistentData().m_128451_(KEY_PENDING_USAGE_SKILL);
		double delta = entity.getPersistentData().m_128459_(KEY_PENDING_USAGE_DELTA);
		// Clearing before the check means one recorded delta is refunded at most once, even when
		// the refund is refused.
		clearPendingUsage(entity);

		if (!shouldRefundPendingUsage(currentSkillId, recordedSkillId, delta)) {
			return;
		}

		// Clamped at zero: a used count of 2.0 with a delta of 3.0 becomes 0, not -1.
		playerVariables.PlayerTechniqueUsedNumber = Math.max(0.0D, playerVariables.PlayerTechniqueUsedNumber - delta);
		playerVariables.syncPlayerVariables(entity);
		JjaMasteryProgressionService.refreshAfterMasteryChanged(entity);
	}

	public static boolean shouldRefundPendingUsage(int currentSkillId, int recordedSkillId, double delta) {
		// Current 307, recorded 307 and delta 1.0 refunds; recorded 306 or delta 0 does not. Skill
		// 310 also qualifies as the return skill.
		return isRefundableNoHitSkill(currentSkillId) && recordedSkillId == currentSkillId && delta > 0.0D;
	}

	public static boolean isRefundableNoHitSkill(int skillId) {
		return InumakiCursedSpeechSkillService.isCursedSpeechSkill(skillId)
				|| InumakiTechniqueSelectionService.isReturnSkill(skillId);
	}

	static void clearPendingUsage(Entity entity) {
		if (entity == null) {
			return;
		}
		entity.getPersistentData().m_128473_(KEY_PENDING_USAGE_SKILL);
		entity.getPersistentData().m_128473_(KEY_PENDING_USAGE_DELTA);
	}
}
