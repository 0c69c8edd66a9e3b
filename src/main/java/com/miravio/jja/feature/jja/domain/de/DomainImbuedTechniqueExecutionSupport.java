/*
 * Classifies a domain imbue candidate into the execution primitive that will run it. It uses fixed
 * skill-id sets, the candidate's native-domain and shikigami fields, and upstream selection
 * metadata. It also holds two Okkotsu summon helpers: one for the copy count and one for the spawn
 * position.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.feature.jja.technique.shared.selection.UpstreamTechniqueSelectionMetadata;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Maps domain-imbued candidates to the primitive used to execute them. */
final class DomainImbuedTechniqueExecutionSupport {
	private static final int WOMB_PROFUSION_DOMAIN_ID = 18;
	private static final int KAORI_ANTIGRAVITY_REVERSED_SKILL = 4110;
	/**
	 * Ids listed here become DOMAIN_ACTIVE only if the metadata knows the domain active id derived
	 * from them.
	 */
	private static final Set<Integer> EXACT_DOMAIN_ACTIVE_SKILLS = Set.of(
			1115,
			105,
			106,
			4110,
			1505,
			1905,
			406,
			3505,
			1305,
			1016,
			2108);
	private static final Set<Integer> CUSTOM_PROJECTILE_SKILLS = Set.of(
			1207,
			1205,
			4510,
			4505);
	private static final Set<Integer> CUSTOM_RANGED_AMMO_SKILLS = Set.of(
			3810,
			1206,
			3209,
			4411,
			4415,
			4410,
			4405,
			3205,
			4707,
			4706);
	private static final Set<Integer> CUSTOM_RANGE_ATTACK_SKILLS = Set.of(4710);
	/**
	 * Non-native candidates with these ids are UNSUPPORTED, because this set is checked before
	 * every other set.
	 */
	private static final Set<Integer> SURE_HIT_ONLY_SKILLS = Set.of(2205, 4715, 4704, 4705, 4708, 4709);

	enum Primitive {
		DOMAIN_ACTIVE,
		RANGED_AMMO,
		PROJECTILE,
		RANGE_ATTACK,
		UNSUPPORTED
	}

	private DomainImbuedTechniqueExecutionSupport() {
	}

	/**
	 * The first matching rule wins. For example, a non-native 1207 gives PROJECTILE, 2205 gives
	 * UNSUPPORTED, and an unlisted id with a non-blank shikigami name gives RANGED_AMMO.
	 */
	static Primitive resolvePrimitive(DomainImbueCandidate candidate) {
		if (candidate == null || candidate.skillId() <= 0) {
			return Primitive.UNSUPPORTED;
		}
		if (candidate.nativeDomainTechnique()) {
			return Primitive.DOMAIN_ACTIVE;
		}
		if (isSureHitOnlySkill(candidate.skillId())) {
			return Primitive.UNSUPPORTED;
		}
		if (isExactDomainActiveSkill(candidate.skillId())) {
			return Primitive.DOMAIN_ACTIVE;
		}
		if (CUSTOM_PROJECTILE_SKILLS.contains(candidate.skillId())) {
			return Primitive.PROJECTILE;
		}
		if (CUSTOM_RANGED_AMMO_SKILLS.contains(candidate.skillId())) {
			return Primitive.RANGED_AMMO;
		}
		if (CUSTOM_RANGE_ATTACK_SKILLS.contains(candidate.skillId())) {
			return Primitive.RANGE_ATTACK;
		}
		// Shikigami candidates are executed as ranged ammo.
		if (!candidate.shikigamiName().isBlank()) {
			return Primitive.RANGED_AMMO;
		}
		// Other skills qualify only with a generated ranged-ammo descriptor.
		if (resolveGeneratedRangedAmmoDescriptor(candidate.skillId()) != null) {
			return Primitive.RANGED_AMMO;
		}
		return Primitive.UNSUPPORTED;
	}

	/**
	 * Any primitive other than UNSUPPORTED counts as sure-kill runtime support.
	 */
	static boolean isSureKillRuntimeSupported(DomainImbueCandidate candidate) {
		return resolvePrimitive(candidate) != Primitive.UNSUPPORTED;
	}

	static boolean isDomainActivePrimitive(DomainImbueCandidate candidate) {
		return resolvePrimitive(candidate) == Primitive.DOMAIN_ACTIVE;
	}

	/**
	 * The three checks below test set membership only; they ignore native flags and sure-hit-only
	 * ids.
	 */
	static boolean isSkillSpecificRangedAmmoPrimitive(int skillId) {
		return CUSTOM_RANGED_AMMO_SKILLS.contains(skillId);
	}

	static boolean isSkillSpecificProjectilePrimitive(int skillId) {
		return CUSTOM_PROJECTILE_SKILLS.contains(skillId);
	}

	static boolean isSkillSpecificRangeAttackPrimitive(int skillId) {
		return CUSTOM_RANGE_ATTACK_SKILLS.contains(skillId);
	}

	static boolean isSureHitOnlySkill(int skillId) {
		return SURE_HIT_ONLY_SKILLS.contains(skillId);
	}

	static boolean isExactDomainActiveSkill(int skillId) {
		if (!EXACT_DOMAIN_ACTIVE_SKILLS.contains(skillId)) {
			return false;
		}
		return UpstreamTechniqueSelectionMetadata.get().hasDomainActiveId(resolveDomainActiveId(skillId));
	}

	/**
	 * Example: 1505 gives 15 and 406 gives 4, while 4110 gives 18 rather than 41.
	 */
	static int resolveDomainActiveId(int skillId) {
		// 4110 maps to the Womb Profusion domain id instead of its hundreds prefix.
		if (skillId == KAORI_ANTIGRAVITY_REVERSED_SKILL) {
			return WOMB_PROFUSION_DOMAIN_ID;
		}
		// Other skills use their hundreds prefix as the domain active id.
		return (int) Math.floor((double) skillId / 100.0D);
	}

	static UpstreamTechniqueSelectionMetadata.DomainRangedAmmoDescriptor resolveGeneratedRangedAmmoDescriptor(int skillId) {
		return UpstreamTechniqueSelectionMetadata.get().findDomainRangedAmmoDescriptor(skillId);
	}

	static int resolveOkkotsuCopiedSpawnCount(double rawCost) {
		// One copy per started 75 of (250 - cost), with a floor of 75 and at least one copy.
		double copyScore = Math.max(250.0D - rawCost, 75.0D);
		// Examples: a cost of 100 gives a score of 150 and 2 copies, a cost of 200 or more gives
		// 75 and 1 copy, and a cost of 0 gives 250/75, rounded up to 4 copies.
		return Math.max(1, (int) Math.round(Math.ceil(copyScore / 75.0D)));
	}

	static Vec3 resolveOkkotsuSummonSpawnPosition(
			ServerLevel level,
			Vec3 domainCenter,
			double radius) {
		// Random point on a circle of the given radius around the center, with a small jitter.
		RandomSource random = level.m_213780_();
		// Each jitter term is a value from 0 up to 0.5 added on top, so spawns lean toward
		// positive x, y and z and sit at or up to half a block above the center height.
		double angle = random.m_188500_() * Math.PI * 2.0D;
		return domainCenter.m_82520_(
				Math.sin(angle) * radius + random.m_188500_() * 0.5D,
				random.m_188500_() * 0.5D,
				Math.cos(angle) * radius + random.m_188500_() * 0.5D);
	}
}
