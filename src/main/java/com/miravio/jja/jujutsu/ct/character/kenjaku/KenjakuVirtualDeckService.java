/*
 * Selects which technique entry, called a deck index, fills the player's technique slot, and
 * answers queries about that selection. `handleSwitch` and `applyCurrentDeck` first bind a slot (0
 * or 1) holding technique id 81 via `ensureKenjakuSlot`. On the server they trim the extra
 * techniques to capacity. `applyDeckIndex` then copies the repository's active technique into
 * `PlayerCurseTechnique` or `PlayerCurseTechnique2` and sets `SecondTechnique`. The query methods
 * compare the rounded values in `JjcPlayerState` against `KenjakuStateRepository`. The slot must
 * exist before a deck is applied, because `applyDeckIndex` reads it to pick the field.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuPlayerState;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuStateRepository;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.state.PlayerStates;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class KenjakuVirtualDeckService {
	private KenjakuVirtualDeckService() {
	}

	public static boolean handleSwitch(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof Player player)) {
			return false;
		}
		JjcPlayerState variables = JjcPlayerStates.find(player);
		if (!KenjakuStateRepository.isAvailable(player) || variables == null) {
			return false;
		}
		if (!ensureKenjakuSlot(player, variables)) {
			return false;
		}
		// Trimming runs before `buildDeck`, so the cycle only counts extras that survive the trim.
		if (player instanceof ServerPlayer serverPlayer) {
			KenjakuExtraTechniqueRetentionService.trimToCapacity(serverPlayer);
		}
		List<Integer> deck = buildDeck(player);
		// A deck with only the base entry has nothing to switch to, so nothing changes and false
		// is returned.
		if (deck.size() <= 1) {
			return false;
		}
		int currentDeckIndex = KenjakuStateRepository.activeDeck(player);
		int currentIndex = deck.indexOf(currentDeckIndex);
		// Example: deck [0,1,2,3] with active 3 gives (3+1)%4 = 0 and wraps to the base. An active
		// index missing from the deck (indexOf -1) is clamped to 0, so the result is position 1.
		int nextIndex = (Math.max(currentIndex, 0) + 1) % deck.size();
		applyDeckIndex(player, variables, deck.get(nextIndex));
		// The technique selection is reset after the slot value changes, then state is synced to
		// the client.
		JjcTechniqueLogic.resetSelection(world, x, y, z, entity);
		PlayerStates.sync(player);
		return true;
	}

	public static int resolveActiveTechniqueId(Entity entity, int fallback) {
		// The stored active technique is used only when the repository is available and the slot
		// currently shows that technique; otherwise the caller's fallback is returned.
		return KenjakuStateRepository.isAvailable(entity) && isKenjakuActive(entity) ? KenjakuStateRepository.activeTechnique(entity, fallback) : fallback;
	}

	public static boolean hasKenjakuTechnique(@Nullable JjcPlayerState variables) {
		if (variables == null) {
			return false;
		}
		// The slot values are doubles and are rounded, so 80.6 in either slot counts as 81.
		return (int) Math.round(variables.PlayerCurseTechnique) == 81 || (int) Math.round(variables.PlayerCurseTechnique2) == 81;
	}

	public static boolean hasKenjakuTechnique(@Nullable Entity entity) {
		return isKenjakuActive(entity) || hasKenjakuTechnique(JjcPlayerStates.find(entity));
	}

	public static boolean hasOwnedTechnique(@Nullable Entity entity, int techniqueId) {
		return hasOwnedTechnique(
				KenjakuStateRepository.hasSlot(entity),
				KenjakuStateRepository.currentBody(entity),
				KenjakuStateRepository.extraTechniques(entity),
				JjcPlayerStates.find(entity),
				techniqueId,
				hasKenjakuTechnique(entity)
		);
	}

	/**
	 * Reduces the state to two raw slot ids; a null state gives 0 for both.
	 */
	static boolean hasOwnedTechnique(boolean hasKenjakuSlot, @Nullable KenjakuPlayerState.BodyEntry currentBody, List<KenjakuPlayerState.ExtraTechniqueEntry> extraTechniques,
									 @Nullable JjcPlayerState variables, int techniqueId, boolean kenjakuLifecycleActive) {
		return hasOwnedTechnique(
				hasKenjakuSlot,
				currentBody,
				extraTechniques,
				rawTechnique(variables, false),
				rawTechnique(variables, true),
				techniqueId,
				kenjakuLifecycleActive
		);
	}

	static boolean hasOwnedTechnique(boolean hasKenjakuSlot, @Nullable KenjakuPlayerState.BodyEntry currentBody, List<KenjakuPlayerState.ExtraTechniqueEntry> extraTechniques,
									 int primaryTechniqueId, int secondaryTechniqueId, int techniqueId, boolean kenjakuLifecycleActive) {
		// Id 0 is never owned, so the 0 returned for a null state can never produce a match.
		if (techniqueId == 0) {
			return false;
		}
		// A match in either raw slot counts even when the lifecycle is inactive. Body and extra
		// entries only count while `kenjakuLifecycleActive` is true.
		if (primaryTechniqueId == techniqueId || secondaryTechniqueId == techniqueId) {
			return true;
		}
		if (!kenjakuLifecycleActive) {
			return false;
		}
		if (techniqueId == 81 && hasKenjakuSlot) {
			return true;
		}
		if (currentBody != null && currentBody.curseTechniqueId() == techniqueId) {
			return true;
		}
		// A null extras list is treated as empty.
		for (KenjakuPlayerState.ExtraTechniqueEntry entry : extraTechniques == null ? List.<KenjakuPlayerState.ExtraTechniqueEntry>of() : extraTechniques) {
			if (entry.curseTechniqueId() == techniqueId) {
				return true;
			}
		}
		return false;
	}

	public static boolean isKenjakuActive(@Nullable Entity entity) {
		JjcPlayerState variables = JjcPlayerStates.find(entity);
		if (variables == null) {
			return false;
		}
		// With no bound slot, the id shown by the active slot must be 81. With a bound slot, the
		// active slot must be that slot and must show the repository's active technique, which
		// defaults to 81.
		if (!KenjakuStateRepository.hasSlot(entity)) {
			return activeSlotValue(variables) == 81;
		}
		return activeSlot(variables) == KenjakuStateRepository.slot(entity) && activeSlotValue(variables) == KenjakuStateRepository.activeTechnique(entity, 81);
	}

	public static boolean isKenjakuBaseDeckActive(@Nullable Entity entity) {
		return isKenjakuActive(entity) && (
				!KenjakuStateRepository.isAvailable(entity) || KenjakuStateRepository.activeDeck(entity) == 0
		);
	}

	public static boolean hasActiveVirtualBody(@Nullable Entity entity) {
		return isKenjakuActive(entity)
				&& KenjakuStateRepository.isAvailable(entity)
				&& KenjakuStateRepository.activeDeck(entity) == 1
				&& KenjakuStateRepository.hasCurrentBody(entity);
	}

	public static boolean isVirtualTechniqueActive(@Nullable Entity entity) {
		return isKenjakuActive(entity) && KenjakuStateRepository.virtualTechniqueActive(entity);
	}

	public static int resolveCurrentDeckTechniqueId(@Nullable Entity entity, int fallback) {
		return KenjakuStateRepository.isAvailable(entity) && isKenjakuActive(entity) ? KenjakuStateRepository.activeTechnique(entity, fallback) : fallback;
	}

	/**
	 * `variables` must be non-null. Binding forces slot 0, writes 81 to the primary field and
	 * clears any virtual technique.
	 */
	public static void bindPrimarySlot(Player player, JjcPlayerState variables) {
		if (!KenjakuStateRepository.isAvailable(player)) {
			return;
		}
		KenjakuStateRepository.setSlot(player, 0);
		KenjakuStateRepository.clearVirtualTechnique(player);
		variables.PlayerCurseTechnique = 81;
		variables.SecondTechnique = false;
		variables.syncPlayerVariables(player);
		PlayerStates.sync(player);
	}

	public static boolean applyCurrentDeck(Player player) {
		JjcPlayerState variables = JjcPlayerStates.find(player);
		if (!KenjakuStateRepository.isAvailable(player) || variables == null) {
			return false;
		}
		if (!ensureKenjakuSlot(player, variables)) {
			return false;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			KenjakuExtraTechniqueRetentionService.trimToCapacity(serverPlayer);
		}
		applyDeckIndex(player, variables, KenjakuStateRepository.activeDeck(player));
		PlayerStates.sync(player);
		return true;
	}

	/**
	 * Writes 81 back into the bound slot and clears the virtual technique. The repository's active
	 * deck index is not changed.
	 */
	public static boolean restoreKenjakuBaseTechnique(Player player) {
		JjcPlayerState variables = JjcPlayerStates.find(player);
		if (!KenjakuStateRepository.hasSlot(player) || variables == null) {
			return false;
		}
		KenjakuStateRepository.clearVirtualTechnique(player);
		if (KenjakuStateRepository.slot(player) == 1) {
			variables.PlayerCurseTechnique2 = 81.0;
			variables.SecondTechnique = true;
		} else {
			variables.PlayerCurseTechnique = 81.0;
			variables.SecondTechnique = false;
		}
		variables.syncPlayerVariables(player);
		PlayerStates.sync(player);
		return true;
	}

	// Deck index 0 is the base technique, 1 the current body, 2 and up the extra techniques.
	private static List<Integer> buildDeck(Entity entity) {
		List<Integer> deck = new ArrayList<>();
		deck.add(0);
		if (KenjakuStateRepository.hasCurrentBody(entity)) {
			deck.add(1);
		}
		// Example: a current body plus two extras gives [0,1,2,3]; no body with two extras gives
		// [0,2,3].
		for (int index = 0; index < KenjakuStateRepository.extraTechniques(entity).size(); index++) {
			deck.add(2 + index);
		}
		return deck;
	}

	private static void applyDeckIndex(Player player, JjcPlayerState variables, int deckIndex) {
		// The deck is stored first, so `activeTechnique` reads the newly chosen entry and falls
		// back to 81. No `PlayerStates.sync` happens here; callers do it.
		KenjakuStateRepository.setActiveDeck(player, deckIndex);
		int activeTechniqueId = KenjakuStateRepository.activeTechnique(player, 81);
		if (KenjakuStateRepository.slot(player) == 1) {
			variables.PlayerCurseTechnique2 = activeTechniqueId;
			variables.SecondTechnique = true;
		} else {
			variables.PlayerCurseTechnique = activeTechniqueId;
			variables.SecondTechnique = false;
		}
		variables.syncPlayerVariables(player);
	}

	private static boolean ensureKenjakuSlot(Player player, JjcPlayerState variables) {
		if (KenjakuStateRepository.hasSlot(player)) {
			return true;
		}
		int primaryTechnique = (int) Math.round(variables.PlayerCurseTechnique);
		int secondaryTechnique = (int) Math.round(variables.PlayerCurseTechnique2);
		// Priority order: the active slot if it holds 81, then the primary slot, then the
		// secondary. Example: `SecondTechnique` true with 81 in both slots gives slot 1;
		// `SecondTechnique` true with secondary 5 and primary 81 gives slot 0. If neither slot
		// holds 81, false is returned and callers abort.
		int slot = -1;
		if (variables.SecondTechnique && secondaryTechnique == 81) {
			slot = 1;
		} else if (!variables.SecondTechnique && primaryTechnique == 81) {
			slot = 0;
		} else if (primaryTechnique == 81) {
			slot = 0;
		} else if (secondaryTechnique == 81) {
			slot = 1;
		}
		if (slot == -1) {
			return false;
		}
		KenjakuStateRepository.setSlot(player, slot);
		PlayerStates.sync(player);
		return true;
	}

	private static int activeSlot(JjcPlayerState variables) {
		return variables.SecondTechnique ? 1 : 0;
	}

	private static int activeSlotValue(JjcPlayerState variables) {
		return variables.SecondTechnique ? (int) Math.round(variables.PlayerCurseTechnique2) : (int) Math.round(variables.PlayerCurseTechnique);
	}

	/**
	 * Returns 0 for a null state, and otherwise the rounded value of the requested slot.
	 */
	private static int rawTechnique(@Nullable JjcPlayerState variables, boolean secondTechnique) {
		if (variables == null) {
			return 0;
		}
		return (int) Math.round(secondTechnique ? variables.PlayerCurseTechnique2 : variables.PlayerCurseTechnique);
	}
}
