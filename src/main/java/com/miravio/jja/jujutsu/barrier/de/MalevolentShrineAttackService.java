/*
 * Chooses which entities a domain owner's native range attack may hit during a slash pass. Callers
 * bracket a pass with begin and end for the same owner. begin works out which sure-kill slashes
 * the owner has and pushes them onto a per-thread stack, and every query sees only the batch on
 * top when it belongs to the given owner. enterNativeRangeAttack filters entities within the
 * domain radius by resolved skill, sure-hit rules and the per-tick hit gate, then opens a slash
 * execution scope that the caller must close.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainViewerRules;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MalevolentShrineAttackService {
	private static final List<String> RANGE_ATTACK_STATE_KEYS = List.of("Damage", "Range", "effect", "effectConfirm",
			"knockback", "swing", "attack", "DomainAttack", "ExtinctionBlock", "y_knockback", "skill",
			"COOLDOWN_TICKS", "projectile_type", "ignore");
	/**
	 * A per-thread stack lets begin/end pairs for different owners nest. When the stack empties,
	 * end removes it from the ThreadLocal.
	 */
	private static final ThreadLocal<Deque<Batch>> BATCHES = ThreadLocal.withInitial(ArrayDeque::new);

	private MalevolentShrineAttackService() {
	}

	public static void begin(Entity owner) {
		Assignment assignment = resolveAssignment(owner);
		BATCHES.get().push(new Batch(owner, assignment));
	}

	public static void end(Entity owner) {
		Deque<Batch> batches = BATCHES.get();
		// end pops only when the top batch belongs to this owner, so an unmatched end leaves the
		// stack unchanged.
		if (!batches.isEmpty() && batches.peek().owner() == owner) {
			batches.pop();
		}
		if (batches.isEmpty()) {
			BATCHES.remove();
		}
	}

	public static MalevolentShrineSlashExecutionScope.Scope enterNativeRangeAttack(LevelAccessor world, Entity owner) {
		Batch batch = current(owner);
		// A null owner reads as skill 0. A target is kept only if its resolved skill equals this
		// stored skill, so a pass running cleave (106) collects only targets that resolve to
		// cleave.
		int nativeSkill = owner == null ? 0 : owner.getPersistentData().m_128451_("skill");
		List<Entity> targets = new ArrayList<>();
		DomainStateView state = DomainStateView.of(owner);
		Vec3 center = state.center();
		// If there is no batch, no centre, no sure hit or no slash assignment, or if a clash
		// cancels the environment, the target list stays empty but a scope is still entered.
		if (batch != null && center != null && state.hasSureHit() && batch.assignment().hasSlash()
				&& !DomainClashService.shouldCancelEnvironment(owner)) {
			double radius = state.effectiveRadius(DomainExpansionConfiguredRadiusSync.getConfiguredRadius());
			for (Entity target : world.m_6443_(Entity.class, new AABB(center, center).m_82400_(radius),
					candidate -> candidate != owner)) {
				boolean noCursePower = MalevolentShrineDismantleTerrainService.isNoCETarget(target)
						|| CurtainViewerRules.isCompletePhysicalGifted(target);
				int resolvedSkill = MalevolentShrineSlashPolicy.resolveSkill(batch.assignment().dismantleSureKill(),
						batch.assignment().cleaveSureKill(), state.isBarrierless(), noCursePower);
				// The hit gate is checked last, so it records only targets that passed the skill
				// and sure-hit checks. A target rejected here is not consumed for the tick.
				if (resolvedSkill == nativeSkill
						&& DomainSureHitPolicy.allowsSureHit(owner, owner, target, JjaTechniqueAttackOrigin.DOMAIN)
						&& MalevolentShrineLogicalHitGate.mark(owner, target)) {
					targets.add(target);
				}
			}
		}
		return MalevolentShrineSlashExecutionScope.enter(owner, targets, nativeSkill);
	}

	public static boolean shouldRunTerrain(Entity owner) {
		Batch batch = current(owner);
		return batch != null
				&& MalevolentShrineSlashPolicy.runsTerrain(batch.assignment().dismantleSureKill(),
						batch.assignment().cleaveSureKill(), DomainStateView.of(owner).isBarrierless());
	}

	public static boolean shouldRunSlashVisual(Entity owner) {
		Batch batch = current(owner);
		return batch != null
				&& MalevolentShrineSlashPolicy.runsSlashVisual(batch.assignment().dismantleSureKill(),
						batch.assignment().cleaveSureKill())
				&& !DomainClashService.shouldCancelEnvironment(owner);
	}

	/**
	 * Players get their assignments from the sure-kill imbue query for each slash. Non-players
	 * always have cleave, and have dismantle only while their domain is barrierless.
	 */
	private static Assignment resolveAssignment(Entity owner) {
		boolean barrierless = DomainStateView.of(owner).isBarrierless();
		if (owner instanceof ServerPlayer player) {
			return new Assignment(
					DomainImbueAssignmentQuery.findSkill(player, MalevolentShrineSlashPolicy.DISMANTLE,
							DomainImbueMode.SURE_KILL) != null,
					DomainImbueAssignmentQuery.findSkill(player, MalevolentShrineSlashPolicy.CLEAVE,
							DomainImbueMode.SURE_KILL) != null);
		}
		return new Assignment(barrierless, true);
	}

	private static Batch current(Entity owner) {
		Deque<Batch> batches = BATCHES.get();
		// Returns null when the top batch belongs to another owner or the stack is empty, which
		// makes every query return false or no targets.
		return !batches.isEmpty() && batches.peek().owner() == owner ? batches.peek() : null;
	}

	private record Assignment(boolean dismantleSureKill, boolean cleaveSureKill) {
		boolean hasSlash() {
			return this.dismantleSureKill || this.cleaveSureKill;
		}
	}

	private record Batch(Entity owner, Assignment assignment) {
	}
}
