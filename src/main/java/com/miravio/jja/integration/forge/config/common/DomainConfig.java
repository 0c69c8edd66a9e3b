/*
 * Defines domain settings split across two sections of the common config. defineJja writes the
 * JJA.domain toggles, and defineJjc writes JJC.domain_related, which holds the unlock switch,
 * radius, durations and terrain scaling flag. JjaCommonConfig calls defineJja inside its JJA block
 * and defineJjc later inside its JJC block. Both must run before any getter reads a handle, so
 * each getter calls JjaCommonConfig.spec() first, which triggers that class's static initializer
 * and so both define methods.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

public final class DomainConfig {
	
	private DomainConfig() {}

	private static ForgeConfigSpec.BooleanValue stagedProgression;
	private static ForgeConfigSpec.BooleanValue scaledDomain;
	private static ForgeConfigSpec.BooleanValue simpleDomainUsageUnlockDisabled;
	private static ForgeConfigSpec.IntValue expansionRadius;
	private static ForgeConfigSpec.IntValue expansionDuration;
	private static ForgeConfigSpec.IntValue unstableDuration;
	private static ForgeConfigSpec.IntValue fatigueDuration;
	private static ForgeConfigSpec.BooleanValue malevolentShrineTerrainDestructionScaling;

	/**
	 * Only assigns stagedProgression and scaledDomain. The remaining handles stay null until
	 * defineJjc runs later in the same initializer.
	 */
	static void defineJja(ForgeConfigSpec.Builder builder) {
		builder.push("domain");
		stagedProgression = builder
			.comment("""
				Enable staged domain expansion progression, including sure-hit-only and sure-hit/sure-kill domain stages.""")
			.define("staged_progression", false);
		scaledDomain = builder
			.comment("Enable Immersive Portals scaled interiors, generation sweeps, and boundary portals for closed domains.")
			.define("scaled_domain", true);
		builder.pop();
	}

	static void defineJjc(ForgeConfigSpec.Builder builder) {
		builder.push("domain_related");
		simpleDomainUsageUnlockDisabled = builder
			.comment("""
				Disable JJC's PlayerTechniqueUsedNumber Simple Domain unlock. Item and witnessed unlocks remain available.""")
			.define("sd_item_only", true);
		// The minimum of 1 keeps the radius positive; the default is 22.
		expansionRadius = builder
			.comment("""
				Base radius used for domain expansion logic. Active domains snapshot this value when they start.""")
			.defineInRange("domain_expansion_radius", 22, 1, Integer.MAX_VALUE);
		// The range starts at -1, the value that keeps the infinite behavior described in the
		// comment. Zero and positive values are ordinary durations.
		expansionDuration = builder
			.comment("""
				Duration applied to DOMAIN_EXPANSION when a domain starts. Set to -1 to keep the current effectively infinite addon behavior.""")
			.defineInRange("domain_expansion_duration", -1, -1, Integer.MAX_VALUE);
		// Both release penalties allow 0 but not negatives, with defaults of 1200 and 600.
		unstableDuration = builder
			.comment("Base duration applied to UNSTABLE when a domain is released.")
			.defineInRange("unstable_duration", 1200, 0, Integer.MAX_VALUE);
		fatigueDuration = builder
			.comment("Base FATIGUE ticks added when a domain is released.")
			.defineInRange("domain_fatigue_duration", 600, 0, Integer.MAX_VALUE);
		malevolentShrineTerrainDestructionScaling = builder
			.comment("""
				Terrain destruction will be attempted multiple times based on the level of the strength effect. Note: This can get very laggy.""")
			.define("malevolent_shrine_terrain_destruction_scaling", false);
		builder.pop();
	}

	public static boolean stagedProgression() {
		JjaCommonConfig.spec();
		return stagedProgression.get();
	}

	public static boolean scaledDomain() {
		JjaCommonConfig.spec();
		return scaledDomain.get();
	}

	public static boolean simpleDomainUsageUnlockDisabled() {
		JjaCommonConfig.spec();
		return simpleDomainUsageUnlockDisabled.get();
	}

	public static int expansionRadius() {
		JjaCommonConfig.spec();
		return expansionRadius.get();
	}

	/**
	 * May return -1, so callers have to treat that as the special case rather than as a duration.
	 */
	public static int expansionDuration() {
		JjaCommonConfig.spec();
		return expansionDuration.get();
	}

	public static int unstableDuration() {
		JjaCommonConfig.spec();
		return unstableDuration.get();
	}

	public static int fatigueDuration() {
		JjaCommonConfig.spec();
		return fatigueDuration.get();
	}

	public static boolean malevolentShrineTerrainDestructionScalingEnabled() {
		JjaCommonConfig.spec();
		return malevolentShrineTerrainDestructionScaling.get();
	}
}
