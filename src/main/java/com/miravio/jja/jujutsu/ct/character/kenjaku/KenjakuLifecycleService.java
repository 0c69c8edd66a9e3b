/*
 * Reacts to player lifecycle points with three handlers, one each for a technique selection
 * starting, a death respawn clone and a player boundary refresh. Stored Kenjaku repository state
 * is wiped whenever Kenjaku is not active, and PlayerStates.sync runs only when something actually
 * changed. Body disguise, body traits and visual tracking are cleared or refreshed each time,
 * whatever happened to the stored state.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuStateRepository;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.state.PlayerStates;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class KenjakuLifecycleService {
	private KenjakuLifecycleService() {}

	public static void onTechniqueSelectionStarted(Entity entity) {
		if (entity instanceof ServerPlayer player) {
			JjcPlayerState variables = JjcPlayerStates.find(player);
			// A selection that starts while the primary technique, rounded, is not Kenjaku's id
			// means the player switched away, so all Kenjaku state goes.
			if (variables != null && (int) Math.round(variables.PlayerCurseTechnique) != KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID) {
				clearAfterExternalTechniqueChange(player);
			}
		}
	}

	public static void onDeathClone(PlayerEvent.Clone event) {
		// Only deaths are handled. If the old player had Kenjaku active, the base technique is
		// restored on the new player instead of its state being cleared.
		if (event.isWasDeath() && event.getEntity() instanceof ServerPlayer player) {
			Player originalPlayer = event.getOriginal();
			boolean wasKenjakuActive = KenjakuVirtualDeckService.isKenjakuActive(originalPlayer);
			if (wasKenjakuActive) {
				KenjakuVirtualDeckService.restoreKenjakuBaseTechnique(player);
			} else if (clearStoredState(player)) {
				PlayerStates.sync(player);
			}
			KenjakuBodyDisguiseTargetingService.clearPlayer(player);
			KenjakuBodyTraitService.clearBodyDerivedTraits(player);
			KenjakuBodyVisualSyncService.syncTrackingState(player);
		}
	}

	public static void refreshAfterPlayerBoundary(ServerPlayer player) {
		if (!KenjakuVirtualDeckService.isKenjakuActive(player) && clearStoredState(player)) {
			PlayerStates.sync(player);
		}
		KenjakuBodyTraitService.refreshBodyTraits(player);
		KenjakuBodyVisualSyncService.syncTrackingState(player);
	}

	static void clearAfterExternalTechniqueChange(ServerPlayer player) {
		boolean changed = clearStoredState(player);
		JjcPlayerState variables = JjcPlayerStates.find(player);
		if (variables != null
				&& (int) Math.round(variables.PlayerCurseTechnique2) == KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID) {
			variables.PlayerCurseTechnique2 = 0.0D;
			if (variables.SecondTechnique) {
				variables.SecondTechnique = false;
			}
			variables.syncPlayerVariables(player);
			changed = true;
		}
		// The current skill is zeroed even when nothing stored changed.
		JjcTechniqueState.setCurrentSkill(player, 0.0D);
		KenjakuBodyDisguiseTargetingService.clearPlayer(player);
		KenjakuBodyTraitService.clearBodyDerivedTraits(player);
		KenjakuBodyVisualSyncService.syncTrackingState(player);
		if (changed) {
			PlayerStates.sync(player);
		}
	}

	private static boolean clearStoredState(ServerPlayer player) {
		// Returns false without resetting when there is no lifecycle state, so callers skip the
		// sync.
		return !KenjakuStateRepository.hasLifecycleState(player) ? false : KenjakuStateRepository.reset(player);
	}
}
