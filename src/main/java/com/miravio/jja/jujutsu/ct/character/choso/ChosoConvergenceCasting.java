package com.miravio.jja.jujutsu.ct.character.choso;

import com.miravio.jja.player.input.TechniqueBranchInput;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/*
What it does: keeps Choso passive, cost, and start-effect checks aware of the convergence path; at the first counter step it
either moves an owned Blood Ball in movement-only mode or sends a ready front ball to the back.
*/
public final class ChosoConvergenceCasting {
	private ChosoConvergenceCasting() {
	}

	// Passive: the convergence selection always counts as passive; otherwise the original result is kept.
	public static boolean resolvePassive(int activeTechnique, int selectedTechnique, boolean original) {
		return isSelected(activeTechnique, selectedTechnique) || original;
	}

	// Passive: whether the convergence selection decides the passive check.
	public static boolean shouldUsePassiveDecision(int activeTechnique, int selectedTechnique) {
		return isSelected(activeTechnique, selectedTechnique);
	}

	// Modify Cost: zeros Choso's convergence drain when the branch input is held and a usable Blood Ball exists.
	public static double resolveRawCost(Player player, JjcPlayerState state, double original) {
		// The selection is stored as a double and rounded, so 6.0 becomes 6. The cost is 0 only
		// when the player and state are present, convergence is selected, the branch input is held
		// and a usable Blood Ball exists. Otherwise the original cost is returned.
		return player != null && state != null
				&& isSelected(JjcPlayerStates.activeTechniqueId(player), (int) Math.round(state.PlayerSelectCurseTechnique))
				&& TechniqueBranchInput.resolve(player)
				&& ChosoBloodOrbRuntime.hasUsableForModifier(player.m_9236_(), player) ? 0.0D : original;
	}

	// Modify Cost: applies the player cost rule when the entity is a player.
	public static double resolveRuntimeCost(@Nullable Entity owner, double original) {
		return owner instanceof Player player ? resolveRawCost(player, JjcPlayerStates.find(player), original) : original;
	}

	// Use-effect: at counter one of skill 1006, moves an existing Blood Ball or sends a ready front ball to the back.
	public static void onCounterAdvanced(LevelAccessor world, @Nullable Entity owner) {
		// Acts only for skill 1006 at its first counter step. The stored double is rounded before
		// it is compared, and any cnt1 above 1 returns here, so later ticks do nothing.
		if (owner == null || (int) Math.round(owner.getPersistentData().m_128459_("skill")) != 1006 || owner.getPersistentData().m_128459_("cnt1") > 1.0D)
			return;
		CompoundTag data = owner.getPersistentData();
		if (EntityPersistentData.get(data, ChosoEntityData.CONVERGENCE_MODIFIER_START)) {
			if (EntityPersistentData.get(data, ChosoEntityData.CONVERGENCE_MODIFIER_HAD_BALL)) {
				ChosoBloodOrbRuntime.moveExisting(world, owner);
				EntityPersistentData.set(data, ChosoEntityData.CONVERGENCE_MOVEMENT_ONLY, true);
				// Setting cnt1 to 21 moves it past the cnt1 <= 1 guard above, so the move-existing
				// branch runs once per cast.
				data.m_128347_("cnt1", 21.0D);
				data.m_128347_("cnt2", 1.0D);
				data.m_128347_("cnt3", 1.0D);
			}
		} else {
			ChosoBloodOrbRuntime.findFrontReady(world, owner).ifPresent(ChosoBloodOrbRuntime::moveFrontToBack);
		}
	}

	// JjcTechniqueRuntime: lets movement-only Blood Ball convergence skip the normal Piercing Blood start effects.
	public static boolean shouldRunStartEffects(@Nullable Entity owner) {
		// A null owner counts as running the start effects.
		return owner == null || !EntityPersistentData.get(owner, ChosoEntityData.CONVERGENCE_MOVEMENT_ONLY);
	}

	// JjcTechniqueRuntime: wraps Piercing Blood start effects, skipping them in movement-only mode and marking a newly created front.
	public static void runEffect(LevelAccessor world, @Nullable Entity owner, Runnable runnable) {
		// Without an owner there is no data to check, so the effect runs unchanged.
		if (owner == null) {
			runnable.run();
			return;
		}
		CompoundTag data = owner.getPersistentData();
		if (EntityPersistentData.get(data, ChosoEntityData.CONVERGENCE_MOVEMENT_ONLY)) {
			return;
		}
		boolean marksCreatedFront = EntityPersistentData.get(data, ChosoEntityData.CONVERGENCE_MODIFIER_START)
				&& !EntityPersistentData.get(data, ChosoEntityData.CONVERGENCE_MODIFIER_HAD_BALL);
		// Ball ids within 32 blocks are taken before the effect runs, so markNewestFront can tell
		// the ball the effect creates from those already there. Taking them afterwards would
		// include the new ball.
		List<String> existing = marksCreatedFront
				? ChosoBloodOrbRuntime.owned(world, owner, 32.0D).stream().map(Entity::m_20149_).toList()
				: List.of();
		runnable.run();
		if (marksCreatedFront) {
			ChosoBloodOrbRuntime.markNewestFront(world, owner, existing);
		}
	}

	/**
	 * Two-step form of runEffect for callers that cannot hand over a Runnable. Call this before
	 * the effect and markCreatedFront after it. With no owner, or in movement-only mode, it
	 * returns an inactive observation with an empty list.
	 */
	public static FrontCreationObservation captureExistingFrontCandidates(LevelAccessor world, @Nullable Entity owner) {
		if (owner == null || !shouldRunStartEffects(owner)) {
			return new FrontCreationObservation(false, List.of());
		}
		CompoundTag data = owner.getPersistentData();
		boolean active = EntityPersistentData.get(data, ChosoEntityData.CONVERGENCE_MODIFIER_START)
				&& !EntityPersistentData.get(data, ChosoEntityData.CONVERGENCE_MODIFIER_HAD_BALL);
		List<String> existing = active
				? ChosoBloodOrbRuntime.owned(world, owner, 32.0D).stream().map(Entity::m_20149_).toList()
				: List.of();
		return new FrontCreationObservation(active, existing);
	}

	public static void markCreatedFront(LevelAccessor world, @Nullable Entity owner, FrontCreationObservation observation) {
		if (owner != null && observation.active()) {
			ChosoBloodOrbRuntime.markNewestFront(world, owner, observation.existingIds());
		}
	}

	public record FrontCreationObservation(boolean active, List<String> existingIds) {
	}

	/**
	 * Convergence means active technique 10 together with selected technique 6. Both must match.
	 */
	static boolean isSelected(int activeTechnique, int selectedTechnique) {
		return activeTechnique == 10 && selectedTechnique == 6;
	}
}
