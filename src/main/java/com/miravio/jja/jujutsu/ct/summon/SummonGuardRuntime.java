/*
 * Drives a player-owned summon's guarding on each tick. tick resolves the owner and an optional
 * assigned ally that passes m_6084_, then protects that ally or, failing that, the owner. In
 * FOLLOW mode it merges several target sources into one choice through pickBetterGuardTarget: the
 * protected player's look target, the entities recorded on the player and on the summon, mobs
 * targeting either of them, and a periodic scan of nearby entities. pickBetterGuardTarget filters
 * candidates with isGuardTargetCandidate and keeps whichever scores lower in guardTargetPriority.
 * A chosen target is stored in persistent data as TARGET_UUID with a cnt_target floor of 40. The
 * two recovery kinds instead stay close while needsOwnerRecovery holds for the protected player.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.combat.targeting.LookTargeting;
import com.miravio.jja.combat.targeting.NonHostileAttackPolicy;
import com.miravio.jja.combat.targeting.RegisteredCombatTargets;
import com.miravio.jja.combat.targeting.SummonTargetingPolicy;
import com.miravio.jja.jujutsu.ct.character.dhruv.DhruvSummonService;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

final class SummonGuardRuntime {
	private SummonGuardRuntime() {
	}

	/**
	 * Ownership is checked first, and cnt_noTarget is reset on every pass that finds a qualifying
	 * owner, even for non-Mob summons. Targeting runs before the final formation call so the
	 * summon faces whatever target was just set.
	 */
	public static void tick(LivingEntity summon) {
		if (summon == null || summon.m_9236_().m_5776_()) {
			return;
		}

		Player owner = RegisteredCombatTargets.resolvePlayerOwnedSummonOwner(summon.m_9236_(), summon);
		if (owner == null || !owner.m_6084_()) {
			return;
		}
		// An assigned ally counts only while it passes m_6084_; otherwise the owner is the
		// protected player.
		Optional<Player> assignedAlly = SummonControlRelations.resolveAssignedAllyPlayer(summon, owner).filter(LivingEntity::m_6084_);
		Player protectedPlayer = assignedAlly.orElse(owner);

		summon.getPersistentData().m_128347_("cnt_noTarget", 0.0);

		if (!(summon instanceof Mob mob)) {
			return;
		}
		SummonControlMode mode = SummonControlRelations.readMode(summon);
		// Recovery-type summons drop the owner or the protected player as a target in every mode.
		if (supportsOwnerRecoveryTarget(summon)) {
			clearOwnerSupportTarget(summon, owner);
			clearOwnerSupportTarget(summon, protectedPlayer);
		}
		// Outside FOLLOW mode the summon keeps its own targeting; only when guarding an ally does
		// it still drop player targets and stay in formation around that ally.
		if (mode != SummonControlMode.FOLLOW) {
			if (assignedAlly.isPresent()) {
				clearOwnerSupportTarget(summon, owner);
				clearOwnerSupportTarget(summon, protectedPlayer);
				maintainFollowFormation(mob, protectedPlayer, mob.m_5448_(), false);
			}
			return;
		}
		// RoundDeer summons never hold a target here; they only trail the protected player.
		if (alwaysFollowOwner(summon)) {
			JjcEntityRelations.clearMobTarget(mob);
			maintainFollowFormation(mob, protectedPlayer, null, false);
			return;
		}

		// A valid look target is set at once, so it is what m_5448_ returns just below.
		LivingEntity lookedAtTarget = resolveOwnerLookTarget(summon, protectedPlayer);
		if (lookedAtTarget != null) {
			setGuardTarget(mob, lookedAtTarget);
		}

		boolean recoveryPriority = supportsOwnerRecoveryTarget(summon) && needsOwnerRecovery(protectedPlayer);
		LivingEntity currentTarget = mob.m_5448_();
		// The owner check matters when an ally is protected, because shouldClearGuardTarget and
		// isGuardTargetCandidate only reject the protected player.
		if (shouldClearGuardTarget(currentTarget, protectedPlayer, summon) || currentTarget == owner) {
			JjcEntityRelations.clearMobTarget(mob);
			currentTarget = null;
		}
		// During recovery, anything that is not a critical threat to the protected player is
		// dropped.
		if (currentTarget != null && recoveryPriority && !isCriticalThreatTarget(currentTarget, protectedPlayer, summon, false)) {
			JjcEntityRelations.clearMobTarget(mob);
			currentTarget = null;
		}

		// In recovery the look target competes only if it is a critical threat; otherwise it
		// always competes with the current target.
		LivingEntity desiredTarget = pickBetterGuardTarget(summon, protectedPlayer, currentTarget,
				!recoveryPriority || isCriticalThreatTarget(lookedAtTarget, protectedPlayer, summon, false) ? lookedAtTarget : null);
		desiredTarget = pickBetterGuardTarget(summon, protectedPlayer, desiredTarget, resolvePriorityThreatTarget(summon, protectedPlayer, !recoveryPriority));
		// The 8-block scan runs only on ticks where f_19797_ is a multiple of 10, and never during
		// recovery.
		if (desiredTarget == null && summon.f_19797_ % 10 == 0 && !recoveryPriority) {
			desiredTarget = findGuardTarget(summon, protectedPlayer);
		}

		if (desiredTarget != null) {
			// Re-setting an unchanged target is skipped, but TARGET_UUID and the cnt_target floor
			// are still renewed.
			if (desiredTarget != currentTarget) {
				setGuardTarget(mob, desiredTarget);
			} else {
				refreshGuardTargetState(mob, desiredTarget);
			}
		}

		maintainFollowFormation(mob, protectedPlayer, mob.m_5448_(), recoveryPriority);
	}

	/**
	 * Matches the player either as the live target or by the stored TARGET_UUID string. Non-Mob
	 * summons and a null player are ignored.
	 */
	static void clearOwnerSupportTarget(LivingEntity summon, Player owner) {
		if (!(summon instanceof Mob mob) || owner == null) {
			return;
		}
		String ownerUuid = owner.m_20149_();
		if (mob.m_5448_() == owner || ownerUuid.equals(summon.getPersistentData().m_128461_("TARGET_UUID"))) {
			JjcEntityRelations.clearMobTarget(mob);
		}
	}

	private static void maintainFollowFormation(Mob summon, Player owner, @Nullable LivingEntity currentTarget, boolean recoveryPriority) {
		if (DhruvSummonService.usesAutonomousPatrol(summon)) {
			return;
		}
		boolean supportSummon = supportsOwnerRecoveryTarget(summon);
		// Radii are squared: 4.0 (2 blocks) in recovery, 16.0 (4 blocks) for recovery-type
		// summons, otherwise 64.0 (8 blocks). For example, a plain summon 9 blocks away gives 81 >
		// 64, so it moves toward the player at 1.3.
		double idleRadiusSqr = recoveryPriority ? 4.0 : (supportSummon ? 16.0 : 64.0);
		double moveSpeed = supportSummon ? 1.45 : 1.3;
		if (summon.m_20280_(owner) > idleRadiusSqr) {
			summon.m_21573_().m_5624_(owner, moveSpeed);
		} else {
			summon.m_21573_().m_26573_();
		}

		// In recovery the summon faces the protected player even while it has a live target.
		if (recoveryPriority) {
			summon.m_21563_().m_24960_(owner, 30.0F, 30.0F);
		} else if (currentTarget != null && currentTarget.m_6084_()) {
			summon.m_21563_().m_24960_(currentTarget, 30.0F, 30.0F);
		} else {
			summon.m_21563_().m_24960_(owner, 30.0F, 30.0F);
		}
	}

	private static boolean shouldClearGuardTarget(@Nullable LivingEntity target, Player owner, LivingEntity summon) {
		if (target == null || !target.m_6084_()) {
			return true;
		}
		if (target == owner) {
			return true;
		}
		if (!isGuardTargetCandidate(summon, owner, target)) {
			return true;
		}
		// Active threats are kept at a longer range from the owner before being dropped.
		if (isImmediateThreatTarget(target, owner, summon, true)) {
			return target.m_20280_(owner) > 48.0 * 48.0 && target.m_20280_(summon) > 32.0 * 32.0;
		}
		// The target is dropped only when it is beyond 32 blocks from both the player and the
		// summon. For example, a target 40 blocks from the player but 20 from the summon is kept.
		return target.m_20280_(owner) > 32.0 * 32.0 && target.m_20280_(summon) > 32.0 * 32.0;
	}

	/**
	 * Starts from the player's m_21188_ and m_21214_ entities, optionally adds the summon's, then
	 * folds in every entity within 32 blocks of the player that isImmediateThreatTarget accepts.
	 */
	@Nullable
	private static LivingEntity resolvePriorityThreatTarget(LivingEntity summon, Player owner, boolean includeSummonThreats) {
		LivingEntity bestTarget = null;

		bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, owner.m_21188_());
		bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, owner.m_21214_());
		if (includeSummonThreats) {
			bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, summon.m_21188_());
			bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, summon.m_21214_());
		}

		for (LivingEntity candidate : owner.m_9236_().m_6443_(
				LivingEntity.class,
				owner.m_20191_().m_82400_(32.0),
				LivingEntity::m_6084_
		)) {
			if (isImmediateThreatTarget(candidate, owner, summon, includeSummonThreats)) {
				bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, candidate);
			}
		}

		return bestTarget;
	}

	@Nullable
	private static LivingEntity findGuardTarget(LivingEntity summon, Player owner) {
		LivingEntity bestTarget = null;
		for (LivingEntity candidate : owner.m_9236_().m_6443_(
				LivingEntity.class,
				owner.m_20191_().m_82400_(8.0),
				LivingEntity::m_6084_
		)) {
			// The query area is a box, so this drops entities in its corners that are farther than
			// 8 blocks.
			if (candidate.m_20280_(owner) > 8.0 * 8.0) {
				continue;
			}
			bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, candidate);
		}
		return bestTarget;
	}

	/**
	 * Invalid candidates, including null, leave currentBest unchanged. On a tie the existing best
	 * wins because the comparison is strict.
	 */
	@Nullable
	private static LivingEntity pickBetterGuardTarget(LivingEntity summon, Player owner, @Nullable LivingEntity currentBest, @Nullable LivingEntity candidate) {
		if (!isGuardTargetCandidate(summon, owner, candidate)) {
			return currentBest;
		}
		if (currentBest == null) {
			return candidate;
		}
		return guardTargetPriority(summon, owner, candidate) < guardTargetPriority(summon, owner, currentBest) ? candidate : currentBest;
	}

	// Lower is better: squared distance to the owner, reduced for attackers and nearby entities.
	private static double guardTargetPriority(LivingEntity summon, Player owner, LivingEntity candidate) {
		double priority = candidate.m_20280_(owner);
		if (candidate == owner.m_21188_()) {
			priority -= 800.0;
		}
		if (candidate == summon.m_21188_()) {
			priority -= 700.0;
		}
		if (candidate == owner.m_21214_()) {
			priority -= 500.0;
		}
		if (candidate == summon.m_21214_()) {
			priority -= 450.0;
		}
		// Bonuses stack. A mob 10 blocks away (100) that is the owner's m_21188_, targets the
		// owner and is near the summon scores 100 - 800 - 650 - 100 = -1450, beating an idle mob 2
		// blocks away at 4 - 100 = -96.
		if (targetsProtectedEntity(candidate, owner) || targetsProtectedEntity(candidate, summon)) {
			priority -= 650.0;
		}
		if (candidate.m_20280_(summon) <= 8.0 * 8.0) {
			priority -= 100.0;
		}
		return priority;
	}

	private static boolean isImmediateThreatTarget(LivingEntity candidate, Player owner, LivingEntity summon, boolean includeSummonThreats) {
		if (!isGuardTargetCandidate(summon, owner, candidate)) {
			return false;
		}
		return isOwnerThreatTarget(candidate, owner) || (includeSummonThreats && isSummonThreatTarget(candidate, summon));
	}

	/**
	 * Narrower than isImmediateThreatTarget: m_21214_ entities never count here.
	 */
	private static boolean isCriticalThreatTarget(LivingEntity candidate, Player owner, LivingEntity summon, boolean includeSummonThreats) {
		if (!isGuardTargetCandidate(summon, owner, candidate)) {
			return false;
		}
		return candidate == owner.m_21188_()
				|| targetsProtectedEntity(candidate, owner)
				|| (includeSummonThreats && (candidate == summon.m_21188_() || targetsProtectedEntity(candidate, summon)));
	}

	private static boolean isOwnerThreatTarget(LivingEntity candidate, Player owner) {
		return candidate == owner.m_21188_()
				|| candidate == owner.m_21214_()
				|| targetsProtectedEntity(candidate, owner);
	}

	private static boolean isSummonThreatTarget(LivingEntity candidate, LivingEntity summon) {
		return candidate == summon.m_21188_()
				|| candidate == summon.m_21214_()
				|| targetsProtectedEntity(candidate, summon);
	}

	private static boolean targetsProtectedEntity(LivingEntity candidate, LivingEntity protectedEntity) {
		// Only Mob candidates can target anything by this test.
		if (!(candidate instanceof Mob candidateMob)) {
			return false;
		}
		LivingEntity candidateTarget = candidateMob.m_5448_();
		return candidateTarget == protectedEntity;
	}

	/**
	 * Players qualify only when they pass neither m_7500_ nor m_5833_ and RegisteredCombatTargets
	 * lists them for the protected player. Both affinity checks must then pass.
	 */
	private static boolean isGuardTargetCandidate(LivingEntity summon, Player owner, @Nullable LivingEntity candidate) {
		if (candidate == null || candidate == summon || candidate == owner || candidate.m_213877_()) {
			return false;
		}
		if (candidate instanceof Player playerCandidate) {
			if (playerCandidate.m_7500_() || playerCandidate.m_5833_()) {
				return false;
			}
			if (!RegisteredCombatTargets.contains(owner, playerCandidate.m_20148_())) {
				return false;
			}
		}
		if (SummonTargetingPolicy.shouldBlockAllyDamage(summon.m_9236_(), summon, candidate)) {
			return false;
		}
		return NonHostileAttackPolicy.canAttackByAffinity(summon.m_9236_(), candidate, owner)
				&& NonHostileAttackPolicy.canAttackByAffinity(summon.m_9236_(), summon, candidate);
	}

	/**
	 * Casts up to 48 blocks from the protected player and returns null when no living entity is
	 * hit.
	 */
	@Nullable
	private static LivingEntity resolveOwnerLookTarget(LivingEntity summon, Player owner) {
		LookTargeting.LookTarget target = LookTargeting.resolveLookTarget(
				owner.m_9236_(),
				owner,
				48.0,
				1.0,
				entity -> entity instanceof LivingEntity livingEntity
						&& EntitySelector.f_20406_.test(livingEntity)
						&& livingEntity.m_6084_()
						&& isGuardTargetCandidate(summon, owner, livingEntity),
				false
		);
		return target.entityHit() != null && target.entityHit().entity() instanceof LivingEntity livingEntity ? livingEntity : null;
	}

	private static void setGuardTarget(Mob mob, LivingEntity target) {
		refreshGuardTargetState(mob, target);
		mob.m_6710_(target);
	}

	private static void refreshGuardTargetState(Mob mob, LivingEntity target) {
		mob.getPersistentData().m_128359_("TARGET_UUID", target.m_20149_());
		// cnt_target is raised to at least 40 but never lowered: 25 becomes 40, and 60 stays 60.
		mob.getPersistentData().m_128347_("cnt_target", Math.max(mob.getPersistentData().m_128459_("cnt_target"), 40.0));
	}

	private static boolean needsOwnerRecovery(Player owner) {
		// The 0.1 margin means a gap of 0.1 or less does not trigger recovery; for example, 19.95
		// against 20 gives false.
		return owner.m_21223_() + 0.1F < owner.m_21233_();
	}

	/**
	 * Only RoundDeer and MergedBeastAgito summons get recovery behaviour.
	 */
	private static boolean supportsOwnerRecoveryTarget(Entity summon) {
		return JjcEntityKinds.is(summon, JjcEntityKind.RoundDeerEntity)
				|| JjcEntityKinds.is(summon, JjcEntityKind.MergedBeastAgitoEntity);
	}

	private static boolean alwaysFollowOwner(Entity summon) {
		return JjcEntityKinds.is(summon, JjcEntityKind.RoundDeerEntity);
	}
}
