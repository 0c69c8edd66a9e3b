/*
 * Routes the Kugisaki technique call by current skill id and by whether both arms are usable. The
 * nail-refill id always goes to its service; any other skill runs natively only with both arms and
 * is otherwise blocked. The route then picks the skill input fed to the native procedure, whether
 * its fallback runs, and what executeAfterJjc does.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.jjc.character.kugisaki.KugisakiNailRefillService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueKugisakiProcedureAdapter {
	private static final int NAIL_REFILL_SKILL_ID = 3410;

	private CursedTechniqueKugisakiProcedureAdapter() {
	}

	public static ExecutionRoute classify(Entity entity) {
		return classifySkillId(JjcTechniqueState.currentSkillId(entity), hasBothStandardArms(entity));
	}

	static ExecutionRoute classifySkillId(int skillId, boolean hasBothArms) {
		// The refill id is checked before the arms, so it routes to refill even with a missing
		// arm, while id 3401 without a usable left arm becomes BLOCKED_MISSING_ARMS.
		if (skillId == NAIL_REFILL_SKILL_ID) {
			return ExecutionRoute.NAIL_REFILL;
		}
		return hasBothArms ? ExecutionRoute.NATIVE : ExecutionRoute.BLOCKED_MISSING_ARMS;
	}

	public static double resolveNativeSkillInput(ExecutionRoute route, double currentSkill) {
		// Both non-native routes substitute 3400.0 for the caller's skill value.
		return route == ExecutionRoute.NATIVE ? currentSkill : 3400.0;
	}

	public static boolean shouldRunNativeFallback(ExecutionRoute route) {
		return route == ExecutionRoute.NATIVE;
	}

	public static void executeAfterJjc(ExecutionRoute route, LevelAccessor world, double x, double y, double z,
			Entity entity) {
		switch (route) {
			case NAIL_REFILL -> KugisakiNailRefillService.tryHandle(world, x, y, z, entity);
			// A blocked skill clears the entity's current skill to 0.0 so the blocked id is not
			// left set.
			case BLOCKED_MISSING_ARMS -> JjcTechniqueState.setCurrentSkill(entity, 0.0);
			default -> {
			}
		}
	}

	private static boolean hasBothStandardArms(Entity entity) {
		// A non-living entity is turned into null here, and that null is what isPartUsable
		// receives for both arms.
		LivingEntity living = entity instanceof LivingEntity resolved ? resolved : null;
		return BodyHealthQuery.isPartUsable(living, BodyPart.RIGHT_ARM)
				&& BodyHealthQuery.isPartUsable(living, BodyPart.LEFT_ARM);
	}

	public enum ExecutionRoute {
		NATIVE,
		NAIL_REFILL,
		BLOCKED_MISSING_ARMS
	}
}
