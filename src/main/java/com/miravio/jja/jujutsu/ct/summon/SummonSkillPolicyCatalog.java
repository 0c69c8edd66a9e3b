/*
 * Maps fixed summon skill ids to the policy an upkeep or enhancement caller expects for them: one
 * entity type, how many of it the skill spawns, and whether upkeep is counted per spawn or streams
 * while the skill stays active. resolveFixedSkill picks the type for each id and goes through
 * single or stream to resolved, which wraps it in a ResolvedSummon scoped to EXPECTED_TYPES.
 * getoCursedSpirit instead builds a ResolvedSummon with an empty type set under its own scope.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementPolicyCatalog.ActivationPolicy;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementPolicyCatalog.ResolvedSummon;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementPolicyCatalog.TargetScope;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;

final class SummonSkillPolicyCatalog {
	private static final String SHIFT_MAX_ELEPHANT_TECHNIQUE_NAME =
			"jujutsu.technique.choso3";
	private static final String MAHORAGA_WHEEL_NAME =
			"item.jujutsucraft.mahoraga_wheel_helmet";

	private SummonSkillPolicyCatalog() {
	}

	/**
	 * Returns null for unknown ids, and for 611 or 618 when resolvedName matches the constant
	 * checked in that case. Most cases expect one entity. The exceptions are 810 with 2, 806 with
	 * 4 and 4305 with 3. 809 is the only streaming case, so it differs from 807 even though both
	 * expect SEA_SERPENT. 3305 and 3307 share DOLL_1.
	 */
	@Nullable
	static ResolvedSummon resolveFixedSkill(int skillId,
			@Nullable String resolvedName, String controlKey) {
		return switch (skillId) {
			case 3305, 3307 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.DOLL_1);
			case 3505 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.MOON_DREGS);
			case 4008 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.RYU);
			case 608 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.NUE);
			case 809 ->
					stream(skillId, resolvedName, controlKey,
							JjcEntityType.SEA_SERPENT);
			case 609 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.GREAT_SERPENT);
			case 606 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.DIVINE_DOG_BLACK);
			case 605 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.DIVINE_DOG_WHITE);
			case 607 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.DIVINE_DOG_TOTALITY);
			case 617 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.MERGED_BEAST_AGITO);
			case 614 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.PIERCING_OX);
			case 613 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.ROUND_DEER);
			case 615 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.TIGER_FUNERAL);
			// A selection whose name equals this constant reuses id 611 but gets no fixed policy,
			// so callers see null rather than a MAX_ELEPHANT expectation.
			case 611 ->
					SHIFT_MAX_ELEPHANT_TECHNIQUE_NAME.equals(resolvedName)
							? null
							: single(skillId, resolvedName, controlKey,
							JjcEntityType.MAX_ELEPHANT);
			case 810 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.BATHYNOMUS_GIGANTEUS, 2);
			case 807 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.SEA_SERPENT);
			case 610 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.TOAD);
			case 906 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.GARUDA);
			case 3705 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.SHIKIGAMI_HETEROCEPHALUS_GLABER);
			case 3706 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.SHIKIGAMI_PTEROSAUR);
			case 806 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.SEA_SERPENT_MINI, 4);
			case 4305 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.ROZETSU_SHIKIGAMI, 3);
			case 4306 ->
					single(skillId, resolvedName, controlKey,
							JjcEntityType.ROZETSU_SHIKIGAMI_VESSEL);
			// Same suppression as 611: when the name matches the wheel item, 618 yields null
			// instead of the Mahoraga expectation.
			case 618 ->
					MAHORAGA_WHEEL_NAME.equals(resolvedName) ? null
							: single(skillId, resolvedName, controlKey,
							JjcEntityType
									.EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA);
			default -> null;
		};
	}

	/**
	 * The count defaults to 1, matching most cases above.
	 */
	private static ResolvedSummon single(int skillId,
			@Nullable String resolvedName, String controlKey,
			JjcEntityType expectedEntityType) {
		return single(skillId, resolvedName, controlKey, expectedEntityType, 1);
	}

	private static ResolvedSummon single(int skillId,
			@Nullable String resolvedName, String controlKey,
			JjcEntityType expectedEntityType, int expectedCount) {
		return resolved(skillId, resolvedName, controlKey, expectedCount,
				JjcEntityTypes.get(expectedEntityType),
				ActivationPolicy.COUNTED);
	}

	/**
	 * The count is fixed at 1. SummonUpkeepRuntime.resolveTarget only accepts COUNTED, so a
	 * streaming policy gets no pending upkeep from there.
	 */
	private static ResolvedSummon stream(int skillId,
			@Nullable String resolvedName, String controlKey,
			JjcEntityType expectedEntityType) {
		return resolved(skillId, resolvedName, controlKey, 1,
				JjcEntityTypes.get(expectedEntityType),
				ActivationPolicy.STREAM_WHILE_SKILL_ACTIVE);
	}

	/**
	 * Set.of rejects a null element, so JjcEntityTypes.get must return a type for every enum value
	 * used above.
	 */
	private static ResolvedSummon resolved(int skillId,
			@Nullable String resolvedName, String controlKey, int expectedCount,
			EntityType<?> expectedEntityType, ActivationPolicy activationPolicy) {
		return new ResolvedSummon(skillId, resolvedName, controlKey,
				expectedCount, Set.of(expectedEntityType),
				TargetScope.EXPECTED_TYPES, activationPolicy);
	}

	/**
	 * Has no expected types and a scope other than EXPECTED_TYPES, so
	 * SummonUpkeepRuntime.resolveTarget returns null for it.
	 */
	static ResolvedSummon getoCursedSpirit(int skillId,
			@Nullable String resolvedName, String controlKey) {
		return new ResolvedSummon(skillId, resolvedName, controlKey, 1, Set.of(),
				TargetScope.GETO_CURSED_SPIRIT,
				ActivationPolicy.STREAM_WHILE_SKILL_ACTIVE);
	}
}
