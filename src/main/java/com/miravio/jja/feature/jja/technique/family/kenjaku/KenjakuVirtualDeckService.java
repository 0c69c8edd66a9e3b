/*
 * Lets Kenjaku cycle several techniques through one jujutsucraft technique slot, called a deck.
 * Deck index 0 is the base technique, 1 is the current taken-over body when one exists, and 2
 * onward are the extra techniques. Slot 0 means PlayerCurseTechnique, and slot 1 means
 * PlayerCurseTechnique2 with SecondTechnique on. ensureKenjakuSlot works out and stores the slot
 * before any deck write. handleSwitch and applyCurrentDeck copy the active entry's technique id
 * into that slot. isKenjakuActive and the queries compare the live slot with stored state, while
 * restoreKenjakuBaseTechnique and bindPrimarySlot put id 81 back.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyResetTechniqueOnKeyPressedProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class KenjakuVirtualDeckService {
	private KenjakuVirtualDeckService() {
	}

	/**
	 * Returns true only after moving to another entry. It returns false for non-players, for
	 * missing state or variables, when no slot holding 81 can be found, or when the deck has only
	 * one entry.
	 */
	public static boolean handleSwitch(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof Player player)) {
			return false;
		}
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
		if (!JjaPlayerStateApi.hasKenjakuState(player) || variables == null || !ensureKenjakuSlot(player, variables)) {
			return false;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			// Trimming happens first, so the deck is built from the reduced extra-technique list.
			KenjakuExtraTechniqueRetentionService.trimToCapacity(serverPlayer);
		}

		List<Integer> deck = buildDeck(player);
		if (deck.size() <= 1) {
			return false;
		}
		int currentDeckIndex = JjaPlayerStateApi.getKenjakuActiveDeckIndex(player);
		// A stored index that is not in the deck gives -1, which is clamped to 0, so the switch
		// moves to the entry after the base. For example, with deck [0,1,2,3] and current index 3,
		// (3+1)%4 = 0 wraps back to the base. With a missing index 7, (0+1)%4 = 1.
		int currentIndex = deck.indexOf(currentDeckIndex);
		int nextDeckIndex = deck.get((Math.max(currentIndex, 0) + 1) % deck.size());
		applyDeckIndex(player, variables, nextDeckIndex);
		// The key-reset procedure runs only after the new technique id has been written and synced
		// to the variables.
		KeyResetTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
		JjaPlayerStateApi.sync(player);
		return true;
	}

	/**
	 * Returns the stored active technique id only when Kenjaku state exists and is currently live
	 * in its slot; otherwise it returns the fallback.
	 */
	public static int resolveActiveTechniqueId(Entity entity, int fallback) {
		if (!JjaPlayerStateApi.hasKenjakuState(entity) || !isKenjakuActive(entity)) {
			return fallback;
		}
		return JjaPlayerStateApi.getKenjakuActiveTechniqueId(entity, fallback);
	}

	/**
	 * True when either slot holds 81, whichever slot is selected. A null value gives false.
	 */
	public static boolean hasKenjakuTechnique(@Nullable JujutsucraftModVariables.PlayerVariables variables) {
		return variables != null
				&& ((int) Math.round(variables.PlayerCurseTechnique) == KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID
				|| (int) Math.round(variables.PlayerCurseTechnique2) == KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID);
	}

	public static boolean hasKenjakuTechnique(@Nullable Entity entity) {
		// isKenjakuActive also covers a slot that holds a deck technique other than 81.
		return isKenjakuActive(entity) || hasKenjakuTechnique(JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity));
	}

	/**
	 * Gathers stored deck state and live variables, then passes them to the pure overloads below.
	 */
	public static boolean hasOwnedTechnique(@Nullable Entity entity, int techniqueId) {
		return hasOwnedTechnique(
				JjaPlayerStateApi.hasKenjakuSlot(entity),
				JjaPlayerStateApi.getKenjakuCurrentBody(entity),
				JjaPlayerStateApi.getKenjakuExtraTechniques(entity),
				JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity),
				techniqueId,
				hasKenjakuTechnique(entity));
	}

	static boolean hasOwnedTechnique(
			boolean hasKenjakuSlot,
			@Nullable JjaPlayerStateApi.KenjakuBodyEntry currentBody,
			List<JjaPlayerStateApi.KenjakuExtraTechniqueEntry> extraTechniques,
			@Nullable JujutsucraftModVariables.PlayerVariables variables,
			int techniqueId,
			boolean kenjakuLifecycleActive) {
		// Missing variables become 0 for both slots, which never matches because techniqueId 0
		// returns false first.
		return hasOwnedTechnique(
				hasKenjakuSlot,
				currentBody,
				extraTechniques,
				rawTechnique(variables, false),
				rawTechnique(variables, true),
				techniqueId,
				kenjakuLifecycleActive);
	}

	static boolean hasOwnedTechnique(
			boolean hasKenjakuSlot,
			@Nullable JjaPlayerStateApi.KenjakuBodyEntry currentBody,
			List<JjaPlayerStateApi.KenjakuExtraTechniqueEntry> extraTechniques,
			int primaryTechniqueId,
			int secondaryTechniqueId,
			int techniqueId,
			boolean kenjakuLifecycleActive) {
		// Checks run in this order: 0 is never owned, and either live slot always counts. Only
		// while the lifecycle is active do three more sources count: 81 with a stored slot, the
		// current body's technique and any extra entry. For example, id 2 held only by an extra
		// entry counts only when kenjakuLifecycleActive is true.
		if (techniqueId == 0) {
			return false;
		}
		if (primaryTechniqueId == techniqueId || secondaryTechniqueId == techniqueId) {
			return true;
		}
		if (!kenjakuLifecycleActive) {
			return false;
		}
		if (techniqueId == KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID && hasKenjakuSlot) {
			return true;
		}
		if (currentBody != null && currentBody.curseTechniqueId() == techniqueId) {
			return true;
		}
		for (JjaPlayerStateApi.KenjakuExtraTechniqueEntry entry
				: extraTechniques == null ? List.<JjaPlayerStateApi.KenjakuExtraTechniqueEntry>of() : extraTechniques) {
			if (entry.curseTechniqueId() == techniqueId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With a stored slot, the technique is active only if that slot is selected and holds the
	 * stored active technique id, which defaults to 81. Without a stored slot, it is active when
	 * the selected slot holds 81. For example, slot 1 with SecondTechnique on,
	 * PlayerCurseTechnique2 5.0 and a stored id of 5 gives true.
	 */
	public static boolean isKenjakuActive(@Nullable Entity entity) {
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		if (variables == null) {
			return false;
		}
		if (JjaPlayerStateApi.hasKenjakuSlot(entity)) {
			return activeSlot(variables) == JjaPlayerStateApi.getKenjakuSlot(entity)
					&& activeSlotValue(variables) == JjaPlayerStateApi.getKenjakuActiveTechniqueId(
							entity,
							KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID);
		}
		return activeSlotValue(variables) == KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID;
	}

	public static boolean isKenjakuBaseDeckActive(@Nullable Entity entity) {
		// Missing Kenjaku state counts as the base deck whenever the technique is active.
		return isKenjakuActive(entity)
				&& (!JjaPlayerStateApi.hasKenjakuState(entity) || JjaPlayerStateApi.getKenjakuActiveDeckIndex(entity) == 0);
	}

	/**
	 * True only for deck index 1 with a stored current body.
	 */
	public static boolean hasActiveVirtualBody(@Nullable Entity entity) {
		return isKenjakuActive(entity)
				&& JjaPlayerStateApi.hasKenjakuState(entity)
				&& JjaPlayerStateApi.getKenjakuActiveDeckIndex(entity) == 1
				&& JjaPlayerStateApi.hasKenjakuCurrentBody(entity);
	}

	public static boolean isVirtualTechniqueActive(@Nullable Entity entity) {
		return isKenjakuActive(entity)
				&& JjaPlayerStateApi.isKenjakuVirtualTechniqueActive(entity);
	}

	public static int resolveCurrentDeckTechniqueId(@Nullable Entity entity, int fallback) {
		return JjaPlayerStateApi.hasKenjakuState(entity) && isKenjakuActive(entity)
				? JjaPlayerStateApi.getKenjakuActiveTechniqueId(entity, fallback)
				: fallback;
	}

	/**
	 * Without Kenjaku state it returns silently. Otherwise it forces slot 0 and clears any virtual
	 * technique before writing 81, so no earlier slot 1 binding remains.
	 */
	public static void bindPrimarySlot(Player player, JujutsucraftModVariables.PlayerVariables variables) {
		if (!JjaPlayerStateApi.hasKenjakuState(player)) {
			return;
		}
		JjaPlayerStateApi.setKenjakuSlot(player, 0);
		JjaPlayerStateApi.clearKenjakuVirtualTechnique(player);
		variables.PlayerCurseTechnique = KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID;
		variables.SecondTechnique = false;
		variables.syncPlayerVariables(player);
		JjaPlayerStateApi.sync(player);
	}

	/**
	 * Reapplies the stored deck index without advancing it. It fails under the same conditions as
	 * handleSwitch, apart from the deck-size check.
	 */
	public static boolean applyCurrentDeck(Player player) {
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
		if (!JjaPlayerStateApi.hasKenjakuState(player) || variables == null || !ensureKenjakuSlot(player, variables)) {
			return false;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			KenjakuExtraTechniqueRetentionService.trimToCapacity(serverPlayer);
		}
		applyDeckIndex(player, variables, JjaPlayerStateApi.getKenjakuActiveDeckIndex(player));
		JjaPlayerStateApi.sync(player);
		return true;
	}

	/**
	 * Needs a stored slot. It writes 81 into that slot, selects it and clears the virtual
	 * technique, whatever deck index is stored.
	 */
	public static boolean restoreKenjakuBaseTechnique(Player player) {
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
		if (!JjaPlayerStateApi.hasKenjakuSlot(player) || variables == null) {
			return false;
		}
		JjaPlayerStateApi.clearKenjakuVirtualTechnique(player);
		if (JjaPlayerStateApi.getKenjakuSlot(player) == 1) {
			variables.PlayerCurseTechnique2 = KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID;
			variables.SecondTechnique = true;
		} else {
			variables.PlayerCurseTechnique = KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID;
			variables.SecondTechnique = false;
		}
		variables.syncPlayerVariables(player);
		JjaPlayerStateApi.sync(player);
		return true;
	}

	/**
	 * Holds deck index values, not positions. For example, with no current body and two extras the
	 * deck is [0,2,3], which is why handleSwitch uses indexOf.
	 */
	private static List<Integer> buildDeck(Entity entity) {
		List<Integer> deck = new ArrayList<>();
		deck.add(0);
		if (JjaPlayerStateApi.hasKenjakuCurrentBody(entity)) {
			deck.add(1);
		}
		for (int index = 0; index < JjaPlayerStateApi.getKenjakuExtraTechniques(entity).size(); index++) {
			deck.add(2 + index);
		}
		return deck;
	}

	private static void applyDeckIndex(Player player, JujutsucraftModVariables.PlayerVariables variables, int deckIndex) {
		// The new index is stored before the active technique id is read. That id is looked up
		// with 81 as the fallback.
		JjaPlayerStateApi.setKenjakuActiveDeckIndex(player, deckIndex);
		int activeTechniqueId = JjaPlayerStateApi.getKenjakuActiveTechniqueId(
				player,
				KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID);
		// Slot 1 writes the secondary technique. Any other stored slot value writes the primary.
		if (JjaPlayerStateApi.getKenjakuSlot(player) == 1) {
			variables.PlayerCurseTechnique2 = activeTechniqueId;
			variables.SecondTechnique = true;
		} else {
			variables.PlayerCurseTechnique = activeTechniqueId;
			variables.SecondTechnique = false;
		}
		variables.syncPlayerVariables(player);
	}

	/**
	 * Prefers the selected slot when it holds 81, then the primary slot, then the secondary slot.
	 * For example, with SecondTechnique off, primary 12 and secondary 81, it picks slot 1. If
	 * neither slot holds 81 it returns false and stores nothing.
	 */
	private static boolean ensureKenjakuSlot(Player player, JujutsucraftModVariables.PlayerVariables variables) {
		if (JjaPlayerStateApi.hasKenjakuSlot(player)) {
			return true;
		}
		int primaryTechnique = (int) Math.round(variables.PlayerCurseTechnique);
		int secondaryTechnique = (int) Math.round(variables.PlayerCurseTechnique2);
		int slot = -1;
		if (variables.SecondTechnique && secondaryTechnique == KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID) {
			slot = 1;
		} else if (!variables.SecondTechnique && primaryTechnique == KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID) {
			slot = 0;
		} else if (primaryTechnique == KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID) {
			slot = 0;
		} else if (secondaryTechnique == KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID) {
			slot = 1;
		}
		if (slot == -1) {
			return false;
		}
		JjaPlayerStateApi.setKenjakuSlot(player, slot);
		JjaPlayerStateApi.sync(player);
		return true;
	}

	/**
	 * Mirrors SecondTechnique: 1 means the secondary slot is selected, 0 the primary.
	 */
	private static int activeSlot(JujutsucraftModVariables.PlayerVariables variables) {
		return variables.SecondTechnique ? 1 : 0;
	}

	private static int activeSlotValue(JujutsucraftModVariables.PlayerVariables variables) {
		// Rounds the selected slot's double value, so 81.0 compares equal to 81.
		return variables.SecondTechnique
				? (int) Math.round(variables.PlayerCurseTechnique2)
				: (int) Math.round(variables.PlayerCurseTechnique);
	}

	private static int rawTechnique(@Nullable JujutsucraftModVariables.PlayerVariables variables, boolean secondTechnique) {
		if (variables == null) {
			return 0;
		}
		return (int) Math.round(secondTechnique ? variables.PlayerCurseTechnique2 : variables.PlayerCurseTechnique);
	}
}
