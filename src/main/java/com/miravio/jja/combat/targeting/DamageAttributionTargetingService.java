/*
 * Tracks, per combat mob, how much damage each living source has dealt to it, and retargets the
 * mob onto the source that has dealt the most. recordReceivedDamage adds to a ledger keyed by the
 * mob's UUID, applyHighestDamageTarget reads and prunes that ledger to pick a target, and
 * clearIfNonCombat or a failed m_6084_ check discards it. All three share the static LEDGERS map.
 */
package com.miravio.jja.combat.targeting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

final class DamageAttributionTargetingService {
	/**
	 * Tolerance for damage comparisons: hits at or below it are not recorded, and a rival must
	 * beat the current best by more than it to take over.
	 */
	private static final double DAMAGE_EPSILON = 0.0001;
	/**
	 * Minimum tick count passed to assignTarget whenever a new target is applied.
	 */
	private static final double ESTABLISHED_TARGET_TICKS = 20.0;

	/**
	 * Keyed by the damaged mob's UUID; entries are removed only by applyHighestDamageTarget or
	 * clearIfNonCombat, never by recordReceivedDamage.
	 */
	private static final Map<UUID, TargetDamageLedger> LEDGERS = new HashMap<>();

	private DamageAttributionTargetingService() {
	}

	public static void recordReceivedDamage(LivingEntity target, @Nullable DamageSource damageSource, double amount) {
		// Only amounts above DAMAGE_EPSILON are recorded, so zero and negative hits leave the
		// ledger unchanged.
		if (isActiveJujutsucraftCombatMob(target) && !(amount <= DAMAGE_EPSILON)) {
			var source = resolveCreditSource(target.m_9236_(), damageSource);
			// Credit goes only to a living source other than the mob itself whose m_6084_ check
			// passes, so self-inflicted damage is never recorded.
			if (source instanceof LivingEntity && source != target && source.m_6084_()) {
				// Damage accumulates per source: two hits of 3.0 and 4.5 from the same source
				// store 7.5.
				LEDGERS.computeIfAbsent(target.m_20148_(), ignored -> new TargetDamageLedger()).record(source.m_20148_(), amount);
			}
		}
	}

	/**
	 * Picks the attackable ledger entry with the highest accumulated damage and switches the mob
	 * to it, but only when that entry is a different entity from the current target.
	 */
	public static void applyHighestDamageTarget(LevelAccessor world, Entity entity) {
		if (world == null || !isJujutsucraftCombatMob(entity) || !(entity instanceof Mob mob)) {
			return;
		}
		// Removing the ledger here stops a mob that fails m_6084_ from keeping an entry in the
		// static map.
		if (!entity.m_6084_()) {
			LEDGERS.remove(entity.m_20148_());
			return;
		}
		// Summons owned by a player keep their existing targeting; their ledger is left in place
		// and not consulted.
		if (AttackTargetSelectionRestrictionService.resolvePlayerOwnedSummonOwner(world, entity) != null) {
			return;
		}
		var ledger = LEDGERS.get(entity.m_20148_());
		if (ledger == null || ledger.isEmpty()) {
			return;
		}

		// The current target seeds the best score, so a rival must out-damage the current target's
		// own recorded total, not zero.
		var currentTarget = resolveCurrentTargetCandidate(world, entity, mob, ledger);
		var bestTarget = currentTarget;
		var bestDamage = currentTarget == null ? 0.0 : currentTarget.damage();

		var iterator = ledger.entries();
		while (iterator.hasNext()) {
			var entry = iterator.next();
			var candidate = resolveCandidate(world, entity, entry.getKey(), entry.getValue());
			if (candidate == null) {
				// Sources that no longer resolve to a living entity other than the mob are pruned
				// as the loop goes.
				iterator.remove();
				continue;
			}
			if (!NonHostileAttackPolicy.canAttackByAffinity(world, entity, candidate.target())) {
				continue;
			}
			// Example: current target at 5.0, rival A at 5.00005 and rival B at 6.0; A misses the
			// epsilon margin, B wins with 6.0.
			if (candidate.damage() > bestDamage + DAMAGE_EPSILON) {
				bestDamage = candidate.damage();
				bestTarget = candidate;
			}
		}

		// Reassignment happens only when the winner's UUID differs from the current target's, so
		// keeping the same target does nothing.
		if (!ledger.isEmpty() && bestTarget != null && !bestTarget.isSameTarget(currentTarget)) {
			applyTarget(entity, mob, bestTarget.target());
		}
	}

	/**
	 * Stores the target in the relations layer first, then calls m_26573_ on the mob's m_21573_
	 * result and sets the mob's own target with m_6710_, so the stored target and the mob's target
	 * agree.
	 */
	private static void applyTarget(Entity entity, Mob mob, LivingEntity target) {
		CombatTargetingRelations.assignTarget(entity, target, ESTABLISHED_TARGET_TICKS);
		mob.m_21573_().m_26573_();
		mob.m_6710_(target);
	}

	public static void clearIfNonCombat(Entity entity) {
		if (!isJujutsucraftCombatMob(entity) || !(entity instanceof Mob mob)) {
			return;
		}
		if (!entity.m_6084_()) {
			LEDGERS.remove(entity.m_20148_());
			return;
		}
		// The ledger is dropped only when the mob has no m_5448_ entity, an empty stored target
		// UUID and a target count of zero or less; any one of these failing keeps it.
		if (mob.m_5448_() == null && CombatTargetingRelations.targetUuid(entity).isEmpty()
				&& CombatTargetingRelations.targetCount(entity) <= 0.0) {
			LEDGERS.remove(entity.m_20148_());
		}
	}

	/**
	 * Prefers the mob's m_5448_ entity when it passes m_6084_ and the affinity check, otherwise
	 * falls back to the stored target UUID; its damage comes from the ledger and defaults to 0.0
	 * if that target never hit the mob.
	 */
	@Nullable
	private static TargetCandidate resolveCurrentTargetCandidate(LevelAccessor world, Entity owner, Mob mob,
			TargetDamageLedger ledger) {
		var target = mob.m_5448_();
		if (target != null && target.m_6084_() && NonHostileAttackPolicy.canAttackByAffinity(world, owner, target)) {
			var targetId = target.m_20148_();
			return new TargetCandidate(targetId, target, ledger.damage(targetId));
		}
		var targetUuid = CombatTargetingRelations.targetUuid(mob);
		if (targetUuid.isBlank()) {
			return null;
		}
		// A stored value that is not a valid UUID string makes UUID.fromString throw, which counts
		// as having no current target.
		try {
			var targetId = UUID.fromString(targetUuid);
			var candidate = resolveCandidate(world, owner, targetId, ledger.damage(targetId));
			return candidate != null && NonHostileAttackPolicy.canAttackByAffinity(world, owner, candidate.target())
					? candidate
					: null;
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Accepts a resolved UUID only when it is a LivingEntity that passes m_6084_ and is not the
	 * owner itself.
	 */
	@Nullable
	private static TargetCandidate resolveCandidate(LevelAccessor world, Entity owner, UUID targetId, double damage) {
		var candidate = CombatTargetingRelations.resolve(world, targetId.toString());
		return candidate instanceof LivingEntity livingCandidate && livingCandidate.m_6084_() && candidate != owner
				? new TargetCandidate(targetId, livingCandidate, damage)
				: null;
	}

	/**
	 * Credit order: an untamed source found from source (m_7639_), then from direct (m_7640_);
	 * otherwise the root living owner of source, or of direct when source is null; finally that
	 * entity itself if it is living.
	 */
	@Nullable
	private static Entity resolveCreditSource(LevelAccessor world, @Nullable DamageSource damageSource) {
		if (damageSource == null) {
			return null;
		}
		var source = damageSource.m_7639_();
		var direct = damageSource.m_7640_();
		var untamed = resolveUntamedCreditSource(world, source);
		if (untamed == null) {
			untamed = resolveUntamedCreditSource(world, direct);
		}
		if (untamed != null) {
			return untamed;
		}
		var preferred = source == null ? direct : source;
		var rootOwner = CombatTargetingRelations.rootLivingOwner(world, preferred);
		if (rootOwner != null) {
			return rootOwner;
		}
		return preferred instanceof LivingEntity ? preferred : null;
	}

	@Nullable
	private static Entity resolveUntamedCreditSource(LevelAccessor world, @Nullable Entity entity) {
		return AttackTargetFeatureRelations.resolveUntamedCreditSource(world, entity);
	}

	private static boolean isJujutsucraftCombatMob(@Nullable Entity entity) {
		return CombatTargetingRelations.isJujutsuCraftCombatMob(entity);
	}

	private static boolean isActiveJujutsucraftCombatMob(@Nullable Entity entity) {
		return isJujutsucraftCombatMob(entity) && entity.m_6084_();
	}

	/**
	 * Insertion-ordered map of source UUID to summed damage, so entries are scanned in first-hit
	 * order and, among equal totals, the earliest one stays best.
	 */
	private static final class TargetDamageLedger {
		private final Map<UUID, Double> damageBySource = new LinkedHashMap<>();

		void record(UUID sourceId, double amount) {
			damageBySource.merge(sourceId, amount, Double::sum);
		}

		double damage(UUID sourceId) {
			return damageBySource.getOrDefault(sourceId, 0.0);
		}

		boolean isEmpty() {
			return damageBySource.isEmpty();
		}

		Iterator<Map.Entry<UUID, Double>> entries() {
			return damageBySource.entrySet().iterator();
		}
	}

	/**
	 * Compared by UUID only, so the same entity with a different damage total counts as the same
	 * target.
	 */
	private record TargetCandidate(UUID id, LivingEntity target, double damage) {
		boolean isSameTarget(@Nullable TargetCandidate other) {
			return other != null && id.equals(other.id);
		}
	}
}
