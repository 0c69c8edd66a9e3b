/*
 * Runs the server side of the summon control settings: the toggleable control entries, mode
 * changes, candidate ally players, owned summons and their ally assignments. Control entries come
 * from SummonControlCatalog, and their modes are read from and written to
 * SummonControlStateRepository. A mode change is also pushed onto matching summons already in the
 * world. Ally assignments live only in each summon's persistent data as a UUID string.
 * isOwnedControllableSummon decides which summons may be listed or assigned, and entity searches
 * walk every server level.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.combat.targeting.RegisteredCombatTargets;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityState;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SummonControlSettingsService {
	private SummonControlSettingsService() {
	}

	/**
	 * Returns an empty list when the player is null, has no toggleable skill, has an active
	 * technique id of 0 or less, or has no progression state; otherwise it returns an unmodifiable
	 * copy in catalog order.
	 */
	public static List<SummonControlEntry> resolveEntries(ServerPlayer player) {
		if (player == null || !SummonControlCatalog.hasToggleableSkillForActiveCt(player)) {
			return List.of();
		}
		int activeCtId = JjcPlayerStates.activeTechniqueId(player);
		if (activeCtId <= 0 || !ProgressionStateRepository.isAvailable(player)) {
			return List.of();
		}
		Map<String, SummonControlEntry> entriesByKey = new LinkedHashMap<>();
		List<SummonControlCatalog.ResolvedSummonControlEntry> resolvedEntries =
				SummonControlCatalog.resolveControlEntries(player);

		for (SummonControlCatalog.ResolvedSummonControlEntry resolvedEntry : resolvedEntries) {
			addResolvedEntry(
					entriesByKey,
					player,
					activeCtId,
					resolvedEntry.controlKey(),
					resolvedEntry.selectTechniqueId(),
					resolvedEntry.canonicalName());
		}
		return List.copyOf(entriesByKey.values());
	}

	private static void addResolvedEntry(Map<String, SummonControlEntry> entriesByKey, ServerPlayer player, int activeCtId,
			String controlKey, int selectTechniqueId, String displayName) {
		// Entries without a control key or a display name are left out.
		if (controlKey == null || controlKey.isEmpty() || displayName == null || displayName.isEmpty()) {
			return;
		}
		// putIfAbsent keeps the first catalog entry for a key, and the mode falls back to DEFAULT
		// when the player has no state.
		entriesByKey.putIfAbsent(controlKey,
				new SummonControlEntry(
						controlKey,
						displayName,
						selectTechniqueId,
						SummonControlStateRepository.mode(player, activeCtId, controlKey).id()));
	}

	/**
	 * Checks run in order: the arguments, that ctId is the active technique, that progression
	 * state exists, that the key is one of resolveEntries, and that the stored write succeeds; any
	 * failure returns false before a summon is touched.
	 */
	public static boolean assignMode(ServerPlayer player, int ctId, String controlKey, SummonControlMode mode) {
		if (player == null || ctId <= 0 || controlKey == null || controlKey.isEmpty() || mode == null) {
			return false;
		}
		if (JjcPlayerStates.activeTechniqueId(player) != ctId) {
			return false;
		}
		if (!ProgressionStateRepository.isAvailable(player)
				|| resolveEntries(player).stream().noneMatch(entry -> entry.controlKey().equals(controlKey))) {
			return false;
		}
		if (!SummonControlStateRepository.setMode(player, ctId, controlKey, mode)) {
			return false;
		}
		// Updates summons that already exist; summons spawned later get the stored mode through
		// the pending control in SummonControlRuntime.
		applyModeToOwnedSummons(player, controlKey, mode);
		return true;
	}

	/**
	 * Lists every online player except the owner and the players in the owner's registered combat
	 * targets, each with its UUID string and profile name.
	 */
	public static List<SummonControlAllyPlayerEntry> resolveAllyPlayerEntries(ServerPlayer player) {
		if (player == null || player.f_8924_ == null || !SummonControlCatalog.hasToggleableSkillForActiveCt(player)) {
			return List.of();
		}
		List<SummonControlAllyPlayerEntry> entries = new ArrayList<>();
		for (ServerPlayer candidate : player.f_8924_.m_6846_().m_11314_()) {
			if (!candidate.m_20148_().equals(player.m_20148_())
					&& !RegisteredCombatTargets.contains(player, candidate.m_20148_())) {
				entries.add(new SummonControlAllyPlayerEntry(candidate.m_20149_(), candidate.m_36316_().getName()));
			}
		}
		return List.copyOf(entries);
	}

	/**
	 * Lists every summon that passes isOwnedControllableSummon in every level, with its current
	 * ally assignment.
	 */
	public static List<SummonControlAllyEntry> resolveAllyEntries(ServerPlayer player) {
		if (player == null || player.f_8924_ == null || !SummonControlCatalog.hasToggleableSkillForActiveCt(player)) {
			return List.of();
		}
		List<SummonControlAllyEntry> entries = new ArrayList<>();
		for (ServerLevel level : player.f_8924_.m_129785_()) {
			for (Entity candidate : level.m_8583_()) {
				if (!(candidate instanceof LivingEntity livingEntity)
						|| !isOwnedControllableSummon(player, livingEntity)) {
					continue;
				}
				String assignedPlayerUuid = EntityPersistentData.get(
						livingEntity, SummonEntityData.CONTROL_ALLY_PLAYER_UUID);
				String assignedPlayerName = "";
				UUID assignedUuid = parseUuid(assignedPlayerUuid);
				// An assignment that points at the owner or at one of the owner's combat targets
				// is cleared in the summon's data during listing and reported as an empty UUID.
				if (assignedUuid != null && assignedUuid.equals(player.m_20148_())) {
					EntityPersistentData.clear(
							livingEntity, SummonEntityData.CONTROL_ALLY_PLAYER_UUID);
					assignedPlayerUuid = "";
					assignedUuid = null;
				}
				if (assignedUuid != null && RegisteredCombatTargets.contains(player, assignedUuid)) {
					EntityPersistentData.clear(
							livingEntity, SummonEntityData.CONTROL_ALLY_PLAYER_UUID);
					assignedPlayerUuid = "";
					assignedUuid = null;
				}
				if (assignedUuid != null) {
					// A player who is not online keeps the UUID but shows an empty name.
					ServerPlayer assignedPlayer = player.f_8924_.m_6846_().m_11259_(assignedUuid);
					assignedPlayerName = assignedPlayer == null ? "" : assignedPlayer.m_36316_().getName();
				}
				entries.add(new SummonControlAllyEntry(
						livingEntity.m_20149_(),
						summonDisplayName(livingEntity),
						assignedPlayerUuid,
						assignedPlayerName));
			}
		}
		return List.copyOf(entries);
	}

	/**
	 * Returns true when the assignment is cleared (empty text or the owner's own UUID) or set, and
	 * false for an unusable summon or an unknown or offline ally; a combat-target ally returns
	 * false and also clears any existing assignment.
	 */
	public static boolean assignAllyPlayer(ServerPlayer owner, String summonUuidText, String allyPlayerUuidText) {
		if (owner == null || owner.f_8924_ == null) {
			return false;
		}
		UUID summonUuid = parseUuid(summonUuidText);
		if (summonUuid == null) {
			return false;
		}
		Entity summon = findEntityByUuid(owner, summonUuid);
		if (!(summon instanceof LivingEntity livingSummon) || !isOwnedControllableSummon(owner, livingSummon)) {
			return false;
		}
		if (allyPlayerUuidText == null || allyPlayerUuidText.isEmpty()) {
			EntityPersistentData.clear(summon, SummonEntityData.CONTROL_ALLY_PLAYER_UUID);
			return true;
		}
		UUID allyUuid = parseUuid(allyPlayerUuidText);
		ServerPlayer allyPlayer = allyUuid == null ? null : owner.f_8924_.m_6846_().m_11259_(allyUuid);
		if (allyUuid == null || allyPlayer == null) {
			return false;
		}
		if (allyUuid.equals(owner.m_20148_())) {
			EntityPersistentData.clear(summon, SummonEntityData.CONTROL_ALLY_PLAYER_UUID);
			return true;
		}
		if (RegisteredCombatTargets.contains(owner, allyUuid)) {
			EntityPersistentData.clear(summon, SummonEntityData.CONTROL_ALLY_PLAYER_UUID);
			return false;
		}
		EntityPersistentData.set(summon, SummonEntityData.CONTROL_ALLY_PLAYER_UUID, allyUuid.toString());
		return true;
	}

	/**
	 * Checks the ally and every summon before anything is written, so one bad entry returns false
	 * with no summon changed; unlike assignAllyPlayer, an empty ally or the owner's own UUID
	 * returns false rather than clearing.
	 */
	public static boolean assignAllyPlayersAtomically(
			ServerPlayer owner, List<String> summonUuidTexts,
			String allyPlayerUuidText) {
		if (owner == null
				|| owner.f_8924_ == null
				|| summonUuidTexts == null
				|| summonUuidTexts.isEmpty()) {
			return false;
		}
		UUID allyUuid = parseUuid(allyPlayerUuidText);
		ServerPlayer allyPlayer = allyUuid == null
				? null
				: owner.f_8924_.m_6846_().m_11259_(allyUuid);
		if (allyUuid == null
				|| allyPlayer == null
				|| allyUuid.equals(owner.m_20148_())
				|| RegisteredCombatTargets.contains(owner, allyUuid)) {
			return false;
		}
		List<LivingEntity> summons = new ArrayList<>(summonUuidTexts.size());
		for (String summonUuidText : summonUuidTexts) {
			UUID summonUuid = parseUuid(summonUuidText);
			Entity summon = summonUuid == null
					? null
					: findEntityByUuid(owner, summonUuid);
			if (!(summon instanceof LivingEntity livingSummon)
					|| !isOwnedControllableSummon(owner, livingSummon)) {
				return false;
			}
			summons.add(livingSummon);
		}
		// Writes happen only after the whole list has passed the checks; a duplicate entry is
		// simply written again with the same value.
		for (LivingEntity summon : summons) {
			EntityPersistentData.set(summon,
					SummonEntityData.CONTROL_ALLY_PLAYER_UUID,
					allyUuid.toString());
		}
		return true;
	}

	/**
	 * Matches living entities by the stored owner UUID string and control key only.
	 */
	private static void applyModeToOwnedSummons(ServerPlayer player, String controlKey, SummonControlMode mode) {
		if (player == null || controlKey == null || controlKey.isEmpty() || mode == null) {
			return;
		}
		for (ServerLevel level : player.f_8924_.m_129785_()) {
			for (Entity candidate : level.m_8583_()) {
				if (!(candidate instanceof LivingEntity livingEntity)
						|| !player.m_20149_().equals(JjcEntityRelations.ownerUuid(candidate))) {
					continue;
				}
				if (!controlKey.equals(EntityPersistentData.get(candidate, SummonEntityData.CONTROL_KEY))) {
					continue;
				}
				EntityPersistentData.set(candidate, SummonEntityData.CONTROL_MODE, mode.id());
				// Switching to DEFAULT also clears the summon's owner support target through
				// SummonGuardRuntime.
				if (mode == SummonControlMode.DEFAULT) {
					SummonGuardRuntime.clearOwnerSupportTarget(livingEntity, player);
				}
			}
		}
	}

	/**
	 * Ownership is checked twice: once by the owner UUID string stored on the entity, and once by
	 * the owner that RegisteredCombatTargets resolves, compared by reference.
	 */
	private static boolean isOwnedControllableSummon(ServerPlayer owner, LivingEntity summon) {
		if (owner == null || summon == null || !summon.m_6084_() || summon.m_213877_()) {
			return false;
		}
		if (!owner.m_20149_().equals(JjcEntityRelations.ownerUuid(summon))) {
			return false;
		}
		// Needs a control key or to be a cursed spirit, and must resolve back to this owner.
		return (!EntityPersistentData.get(summon, SummonEntityData.CONTROL_KEY).isEmpty()
				|| JjcEntityState.isCursedSpirit(summon))
				&& RegisteredCombatTargets.resolvePlayerOwnedSummonOwner(summon.m_9236_(), summon) == owner;
	}

	/**
	 * Appends the first 8 characters of the UUID string, so a summon whose UUID starts with
	 * 1a2b3c4d shows as its name followed by " #1a2b3c4d".
	 */
	private static Component summonDisplayName(LivingEntity summon) {
		String shortUuid = summon.m_20149_();
		if (shortUuid.length() > 8) {
			shortUuid = shortUuid.substring(0, 8);
		}
		return summon.m_5446_().m_6881_().m_7220_(Component.m_237113_(" #" + shortUuid));
	}

	@Nullable
	private static Entity findEntityByUuid(ServerPlayer player, UUID uuid) {
		for (ServerLevel level : player.f_8924_.m_129785_()) {
			Entity entity = level.m_8791_(uuid);
			if (entity != null) {
				return entity;
			}
		}
		return null;
	}

	@Nullable
	private static UUID parseUuid(String rawUuid) {
		if (rawUuid == null || rawUuid.isEmpty()) {
			return null;
		}
		try {
			return UUID.fromString(rawUuid);
		} catch (IllegalArgumentException exception) {
			return null;
		}
	}
}
