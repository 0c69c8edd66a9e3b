/*
 * Fixed catalogue of techniques that may be placed in a branch slot, each bound to one curse
 * technique id and to a behavior key used for lookup. Callers resolve an entry by key with
 * fromKey, or list every entry of one curse technique, ordered by sortOrder, with
 * forCurseTechnique. Entries declared without a registration select id carry -1, which
 * hasRegistrationCandidate reports as false.
 */
package com.miravio.jja.jujutsu.ct.management;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Techniques that can be assigned to a base or branch slot, each tied to a fixed curse technique.
 */
public enum BranchAssignableTechnique {
	/**
	 * Arguments are curse technique id, optional registration select id, behavior key, display
	 * name and sort order. A display name may be a translation key or plain text such as "Zonba",
	 * and names can repeat: "jujutsu.technique.uro10" appears on three entries.
	 */
	SUKUNA_CLEAVE(1, 6, "sukuna_cleave", "jujutsu.technique.cleave", 10),
	SUKUNA_DISMANTLE(1, 5, "sukuna_dismantle", "jujutsu.technique.dismantle", 20),
	SUKUNA_FOX_FIRE(1, "sukuna_fox_fire", "entity.jujutsucraft.fox_fire", 30),
	SUKUNA_ZONBA(1, "sukuna_zonba", "Zonba", 40),
	GOJO_BLUE(2, 6, "gojo_blue", "jujutsu.technique.blue", 10),
	GOJO_BLUE_PUNCH(2, 8, "gojo_blue_punch", "jujutsu.technique.gojo1", 20),
	GOJO_HOLLOW_PURPLE(2, 15, "gojo_hollow_purple", "jujutsu.technique.purple", 30),
	OKKOTSU_RIKA(5, 10, "okkotsu_rika", "entity.jujutsucraft.rika", 10),
	OKKOTSU_THIN_ICE_BREAKER(5, 507, "okkotsu_thin_ice_breaker", "jujutsu.technique.uro10", 20),
	MEGUMI_SHADOW_PLACEMENT(6, 16, "megumi_shadow_placement", "block.jja.shadow_block", 10),
	MEGUMI_RECALL_TARGET(6, 4, "megumi_recall_target", "jujutsu.technique.cancel", 20),
	MEGUMI_NUE_VARIANT(6, 8, "megumi_nue_variant", "entity.jujutsucraft.nue", 30),
	MEGUMI_MAX_ELEPHANT_VARIANT(6, 11, "megumi_max_elephant_variant", "entity.jujutsucraft.max_elephant", 40),
	MEGUMI_MAHORAGA_VARIANT(6, 18, "megumi_mahoraga_variant",
			"entity.jujutsucraft.eight_handled_sword_divergent_sila_divine_general_mahoraga", 50),
	CHOSO_DAGON_WATER(10, "choso_dagon_water", "entity.jujutsucraft.entity_water_2", 10),
	HANAMI_SPEAR(14, 15, "hanami_spear", "entity.jujutsucraft.wooden_spear_1", 10),
	JOGO_EMBER_INSECTS(4, 7, "jogo_ember_insects", "jujutsu.technique.ember_insects", 10),
	HIGURUMA_GAVEL_THROWING(27, 7, "higuruma_gavel_throwing", "jujutsu.technique.higuruma1", 10),
	JINICHI_FIST_SINGLE(22, 5, "jinichi_fist_single", "jujutsu.technique.jinichi5", 10),
	JINICHI_BARRAGE_ATTACK(22, 2, "jinichi_barrage_attack", "jujutsu.technique.attack3", 20),
	YAGA_DOLL_TACKLE(33, 6, "yaga_doll_tackle", "jujutsu.technique.todo_lariat", 10),
	URO_THIN_ICE_BREAKER(38, 10, "uro_thin_ice_breaker", "jujutsu.technique.uro10", 10),
	URO_COUNTER(38, "uro_counter", "jujutsu.technique.uro10", 20),
	CHOJURO_HANAMI_SPEAR(32, 5, "chojuro_hanami_spear", "jujutsu.technique.chojuro1", 10),
	ROZETSU_MIXED_SUMMON(43, 5, "rozetsu_mixed_summon", "entity.jujutsucraft.rozetsu_shikigami", 10),
	DAGON_WATER(8, 6, "dagon_water", "entity.jujutsucraft.entity_water_2", 10);

	/**
	 * Sentinel for entries built with the four-argument constructor. Every real select id in the
	 * table is positive.
	 */
	private static final int NO_REGISTRATION_SELECT = -1;

	private final int curseTechniqueId;
	private final int registrationSelectTechniqueId;
	private final String behaviorKey;
	private final String displayCanonicalName;
	private final int sortOrder;

	BranchAssignableTechnique(int curseTechniqueId, String behaviorKey, String displayCanonicalName, int sortOrder) {
		this(curseTechniqueId, NO_REGISTRATION_SELECT, behaviorKey, displayCanonicalName, sortOrder);
	}

	BranchAssignableTechnique(int curseTechniqueId, int registrationSelectTechniqueId, String behaviorKey,
			String displayCanonicalName, int sortOrder) {
		this.curseTechniqueId = curseTechniqueId;
		this.registrationSelectTechniqueId = registrationSelectTechniqueId;
		this.behaviorKey = behaviorKey;
		this.displayCanonicalName = displayCanonicalName;
		this.sortOrder = sortOrder;
	}

	public int curseTechniqueId() {
		return this.curseTechniqueId;
	}

	public String behaviorKey() {
		return this.behaviorKey;
	}

	public int registrationSelectTechniqueId() {
		return this.registrationSelectTechniqueId;
	}

	/**
	 * False for SUKUNA_FOX_FIRE, SUKUNA_ZONBA, CHOSO_DAGON_WATER and URO_COUNTER, the entries
	 * declared without a select id.
	 */
	public boolean hasRegistrationCandidate() {
		return this.registrationSelectTechniqueId != NO_REGISTRATION_SELECT;
	}

	public int sortOrder() {
		return this.sortOrder;
	}

	public String displayCanonicalName() {
		return this.displayCanonicalName;
	}

	/** Slot an entry is assigned to by default: always the base slot. */
	public TechniqueBranchSlot defaultAssignedSlot() {
		return TechniqueBranchSlot.BASE;
	}

	/**
	 * Linear, case-sensitive scan over all constants. Null, empty or unknown keys return null, so
	 * callers must check the result.
	 */
	public static @Nullable BranchAssignableTechnique fromKey(String behaviorKey) {
		if (behaviorKey == null || behaviorKey.isEmpty()) {
			return null;
		}

		for (BranchAssignableTechnique technique : values()) {
			if (technique.behaviorKey.equals(behaviorKey)) {
				return technique;
			}
		}
		return null;
	}

	/**
	 * Keeps the entries whose curse technique id matches, then sorts them by ascending sortOrder;
	 * the sort is stable, so equal orders keep declaration order. For id 6 the result is shadow
	 * placement (10), recall target (20), nue (30), max elephant (40) and mahoraga (50). An
	 * unmatched id gives an empty list.
	 */
	public static List<BranchAssignableTechnique> forCurseTechnique(int curseTechniqueId) {
		List<BranchAssignableTechnique> entries = new ArrayList<>();
		for (BranchAssignableTechnique technique : values()) {
			if (technique.curseTechniqueId == curseTechniqueId) {
				entries.add(technique);
			}
		}
		entries.sort((left, right) -> Integer.compare(left.sortOrder, right.sortOrder));
		// The returned list is unmodifiable.
		return List.copyOf(entries);
	}
}
