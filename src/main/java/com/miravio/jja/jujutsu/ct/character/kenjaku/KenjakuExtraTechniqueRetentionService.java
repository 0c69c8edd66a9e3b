/*
 * Keeps a per-player list of extra techniques picked up from earlier bodies, stored through
 * KenjakuStateRepository and capped by an effective level. The level is the floored player level
 * or the body's level, whichever is higher. The cap is 0 below level 20, 1 from 20 and 2 from 30.
 * A body swap adds or refreshes the previous body's technique and then rebuilds the list, while
 * toggling a retained flag or opening setup re-trims the stored list. Every path ends in
 * resolveRetainedEntries, which puts entries the player marked retained ahead of newer unmarked
 * ones and then re-sorts the result oldest first.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuPlayerState;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.state.PlayerStates;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps the extra techniques Kenjaku carries over from previous bodies. The current body's technique is not part of this store.
 */
public final class KenjakuExtraTechniqueRetentionService {
	/**
	 * Effective level that opens one extra slot; SECOND_EXTRA_EFFECTIVE_LEVEL opens a second, and
	 * no level gives more than two.
	 */
	private static final int FIRST_EXTRA_EFFECTIVE_LEVEL = 20;
	private static final int SECOND_EXTRA_EFFECTIVE_LEVEL = 30;

	private KenjakuExtraTechniqueRetentionService() {}

	/**
	 * A null player has no slots; otherwise the level comes from JjcPlayerState and the body from
	 * the repository's current body.
	 */
	public static int resolveExtraTechniqueCapacity(@Nullable ServerPlayer player) {
		return player == null ? 0 : resolveExtraTechniqueCapacity(JjcPlayerStates.find(player), KenjakuStateRepository.currentBody(player));
	}

	static int resolveExtraTechniqueCapacity(@Nullable JjcPlayerState variables, @Nullable KenjakuPlayerState.BodyEntry body) {
		// A missing JjcPlayerState counts as level 0, so the body's level alone decides.
		return resolveExtraTechniqueCapacity(variables == null ? 0.0D : variables.PlayerLevel, body);
	}

	static int resolveExtraTechniqueCapacity(double playerLevel, @Nullable KenjakuPlayerState.BodyEntry body) {
		return resolveExtraTechniqueCapacity(resolveEffectiveLevel(playerLevel, body));
	}

	/**
	 * Examples: 19 gives 0, 25 gives 1, and 30 or more gives 2; negative levels give 0.
	 */
	static int resolveExtraTechniqueCapacity(int effectiveLevel) {
		if (effectiveLevel >= SECOND_EXTRA_EFFECTIVE_LEVEL) {
			return 2;
		}
		return effectiveLevel >= FIRST_EXTRA_EFFECTIVE_LEVEL ? 1 : 0;
	}

	/**
	 * Returns true if the stored list changed, and false without touching anything when the player
	 * has no lifecycle state.
	 */
	public static boolean recordBodySwap(ServerPlayer player, @Nullable KenjakuPlayerState.BodyEntry previousBody,
			KenjakuPlayerState.BodyEntry nextBody, int effectiveLevel) {
		if (player == null || !KenjakuStateRepository.hasLifecycleState(player)) {
			return false;
		}
		// The swap's effectiveLevel is compared with the new body's own level, e.g. 18 and 31 give
		// capacity 2.
		int capacity = resolveExtraTechniqueCapacity(Math.max(effectiveLevel, nextBody == null ? 0 : nextBody.playerLevel()));
		boolean changed = false;
		// The previous body's technique is added only if its id is positive, is not Kenjaku's own
		// id and differs from the next body's. Otherwise the list is only trimmed against the new
		// body, which also drops any entry matching the new body's technique.
		if (isRetainableBodyTechnique(previousBody, nextBody)) {
			// Edits a copy; the store is written once, through replaceExtraTechniques.
			List<KenjakuPlayerState.ExtraTechniqueEntry> entries = new ArrayList<>(KenjakuStateRepository.extraTechniques(player));
			// The value of player.m_9236_().m_46467_() at the swap becomes the entry's
			// acquiredOrder, which is what the ranking below sorts by.
			upsertPreviousBodyTechnique(entries, previousBody, player.m_9236_().m_46467_());
			changed |= KenjakuStateRepository.replaceExtraTechniques(player, resolveRetainedEntries(entries, nextBody, capacity));
		} else {
			changed |= trimToCapacity(player, nextBody, capacity);
		}
		return changed;
	}

	/**
	 * Trims against the current body and the player's own level; false for a null player or one
	 * without lifecycle state.
	 */
	public static boolean trimToCapacity(ServerPlayer player) {
		return player == null ? false : KenjakuStateRepository.hasLifecycleState(player)
				&& trimToCapacity(player, KenjakuStateRepository.currentBody(player));
	}

	/**
	 * Only the first entry with this id flips, and an id with no entry returns false without
	 * writing anything.
	 */
	public static boolean toggleRetained(ServerPlayer player, int curseTechniqueId) {
		if (player == null || curseTechniqueId <= 0 || !KenjakuVirtualDeckService.hasKenjakuTechnique(player)) {
			return false;
		}
		if (!KenjakuStateRepository.hasLifecycleState(player)) {
			return false;
		}
		List<KenjakuPlayerState.ExtraTechniqueEntry> entries = new ArrayList<>(KenjakuStateRepository.extraTechniques(player));
		boolean changed = false;
		for (int index = 0; index < entries.size(); index++) {
			KenjakuPlayerState.ExtraTechniqueEntry entry = entries.get(index);
			if (entry.curseTechniqueId() == curseTechniqueId) {
				entries.set(index, entry.withRetained(!entry.retained()));
				changed = true;
				break;
			}
		}
		if (!changed) {
			return false;
		}
		// The store must be written before trimming, because trimToCapacity reads the list back
		// from the repository.
		changed = KenjakuStateRepository.replaceExtraTechniques(player, entries);
		// Non-short-circuit | makes the trim run even when the replace reported no change.
		return changed | trimToCapacity(player);
	}

	/**
	 * Trims first and syncs when that changed anything, so the client holds the same list that is
	 * returned here for the settings screen.
	 */
	public static List<TechniqueSettingKenjakuRetainedEntry> resolveSetupEntries(ServerPlayer player) {
		if (player == null || !KenjakuVirtualDeckService.hasKenjakuTechnique(player)) {
			return List.of();
		}
		if (!KenjakuStateRepository.hasLifecycleState(player)) {
			return List.of();
		}
		if (trimToCapacity(player)) {
			PlayerStates.sync(player);
		}
		return KenjakuStateRepository.extraTechniques(player).stream()
				.map(entry -> new TechniqueSettingKenjakuRetainedEntry(entry.curseTechniqueId(), entry.sourceName(),
						entry.sourceEntityTypeId(), entry.retained()))
				.toList();
	}

	/**
	 * Pure function: drops null and unretainable entries and merges duplicates by id, then fills
	 * capacity with retained entries before unretained ones, newest first in each group. Example
	 * with capacity 1: A(order 10, retained) and B(order 40, not retained) keep only A. With
	 * capacity 2 both are kept, as [A, B].
	 */
	static List<KenjakuPlayerState.ExtraTechniqueEntry> resolveRetainedEntries(List<KenjakuPlayerState.ExtraTechniqueEntry> entries,
			@Nullable KenjakuPlayerState.BodyEntry currentBody, int capacity) {
		// An empty result makes replaceExtraTechniques clear the store.
		if (entries == null || entries.isEmpty() || capacity <= 0) {
			return List.of();
		}
		// Insertion order only breaks ties in acquiredOrder, since the stream sorts and List.sort
		// are stable.
		Map<Integer, KenjakuPlayerState.ExtraTechniqueEntry> deduped = new LinkedHashMap<>();
		for (KenjakuPlayerState.ExtraTechniqueEntry entry : entries) {
			if (entry == null || !isRetainableTechnique(entry.curseTechniqueId(), currentBody)) {
				continue;
			}
			KenjakuPlayerState.ExtraTechniqueEntry previous = deduped.get(entry.curseTechniqueId());
			if (previous == null) {
				deduped.put(entry.curseTechniqueId(), entry);
				continue;
			}
			// On equal orders the later entry in the list supplies the source. Merging (5, order
			// 10, retained) with (5, order 30, unretained) yields (5, second's source, retained,
			// 30).
			KenjakuPlayerState.ExtraTechniqueEntry latest = entry.acquiredOrder() >= previous.acquiredOrder() ? entry : previous;
			deduped.put(entry.curseTechniqueId(), new KenjakuPlayerState.ExtraTechniqueEntry(entry.curseTechniqueId(),
					latest.sourceName(), latest.sourceEntityTypeId(), previous.retained() || entry.retained(),
					Math.max(previous.acquiredOrder(), entry.acquiredOrder())));
		}

		List<KenjakuPlayerState.ExtraTechniqueEntry> retained = deduped.values().stream()
				.filter(KenjakuPlayerState.ExtraTechniqueEntry::retained)
				.sorted(Comparator.comparingLong(KenjakuPlayerState.ExtraTechniqueEntry::acquiredOrder).reversed())
				.toList();
		List<KenjakuPlayerState.ExtraTechniqueEntry> automatic = deduped.values().stream()
				.filter(entry -> !entry.retained())
				.sorted(Comparator.comparingLong(KenjakuPlayerState.ExtraTechniqueEntry::acquiredOrder).reversed())
				.toList();

		List<KenjakuPlayerState.ExtraTechniqueEntry> kept = new ArrayList<>(capacity);
		// Retained entries fill first, so the player's picks beat newer automatic ones; retained
		// entries beyond capacity lose their oldest members.
		appendUntilFull(kept, retained, capacity);
		appendUntilFull(kept, automatic, capacity);
		// The kept entries end up oldest first, whatever the priority used to pick them.
		kept.sort(Comparator.comparingLong(KenjakuPlayerState.ExtraTechniqueEntry::acquiredOrder));
		return List.copyOf(kept);
	}

	private static boolean trimToCapacity(ServerPlayer player, @Nullable KenjakuPlayerState.BodyEntry currentBody) {
		return trimToCapacity(player, currentBody, resolveExtraTechniqueCapacity(JjcPlayerStates.find(player), currentBody));
	}

	/**
	 * Returns whatever replaceExtraTechniques reports, which callers treat as "changed".
	 */
	private static boolean trimToCapacity(ServerPlayer player, @Nullable KenjakuPlayerState.BodyEntry currentBody, int capacity) {
		List<KenjakuPlayerState.ExtraTechniqueEntry> retainedEntries = resolveRetainedEntries(
				KenjakuStateRepository.extraTechniques(player), currentBody, capacity);
		return KenjakuStateRepository.replaceExtraTechniques(player, retainedEntries);
	}

	/**
	 * Only the first entry already holding the previous body's technique id has its source and
	 * order refreshed through withSource. A new entry starts unretained.
	 */
	private static void upsertPreviousBodyTechnique(List<KenjakuPlayerState.ExtraTechniqueEntry> entries,
			KenjakuPlayerState.BodyEntry previousBody, long acquiredOrder) {
		// Uses a component built by Component.m_237113_ from the entity type id when the body's
		// displayName counts as empty.
		Component sourceName = isEmpty(previousBody.displayName()) ? Component.m_237113_(previousBody.entityTypeId()) : previousBody.displayName();
		for (int index = 0; index < entries.size(); index++) {
			KenjakuPlayerState.ExtraTechniqueEntry entry = entries.get(index);
			if (entry.curseTechniqueId() == previousBody.curseTechniqueId()) {
				entries.set(index, entry.withSource(sourceName, previousBody.entityTypeId(), acquiredOrder));
				return;
			}
		}
		entries.add(new KenjakuPlayerState.ExtraTechniqueEntry(previousBody.curseTechniqueId(), sourceName,
				previousBody.entityTypeId(), false, acquiredOrder));
	}

	private static void appendUntilFull(List<KenjakuPlayerState.ExtraTechniqueEntry> target,
			List<KenjakuPlayerState.ExtraTechniqueEntry> source, int capacity) {
		for (KenjakuPlayerState.ExtraTechniqueEntry entry : source) {
			// target may already hold entries from an earlier call, so this counts them against
			// capacity.
			if (target.size() >= capacity) {
				return;
			}
			target.add(entry);
		}
	}

	private static boolean isRetainableBodyTechnique(@Nullable KenjakuPlayerState.BodyEntry previousBody,
			@Nullable KenjakuPlayerState.BodyEntry nextBody) {
		return previousBody != null && isRetainableTechnique(previousBody.curseTechniqueId(), nextBody);
	}

	private static boolean isRetainableTechnique(int curseTechniqueId, @Nullable KenjakuPlayerState.BodyEntry currentBody) {
		// Ids of 0 or less, Kenjaku's own CURSE_TECHNIQUE_ID and the current body's technique can
		// never be extras.
		return curseTechniqueId > 0
				&& curseTechniqueId != KenjakuTechniqueSelectionService.CURSE_TECHNIQUE_ID
				&& (currentBody == null || curseTechniqueId != currentBody.curseTechniqueId());
	}

	/**
	 * Example: raw level 24.9 with body level 31 gives max(24, 31) = 31; negative values clamp to
	 * 0.
	 */
	private static int resolveEffectiveLevel(double rawPlayerLevel, @Nullable KenjakuPlayerState.BodyEntry body) {
		int playerLevel = Math.max(0, (int) Math.floor(rawPlayerLevel));
		int bodyLevel = body == null ? 0 : Math.max(0, body.playerLevel());
		return Math.max(playerLevel, bodyLevel);
	}

	private static boolean isEmpty(Component component) {
		// Counts as empty only when m_7360_() is empty and m_214077_() is a LiteralContents whose
		// f_237368_() is empty, so any other content kind counts as non-empty.
		return component.m_7360_().isEmpty() && component.m_214077_() instanceof LiteralContents literal && literal.f_237368_().isEmpty();
	}
}
