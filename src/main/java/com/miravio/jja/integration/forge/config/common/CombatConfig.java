/*
 * Holds the combat section of the common config: two boolean switches that define registers under
 * JJC.combat. They are read through getters that call JjaCommonConfig.spec() first, so the handles
 * are assigned before use.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

public final class CombatConfig {
	
	private CombatConfig() {}

	private static ForgeConfigSpec.BooleanValue attackNonHostile;
	private static ForgeConfigSpec.BooleanValue playerEquivalentEntityScaling;

	static void define(ForgeConfigSpec.Builder builder) {
		builder.push("combat");	
		attackNonHostile = builder
			.comment("""
				Allow attacks that LogicAttackProcedure would otherwise deny only because of profession or forge:group_1..5.""")
			.define("attack_nonhostile", true);
		playerEquivalentEntityScaling = builder
			.comment("""
				Normalize only max health and apply 0.3x JujutsuCraft incoming damage for eligible non-player JujutsuCraft entities. \
				Armor, armor toughness, and resistance remain unchanged.""")
			.define("player_equivalent_entity_scaling", false);
		builder.pop();
	}

	/**
	 * Calling spec() forces JjaCommonConfig class initialization, which runs define. Without that
	 * call this field could still be null on first access.
	 */
	public static boolean attackNonHostileEnabled() {
		JjaCommonConfig.spec();
		return attackNonHostile.get();
	}

	public static boolean playerEquivalentEntityScalingEnabled() {
		JjaCommonConfig.spec();
		return playerEquivalentEntityScaling.get();
	}
}
