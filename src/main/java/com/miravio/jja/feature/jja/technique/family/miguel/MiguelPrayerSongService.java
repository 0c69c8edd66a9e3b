/*
 * Runs Miguel's prayer song as a toggled passive. Starting the prayer song skill flips a
 * persistent-data flag. While the flag is set, the per-tick passive keeps a short prayer song
 * effect topped up on the server. The effect's presence, not the flag, drives the per-tick curse
 * energy drain in onActiveTick. The resolve methods give the prayer song selection zero base cost
 * and passive status. Disabling clears the flag and strips the effect, and so does a character
 * change.
 */
package com.miravio.jja.feature.jja.technique.family.miguel;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;
import com.miravio.jja.feature.jja.technique.shared.cost.PrayerSongMaintenanceCostRules;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ActiveTickConditionProcedure;
import net.mcreator.jujutsucraft.procedures.LogicStartPassiveProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class MiguelPrayerSongService {
	/**
	 * Translation key shown in the toggle chat message, followed by ": true" or ": false".
	 */
	private static final String PRAYER_SONG_NAME_KEY = "effect.jujutsucraft.prayer_song";
	/**
	 * Persistent-data boolean that keeps the toggle across ticks. A missing key reads as false, so
	 * an entity starts disabled.
	 */
	private static final String KEY_PRAYER_SONG_ENABLED = "jjaPrayerSongEnabled";

	private static final int EFFECT_DURATION_TICKS = 18;
	private static final int EFFECT_REFRESH_THRESHOLD_TICKS = 15;

	private static final double PRAYER_SONG_DRAIN_WEIGHT = 1.0d;

	private MiguelPrayerSongService() {
	}

	public static double resolveBaseCost(int curseTechniqueId, int selectTechniqueId, double originalCost) {
		if (isPrayerSongSelection(curseTechniqueId, selectTechniqueId))
			return MiguelTechniqueSelectionService.PRAYER_SONG_BASE_COST;

		return originalCost;
	}

	public static boolean resolvePassive(int curseTechniqueId, int selectTechniqueId, boolean originalPassive) {
		if (isPrayerSongSelection(curseTechniqueId, selectTechniqueId))
			return true;

		return originalPassive;
	}

	/**
	 * Unlike resolveBaseCost, this works from the entity itself. It also zeroes the cost while the
	 * start skill is in use.
	 */
	public static double resolveRuntimeTechniqueCost(Entity entity, double displayedCost) {
		if (isPrayerSongSelectedOrStarting(entity))
			return MiguelTechniqueSelectionService.PRAYER_SONG_BASE_COST;

		return displayedCost;
	}

	/**
	 * Handles only the prayer song start skill: it toggles the song, zeroes the current skill
	 * value and returns true. For any other skill it changes nothing and returns false.
	 */
	public static boolean tryHandlePrayerSong(Entity entity) {
		if (!isPrayerSongStartSkill(entity))
			return false;

		togglePrayerSong(entity);
		JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(entity, 0.0d);
		return true;
	}

	public static void tickPassivePrayerSong(Entity entity) {
		if (!isPrayerSongEnabled(entity))
			return;

		// A dead or non-living entity has the flag itself cleared, so the song stays off until
		// toggled again.
		if (!(entity instanceof LivingEntity livingEntity) || !livingEntity.m_6084_()) {
			disablePrayerSong(entity);
			return;
		}

		// If only the refresh conditions fail, the effect is removed but the flag stays. The song
		// then resumes once the conditions pass again.
		if (!canRefreshPrayerSong(entity, livingEntity)) {
			removePrayerSongEffect(livingEntity);
			return;
		}

		refreshPrayerSongEffectIfNeeded(livingEntity);
	}

	public static void onActiveTick(Entity entity) {
		if (!isPrayerSongActiveOnServer(entity))
			return;

		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		// The drain comes from PrayerSongMaintenanceCostRules at weight 1.0. It is queued through
		// JjaCurseEnergyApi rather than spent directly.
		JjaCurseEnergyApi.queueRawSpend(variables, PrayerSongMaintenanceCostRules.resolveWeightedDrain(PRAYER_SONG_DRAIN_WEIGHT));
	}

	public static boolean shouldKeepSelectionVisible(int curseTechniqueId, int selectTechniqueId) {
		return isPrayerSongSelection(curseTechniqueId, selectTechniqueId);
	}

	public static void clearForCharacterChange(Entity entity) {
		disablePrayerSong(entity);
	}

	private static void togglePrayerSong(Entity entity) {
		if (isPrayerSongEnabled(entity)) {
			disablePrayerSong(entity);
			sendPrayerSongStatusMessage(entity, false);
			return;
		}

		entity.getPersistentData().m_128379_(KEY_PRAYER_SONG_ENABLED, true);
		sendPrayerSongStatusMessage(entity, true);

		// Applies the effect at once on enable rather than waiting for the next passive tick.
		if (entity instanceof LivingEntity livingEntity && livingEntity.m_6084_() && canRefreshPrayerSong(entity, livingEntity))
			applyPrayerSongEffect(livingEntity);
	}

	private static void disablePrayerSong(Entity entity) {
		if (entity == null)
			return;

		entity.getPersistentData().m_128379_(KEY_PRAYER_SONG_ENABLED, false);

		if (entity instanceof LivingEntity livingEntity)
			removePrayerSongEffect(livingEntity);
	}

	/**
	 * Server side only. Both jujutsucraft procedures must pass, and they run in this order,
	 * stopping at the first failure.
	 */
	private static boolean canRefreshPrayerSong(Entity entity, LivingEntity livingEntity) {
		return !livingEntity.m_9236_().m_5776_()
				&& ActiveTickConditionProcedure.execute(entity)
				&& LogicStartPassiveProcedure.execute(entity);
	}

	private static void refreshPrayerSongEffectIfNeeded(LivingEntity livingEntity) {
		MobEffectInstance current = livingEntity.m_21124_((MobEffect) JujutsucraftModMobEffects.PRAYER_SONG.get());
		int remainingDuration = current == null ? 0 : current.m_19557_();

		// A missing effect counts as 0 remaining and is applied. For example, with the passive
		// running every tick, an 18-tick effect falls below 15 at 14 and is reset to 18, about
		// every 4 ticks. So it never lapses while the conditions hold.
		if (remainingDuration < EFFECT_REFRESH_THRESHOLD_TICKS)
			applyPrayerSongEffect(livingEntity);
	}

	private static void applyPrayerSongEffect(LivingEntity livingEntity) {
		if (livingEntity.m_9236_().m_5776_())
			return;

		// The three false flags make the effect non-ambient and hide its particles and icon.
		livingEntity.m_7292_(new MobEffectInstance(
				(MobEffect) JujutsucraftModMobEffects.PRAYER_SONG.get(),
				EFFECT_DURATION_TICKS,
				resolvePrayerSongAmplifier(livingEntity),
				false,
				false,
				false
		));
	}

	private static void removePrayerSongEffect(LivingEntity livingEntity) {
		livingEntity.m_21195_((MobEffect) JujutsucraftModMobEffects.PRAYER_SONG.get());
	}

	private static int resolvePrayerSongAmplifier(LivingEntity livingEntity) {
		// The prayer song's amplifier copies the amplifier of this vanilla effect, or 0 if the
		// entity lacks it.
		return effectAmplifier(livingEntity, MobEffects.f_19600_);
	}

	/**
	 * Matches either while the start skill is in use or when Miguel's technique has the prayer
	 * song slot selected. Without player variables, only the first case can match.
	 */
	private static boolean isPrayerSongSelectedOrStarting(Entity entity) {
		if (isPrayerSongStartSkill(entity))
			return true;

		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		if (variables == null)
			return false;

		return JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(entity) == MiguelTechniqueSelectionService.CURSE_TECHNIQUE_ID
				&& (int) Math.round(variables.PlayerSelectCurseTechnique) == MiguelTechniqueSelectionService.PRAYER_SONG_SELECT;
	}

	private static boolean isPrayerSongStartSkill(Entity entity) {
		return JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) == MiguelTechniqueSelectionService.PRAYER_SONG_SKILL;
	}

	private static boolean isPrayerSongEnabled(Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_(KEY_PRAYER_SONG_ENABLED);
	}

	private static boolean isPrayerSongActiveOnServer(Entity entity) {
		return entity instanceof LivingEntity livingEntity
				&& livingEntity.m_6084_()
				&& !livingEntity.m_9236_().m_5776_()
				&& livingEntity.m_21023_((MobEffect) JujutsucraftModMobEffects.PRAYER_SONG.get());
	}

	private static void sendPrayerSongStatusMessage(Entity entity, boolean enabled) {
		// Only server-side players get the message. The false argument sends it to chat rather
		// than the action bar.
		if (!(entity instanceof Player player) || player.m_9236_().m_5776_())
			return;

		player.m_5661_(
				Component.m_237115_(PRAYER_SONG_NAME_KEY)
						.m_7220_(Component.m_237113_(": "))
						.m_7220_(Component.m_237113_(Boolean.toString(enabled))),
				false
		);
	}

	private static int effectAmplifier(LivingEntity livingEntity, MobEffect effect) {
		MobEffectInstance instance = livingEntity.m_21124_(effect);
		return instance == null ? 0 : instance.m_19564_();
	}

	private static boolean isPrayerSongSelection(int curseTechniqueId, int selectTechniqueId) {
		// Compares raw ids passed in by callers, so no entity is needed.
		return curseTechniqueId == MiguelTechniqueSelectionService.CURSE_TECHNIQUE_ID
				&& selectTechniqueId == MiguelTechniqueSelectionService.PRAYER_SONG_SELECT;
	}
}
