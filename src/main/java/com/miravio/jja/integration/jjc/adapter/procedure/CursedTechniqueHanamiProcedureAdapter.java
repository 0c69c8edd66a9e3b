/*
 * Sorts the Hanami technique call into one of three routes by the current skill id, and the route
 * then steers the rest of the procedure. The native route keeps its skill input and its fallback.
 * The wooden-ball and flower routes get a zero input, skip the fallback, and run their own service
 * in executeAfterJjc.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.hanami.HanamiFlowerTechnique;
import com.miravio.jja.jujutsu.ct.character.hanami.HanamiWoodenBallService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueHanamiProcedureAdapter {
	private static final int WOODEN_BALL_SKILL_ID = 1406;
	private static final int FLOWER_SKILL_ID = 1416;

	private CursedTechniqueHanamiProcedureAdapter() {
	}

	public static ExecutionRoute classify(Entity entity) {
		return classifySkillId(JjcTechniqueState.currentSkillId(entity));
	}

	static ExecutionRoute classifySkillId(int skillId) {
		return switch (skillId) {
			case WOODEN_BALL_SKILL_ID -> ExecutionRoute.WOODEN_BALL;
			case FLOWER_SKILL_ID -> ExecutionRoute.FLOWER;
			// Any id other than 1406 or 1416, including 0, maps to NATIVE.
			default -> ExecutionRoute.NATIVE;
		};
	}

	public static double resolveNativeSkillInput(ExecutionRoute route, double currentSkill) {
		// Custom routes pass 0.0 instead of the caller's value; for example, a current skill of
		// 1406.0 becomes 0.0.
		return route == ExecutionRoute.NATIVE ? currentSkill : 0.0;
	}

	public static boolean shouldRunNativeFallback(ExecutionRoute route) {
		return route == ExecutionRoute.NATIVE;
	}

	public static void executeAfterJjc(ExecutionRoute route, LevelAccessor world, double x, double y, double z,
			Entity entity) {
		switch (route) {
			case WOODEN_BALL -> HanamiWoodenBallService.handleWoodenBall(world, x, y, z, entity);
			case FLOWER -> HanamiFlowerTechnique.tryHandle(world, x, y, z, entity);
			// NATIVE does nothing here because its work is left to the native fallback.
			default -> {
			}
		}
	}

	public enum ExecutionRoute {
		NATIVE,
		WOODEN_BALL,
		FLOWER
	}
}
