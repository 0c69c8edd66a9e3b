/*
 * Keeps stored Kenjaku state in step with technique changes, death respawns and other player
 * boundaries. Technique selection clears state unless the primary slot already holds id 81. A
 * death clone either restores the base technique on the new player, when the old one had Kenjaku
 * active, or clears stored state. refreshAfterPlayerBoundary clears state for inactive players and
 * re-derives traits. JjaPlayerStateApi.sync runs only when clearStoredState or the secondary-slot
 * cleanup reports a change.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class KenjakuLifecycleService {
	private KenjakuLifecycleService() {
	}

	public static void onTechniqueSelectionStarted(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) {
			return;
		}
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
		// The technique is stored as a double, so it is rounded before comparing (81.0 gives 81).
		// A player whose primary slot already holds Kenjaku's id is left untouched.
		if (variables == null || (int) Math.round(variables.PlayerCurseTechnique) == KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID) {
			return;
		}
		clearAfterExternalTechniqueChange(player);
	}

	public static void onDeathClone(PlayerEvent.Clone event) {
		// Clones that are not caused by death return here, as do clones whose new entity is not a
		// ServerPlayer.
		if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		Player originalPlayer = event.getOriginal();
		// Activity is read from the original player, so the choice reflects the state held before
		// death.
		boolean wasKenjakuActive = KenjakuVirtualDeckService.isKenjakuActive(originalPlayer);
		if (wasKenjakuActive) {
			KenjakuVirtualDeckService.restoreKenjakuBaseTechnique(player);
		} else if (clearStoredState(player)) {
			JjaPlayerStateApi.sync(player);
		}
		KenjakuBodyDisguiseTargetingService.clearPlayer(player);
		KenjakuBodyTraitService.clearBodyDerivedTraits(player);
		KenjakuBodyVisualSyncService.syncTrackingState(player);
	}

	/**
	 * Clears stored state only for players whose Kenjaku technique is not active. Body traits and
	 * visual tracking are refreshed in every case.
	 */
	public static void refreshAfterPlayerBoundary(ServerPlayer player) {
		if (!KenjakuVirtualDeckService.isKenjakuActive(player) && clearStoredState(player)) {
			JjaPlayerStateApi.sync(player);
		}
		KenjakuBodyTraitService.refreshBodyTraits(player);
		KenjakuBodyVisualSyncService.syncTrackingState(player);
	}

	static void clearAfterExternalTechniqueChange(ServerPlayer player) {
		// changed collects whether any stored state was touched, so the single sync at the end
		// runs only when needed.
		boolean changed = clearStoredState(player);
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
		// Also removes Kenjaku from the secondary slot. For example, PlayerCurseTechnique2 81.0
		// becomes 0.0, and SecondTechnique is switched off so the emptied slot is not left
		// selected.
		if (variables != null
				&& (int) Math.round(variables.PlayerCurseTechnique2) == KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID) {
			variables.PlayerCurseTechnique2 = 0.0;
			if (variables.SecondTechnique) {
				variables.SecondTechnique = false;
			}
			variables.syncPlayerVariables(player);
			changed = true;
		}
		// The current skill value is reset to 0.0 whether or not any stored state changed.
		JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(player, 0.0);
		KenjakuBodyDisguiseTargetingService.clearPlayer(player);
		KenjakuBodyTraitService.clearBodyDerivedTraits(player);
		KenjakuBodyVisualSyncService.syncTrackingState(player);
		if (changed) {
			JjaPlayerStateApi.sync(player);
		}
	}

	private static boolean clearStoredState(ServerPlayer player) {
		// Checking for lifecycle state first means a player with nothing stored reports no change
		// and gets no reset.
		if (!JjaPlayerStateApi.hasKenjakuLifecycleState(player)) {
			return false;
		}
		return JjaPlayerStateApi.resetKenjaku(player);
	}
}
