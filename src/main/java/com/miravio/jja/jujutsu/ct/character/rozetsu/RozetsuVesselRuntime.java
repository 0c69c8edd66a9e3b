/*
 * Keeps a player's Rozetsu vessel records in step with the world, and drives the combat of
 * entities that hold a snatched curse technique. refreshWeakness walks the player's active
 * entries. It drops entries whose source or summon is gone and reapplies an effect to a living
 * source while its summon lives. It then prunes stored entries whose source is gone and syncs the
 * player once if anything changed. tick runs per entity: it clears the technique when a non-item
 * vessel's source is missing or dead, and otherwise lets a targeting mob start its next profile
 * skill on every 20th step.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuPlayerState;
import com.miravio.jja.jujutsu.ct.character.rozetsu.state.RozetsuStateRepository;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.summon.SummonControlRelations;
import com.miravio.jja.player.state.PlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

final class RozetsuVesselRuntime {
	private RozetsuVesselRuntime() {}

	static void refreshWeakness(ServerPlayer player) {
		// Work happens only when f_19797_ is a multiple of 10 and the player carries the Rozetsu
		// state component; the 20-long effect applied below outlasts that interval.
		if (player.f_19797_ % 10 != 0 || !RozetsuStateRepository.isAvailable(player)) {
			return;
		}

		boolean changed = false;
		for (RozetsuPlayerState.ActiveEntry entry : RozetsuStateRepository.activeEntries(player)) {
			// Item-origin entries have no source to check, so they stay only while their summon is
			// found, passes m_6084_, is not m_213877_ and still holds a snatched technique.
			if (RozetsuItemVesselService.isItemOrigin(entry.origin())) {
				Entity activeSummon = RozetsuServerEntityLookup.entity(player.f_8924_, entry.summonId());
				if (activeSummon != null
						&& activeSummon.m_6084_()
						&& !activeSummon.m_213877_()
						&& RozetsuSummonControl.hasSnatchedTechnique(activeSummon)) {
					continue;
				}
				changed |= RozetsuStateRepository.removeActive(player, entry.sourceId());
				continue;
			}

			// For source-origin entries, a missing or non-living source drops the entry and strips
			// the technique from the summon if that summon can still be found.
			LivingEntity source = RozetsuServerEntityLookup.livingEntity(player.f_8924_, entry.sourceId());
			if (source == null || !source.m_6084_()) {
				Entity activeSummon = RozetsuServerEntityLookup.entity(player.f_8924_, entry.summonId());
				if (activeSummon != null) {
					RozetsuSummonControl.clearSnatchedTechnique(activeSummon);
				}
				changed |= RozetsuStateRepository.removeActive(player, entry.sourceId());
				continue;
			}

			Entity activeSummon = RozetsuServerEntityLookup.entity(player.f_8924_, entry.summonId());
			// While the summon lives, the source gets f_19613_ at amplifier 0, not ambient and not
			// visible, for 20; a gone summon drops the entry instead.
			if (activeSummon != null && activeSummon.m_6084_() && !activeSummon.m_213877_()) {
				source.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 20, 0, false, false));
			} else {
				changed |= RozetsuStateRepository.removeActive(player, entry.sourceId());
			}
		}

		// Stored entries are checked in a second pass; only source-origin ones are pruned, and
		// removeBySource also clears any active record for that source.
		for (RozetsuPlayerState.Entry entry : RozetsuStateRepository.entries(player)) {
			if (RozetsuItemVesselService.isItemOrigin(entry.origin())) {
				continue;
			}
			LivingEntity source = RozetsuServerEntityLookup.livingEntity(player.f_8924_, entry.sourceId());
			if (source == null || !source.m_6084_()) {
				changed |= RozetsuStateRepository.removeBySource(player, entry.sourceId());
			}
		}

		// One sync covers every change made in both loops.
		if (changed) {
			PlayerStates.sync(player);
		}
	}

	static void tick(Entity entity) {
		// Runs server-side only, and only for entities carrying SNATCHED_CURSE_TECHNIQUE data.
		if (entity == null
				|| entity.m_9236_().m_5776_()
				|| !EntityPersistentData.contains(entity, RozetsuEntityData.SNATCHED_CURSE_TECHNIQUE)
				|| !(entity.m_9236_() instanceof ServerLevel level)) {
			return;
		}

		// A non-item vessel depends on a recorded, living source; a missing UUID or a missing or
		// dead source clears the technique and ends the tick.
		if (!RozetsuItemVesselService.isItemOrigin(entity)) {
			if (!EntityPersistentData.contains(entity, RozetsuEntityData.SNATCHED_SOURCE_UUID)) {
				RozetsuSummonControl.clearSnatchedTechnique(entity);
				return;
			}

			LivingEntity source = RozetsuServerEntityLookup.livingEntity(
					level.m_7654_(),
					EntityPersistentData.get(entity, RozetsuEntityData.SNATCHED_SOURCE_UUID));
			if (source == null || !source.m_6084_()) {
				RozetsuSummonControl.clearSnatchedTechnique(entity);
				return;
			}
		}

		// Nothing starts while a skill is already set (non-zero); otherwise a new one is tried on
		// every 20th value of f_19797_.
		if (JjcTechniqueState.currentSkillId(entity) != 0 || entity.f_19797_ % 20 != 0) {
			return;
		}

		if (!(entity instanceof Mob mob)) {
			return;
		}
		LivingEntity target = mob.m_5448_();
		if (target == null) {
			return;
		}
		// The owner, other summons of the same owner and assigned allies are dropped as targets
		// instead of attacked.
		if (isFriendlyTarget(entity, target)) {
			JjcEntityRelations.clearMobTarget(mob);
			return;
		}

		// A non-positive id means the profile offers no skill to cast now.
		int skillId = RozetsuItemVesselService.nextProfileSkillId(entity);
		if (skillId <= 0) {
			return;
		}
		JjcTechniqueState.setCurrentSkill(entity, skillId);
		// After the skill is set, COOLDOWN_TIME for 80 and CURSED_TECHNIQUE for Integer.MAX_VALUE
		// are applied, both at amplifier 0 and hidden.
		mob.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.COOLDOWN_TIME), 80, 0, false, false));
		mob.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE), Integer.MAX_VALUE, 0, false, false));
	}

	private static boolean isFriendlyTarget(Entity summon, LivingEntity target) {
		// An empty owner UUID skips both owner comparisons and leaves only the assigned-ally
		// check; otherwise a target that is the owner or shares that owner counts as friendly.
		String ownerUuid = JjcEntityRelations.ownerUuid(summon);
		if (!ownerUuid.isEmpty()
				&& (ownerUuid.equals(target.m_20149_()) || ownerUuid.equals(JjcEntityRelations.ownerUuid(target)))) {
			return true;
		}
		return SummonControlRelations.isAssignedAlly(summon, target);
	}

}
