/*
 * Keeps the list of extra curse techniques a Kenjaku player carries from earlier bodies, bounded
 * by a capacity of zero to two derived from level. recordBodySwap adds the technique of the body
 * being left, toggleRetained flips an entry's pin, and resolveSetupEntries lists entries for the
 * settings menu. Each writes the stored list back through resolveRetainedEntries, which filters,
 * merges duplicates and cuts the list to capacity. Each writing path first requires Kenjaku
 * lifecycle state on the player.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueSettingKenjakuRetainedEntry;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi.KenjakuBodyEntry;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi.KenjakuExtraTechniqueEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables;
import net.minecraft.server.level.ServerPlayer;

public final class KenjakuExtraTechniqueRetentionService {
	/**
	 * Effective level 20 unlocks one extra slot, and 30 unlocks a second.
	 */
	private static final int FIRST_EXTRA_EFFECTIVE_LEVEL = 20;
	private static final int SECOND_EXTRA_EFFECTIVE_LEVEL = 30;

	private KenjakuExtraTechniqueRetentionService() {
	}

	public static int resolveExtraTechniqueCapacity(@Nullable ServerPlayer player) {
		if (player == null) {
			return 0;
		}
		return resolveExtraTechniqueCapacity(
				JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player),
				JjaPlayerStateApi.getKenjakuCurrentBody(player));
	}

	static int resolveExtraTechniqueCapacity(@Nullable PlayerVariables variables, @Nullable KenjakuBodyEntry body) {
		return resolveExtraTechniqueCapacity(variables == null ? 0.0D : variables.PlayerLevel, body);
	}

	static int resolveExtraTechniqueCapacity(double playerLevel, @Nullable KenjakuBodyEntry body) {
		return resolveExtraTechniqueCapacity(resolveEffectiveLevel(playerLevel, body));
	}

	static int resolveExtraTechniqueCapacity(int effectiveLevel) {
		if (effectiveLevel >= SECOND_EXTRA_EFFECTIVE_LEVEL) {
			return 2;
		}
		return effectiveLevel >= FIRST_EXTRA_EFFECTIVE_LEVEL ? 1 : 0;
	}

	public static boolean recordBodySwap(ServerPlayer player, @Nullable KenjakuBodyEntry previousBody, KenjakuBodyEntry nextBody, int effectiveLevel) {
		if (player == null || !JjaPlayerStateApi.hasKenjakuLifecycleState(player)) {
			return false;
		}

		// Capacity here takes the passed level or the new body's level, whichever is higher,
		// rather than reading player variables.
		int capacity = resolveExtraTechniqueCapacity(Math.max(effectiveLevel, nextBody == null ? 0 : nextBody.playerLevel()));
		boolean changed = false;
		// The left body's technique is recorded only when it is positive, not 81 and differs from
		// the new body's technique; otherwise the list is just re-trimmed for the new body.
		if (isRetainableBodyTechnique(previousBody, nextBody)) {
			List<KenjakuExtraTechniqueEntry> entries = new ArrayList<>(JjaPlayerStateApi.getKenjakuExtraTechniques(player));
			// The entry is stamped with a long read from the player's level as its acquisition
			// order.
			upsertPreviousBodyTechnique(entries, previousBody, player.m_9236_().m_46467_());
			changed |= JjaPlayerStateApi.replaceKenjakuExtraTechniques(player, resolveRetainedEntries(entries, nextBody, capacity));
			return changed;
		}
		return trimToCapacity(player, nextBody, capacity);
	}

	public static boolean trimToCapacity(ServerPlayer player) {
		if (player == null) {
			return false;
		}
		return JjaPlayerStateApi.hasKenjakuLifecycleState(player) && trimToCapacity(player, JjaPlayerStateApi.getKenjakuCurrentBody(player));
	}

	public static boolean toggleRetained(ServerPlayer player, int curseTechniqueId) {
		if (player == null || curseTechniqueId <= 0 || !KenjakuVirtualDeckService.hasKenjakuTechnique(player)) {
			return false;
		}
		if (!JjaPlayerStateApi.hasKenjakuLifecycleState(player)) {
			return false;
		}
		List<KenjakuExtraTechniqueEntry> entries = new ArrayList<>(JjaPlayerStateApi.getKenjakuExtraTechniques(player));
		boolean changed = false;
		// Only the first entry with this id is flipped; any duplicates are merged by the later
		// trim, which keeps an entry pinned if either copy was.
		for (int index = 0; index < entries.size(); index++) {
			KenjakuExtraTechniqueEntry entry = entries.get(index);
			if (entry.curseTechniqueId() == curseTechniqueId) {
				entries.set(index, entry.withRetained(!entry.retained()));
				changed = true;
				break;
			}
		}
		if (!changed) {
			return false;
		}
		changed = JjaPlayerStateApi.replaceKenjakuExtraTechniques(player, entries);
		// The replace and trim results are combined, so true means either write changed something.
		changed |= trimToCapacity(player);
		return changed;
	}

	public static List<TechniqueSettingKenjakuRetainedEntry> resolveSetupEntries(ServerPlayer player) {
		if (player == null || !KenjakuVirtualDeckService.hasKenjakuTechnique(player)) {
			return List.of();
		}
		if (!JjaPlayerStateApi.hasKenjakuLifecycleState(player)) {
			return List.of();
		}
		// Trimming before listing keeps the menu within current capacity, and client state is
		// synced only when that trim changed something.
		if (trimToCapacity(player)) {
			JjaPlayerStateApi.sync(player);
		}
		return JjaPlayerStateApi.getKenjakuExtraTechniques(player).stream()
				.map(entry -> new TechniqueSettingKenjakuRetainedEntry(
						entry.curseTechniqueId(),
						entry.sourceName(),
						entry.sourceEntityTypeId(),
						entry.retained()))
				.toList();
	}

	static List<KenjakuExtraTechniqueEntry> resolveRetainedEntries(List<KenjakuExtraTechniqueEntry> entries, @Nullable KenjakuBodyEntry currentBody, int capacity) {
		if (entries == null || entries.isEmpty() || capacity <= 0) {
			return List.of();
		}

		// Entries are keyed by technique id in first-seen order. A duplicate takes the source of
		// the copy with the higher acquiredOrder (the later copy on ties), stays pinned if either
		// copy was, and keeps the larger order.
		Map<Integer, KenjakuExtraTechniqueEntry> deduped = new LinkedHashMap<>();
		for (KenjakuExtraTechniqueEntry entry : entries) {
			if (entry == null || !isRetainableTechnique(entry.curseTechniqueId(), currentBody)) {
				continue;
			}
			KenjakuExtraTechniqueEntry previous = deduped.get(entry.curseTechniqueId());
			if (previous == null) {
				deduped.put(entry.curseTechniqueId(), entry);
				continue;
			}
			KenjakuExtraTechniqueEntry latest = entry.acquiredOrder() >= previous.acquiredOrder() ? entry : previous;
			deduped.put(entry.curseTechniqueId(), new KenjakuExtraTechniqueEntry(
					entry.curseTechniqueId(),
					latest.sourceName(),
					latest.sourceEntityTypeId(),
					previous.retained() || entry.retained(),
					Math.max(previous.acquiredOrder(), entry.acquiredOrder())));
		}

		List<KenjakuExtraTechniqueEntry> retained = deduped.values().stream()
				.filter(KenjakuExtraTechniqueEntry::retained)
				.sorted(Comparator.comparingLong(KenjakuExtraTechniqueEntry::acquiredOrder).reversed())
				.toList();
		List<KenjakuExtraTechniqueEntry> automatic = deduped.values().stream()
				.filter(entry -> !entry.retained())
				.sorted(Comparator.comparingLong(KenjakuExtraTechniqueEntry::acquiredOrder).reversed())
				.toList();

		// Pinned entries fill slots first, newest first, then unpinned ones newest first, and the
		// kept list is re-sorted oldest first. Example: capacity 2 with pinned A at order 5 and
		// unpinned B at 9 and C at 7 keeps A and B and returns [A, B].
		List<KenjakuExtraTechniqueEntry> kept = new ArrayList<>(capacity);
		appendUntilFull(kept, retained, capacity);
		appendUntilFull(kept, automatic, capacity);
		kept.sort(Comparator.comparingLong(KenjakuExtraTechniqueEntry::acquiredOrder));
		return List.copyOf(kept);
	}

	private static boolean trimToCapacity(ServerPlayer player, @Nullable KenjakuBodyEntry currentBody) {
		return trimToCapacity(player, currentBody, resolveExtraTechniqueCapacity(JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player), currentBody));
	}

	private static boolean trimToCapacity(ServerPlayer player, @Nullable KenjakuBodyEntry currentBody, int capacity) {
		List<KenjakuExtraTechniqueEntry> retainedEntries = resolveRetainedEntries(JjaPlayerStateApi.getKenjakuExtraTechniques(player), currentBody, capacity);
		return JjaPlayerStateApi.replaceKenjakuExtraTechniques(player, retainedEntries);
	}

	private static void upsertPreviousBodyTechnique(List<KenjakuExtraTechniqueEntry> entries, KenjakuBodyEntry previousBody, long acquiredOrder) {
		// An empty display name falls back to the entity type id as the source label.
		String sourceName = previousBody.displayName().isEmpty() ? previousBody.entityTypeId() : previousBody.displayName();
		for (int index = 0; index < entries.size(); index++) {
			KenjakuExtraTechniqueEntry entry = entries.get(index);
			// An existing entry for the same technique gets the new source and order instead of a
			// second entry being added; a new entry starts unpinned.
			if (entry.curseTechniqueId() == previousBody.curseTechniqueId()) {
				entries.set(index, entry.withSource(sourceName, previousBody.entityTypeId(), acquiredOrder));
				return;
			}
		}
		entries.add(new KenjakuExtraTechniqueEntry(
				previousBody.curseTechniqueId(),
				sourceName,
				previousBody.entityTypeId(),
				false,
				acquiredOrder));
	}

	private static void appendUntilFull(List<KenjakuExtraTechniqueEntry> target, List<KenjakuExtraTechniqueEntry> source, int capacity) {
		for (KenjakuExtraTechniqueEntry entry : source) {
			if (target.size() >= capacity) {
				return;
			}
			target.add(entry);
		}
	}

	private static boolean isRetainableBodyTechnique(@Nullable KenjakuBodyEntry previousBody, @Nullable KenjakuBodyEntry nextBody) {
		return previousBody != null && isRetainableTechnique(previousBody.curseTechniqueId(), nextBody);
	}

	private static boolean isRetainableTechnique(int curseTechniqueId, @Nullable KenjakuBodyEntry currentBody) {
		// 81 is Kenjaku's own technique, which is never retained as an extra
		return curseTechniqueId > 0
				&& curseTechniqueId != 81
				&& (currentBody == null || curseTechniqueId != currentBody.curseTechniqueId());
	}

	/**
	 * Negative levels clamp to 0 and the player level is floored. Example: player level 24.7 and
	 * body level 31 give 31, so capacity 2; with no body the result is 24, so capacity 1.
	 */
	private static int resolveEffectiveLevel(double rawPlayerLevel, @Nullable KenjakuBodyEntry body) {
		int playerLevel = Math.max(0, (int) Math.floor(rawPlayerLevel));
		int bodyLevel = body == null ? 0 : Math.max(0, body.playerLevel());
		return Math.max(playerLevel, bodyLevel);
	}
}
