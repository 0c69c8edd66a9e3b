/*
 * Builds the single ForgeConfigSpec for the common config in a static initializer. Each section is
 * delegated to a feature class's define method, and the sections are grouped under debug, JJA and
 * JJC top-level paths.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

public final class JjaCommonConfig {
	
	private static final ForgeConfigSpec SPEC;

	static {
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

		builder.push("debug");
		DebugConfig.define(builder);
		builder.pop();

		builder.push("JJA");
		MasteryConfig.define(builder);
		CursedEnergyConfig.define(builder);
		ReverseCursedTechniqueConfig.defineJja(builder);
		TechniqueConfig.define(builder);
		BodyHealthConfig.define(builder);
		DomainConfig.defineJja(builder);
		builder.pop();

		builder.push("JJC");
		ReverseCursedTechniqueConfig.defineJjc(builder);
		StarterItemsConfig.define(builder);
		CombatConfig.define(builder);
		FameConfig.define(builder);
		DomainConfig.defineJjc(builder);
		PhysicalAbilityConfig.define(builder);
		SpawnConfig.define(builder);
		builder.pop();

		SPEC = builder.build();
	}

	private JjaCommonConfig() {}

	/**
	 * Any call initializes this class, so the feature getters call it only for that side effect
	 * before reading their handles.
	 */
	public static ForgeConfigSpec spec() {
		return SPEC;
	}
}
