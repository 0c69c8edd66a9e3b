/*
 * Supplies the grade cap for resolvePlayerLevelTarget by delegating to
 * SorcererGradeAdvancementHelper's managed player level.
 */
package com.miravio.jja.jujutsu.progression.mastery;

import com.miravio.jja.jujutsu.progression.grade.SorcererGradeAdvancementHelper;

import net.minecraft.server.level.ServerPlayer;

final class MasteryGradeLevelQuery {
	private MasteryGradeLevelQuery() {
	}

	static double resolve(ServerPlayer player) {
		return SorcererGradeAdvancementHelper.resolveManagedPlayerLevel(player);
	}
}
