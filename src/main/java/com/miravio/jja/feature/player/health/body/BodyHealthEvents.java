/*
 * Forge event handlers that drive the body-health system. Hurt events at lowest priority send
 * damage through BodyHealthMutationService and cancel the vanilla hurt when the service reports
 * the damage applied. On each tick, players and other living entities go through fatal-depletion
 * enforcement and a dimension refresh before slowness is reapplied for broken legs and weakness
 * for a broken arm. Login, respawn, dimension-change and tracking events keep the mode ensured and
 * the state synced to viewers.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class BodyHealthEvents {
	/**
	 * The duration is longer than the 20-tick reapply interval, so single-leg slowness and arm
	 * weakness stay on without gaps.
	 */
	private static final int DEBUFF_DURATION_TICKS = 40;
	/**
	 * Reapplying every 2 ticks with a 5-tick duration renews the strong slowness before it can run
	 * out.
	 */
	private static final int BOTH_LEGS_MISSING_SLOWNESS_INTERVAL_TICKS = 2;
	private static final int BOTH_LEGS_MISSING_SLOWNESS_DURATION_TICKS = 5;
	private static final int BOTH_LEGS_MISSING_SLOWNESS_AMPLIFIER = 6;

	private BodyHealthEvents() {
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onLivingHurt(LivingHurtEvent event) {
		LivingEntity livingEntity = event.getEntity();
		if (livingEntity == null || livingEntity.m_9236_().m_5776_()) {
			return;
		}

		// The state is fetched before the creative check, so creative and spectator targets still
		// go through ensureForDamage.
		PlayerBodyHealthState state = ensureDamageEventState(livingEntity);
		if (isCreativeOrSpectator(livingEntity) || state == null) {
			return;
		}
		// Non-finite amounts skip the non-positive check and are always passed on. Without this,
		// negative infinity would be dropped by the check below.
		if (!Float.isFinite(event.getAmount())) {
			applyLivingHurtEventDamage(event, livingEntity, event.getAmount());
			return;
		}
		if (event.getAmount() <= 0.0F) {
			return;
		}

		applyLivingHurtEventDamage(event, livingEntity, event.getAmount());
	}

	private static void applyLivingHurtEventDamage(LivingHurtEvent event,
			LivingEntity livingEntity, float bodyDamage) {
		BodyHealthMutationService.DamageApplication application = BodyHealthMutationService
				.applyLivingHurtEventDamage(livingEntity, event.getSource(), bodyDamage);
		// The event is cancelled only when the mutation service reports the damage applied.
		// Otherwise vanilla handling continues.
		if (shouldCancelVanillaHurt(application)) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END
				|| !(event.player instanceof ServerPlayer player)) {
			return;
		}
		if (!player.m_6084_()) {
			return;
		}

		PlayerBodyHealthState state = BodyHealthModeService.ensureMode(player);
		// For players, dimensions are refreshed even when the state is null and before the fatal
		// check.
		BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(player, state);
		// A true result from enforceFatalBodyDepletion ends the tick before any debuff.
		if (state == null || BodyHealthMutationService.enforceFatalBodyDepletion(player, state)) {
			return;
		}

		applyMissingLegSlowness(player, state);
		applyMissingArmWeakness(player, state);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		LivingEntity livingEntity = event.getEntity();
		// Players are skipped here because onPlayerTick handles them.
		if (livingEntity == null || livingEntity instanceof Player || livingEntity.m_9236_().m_5776_()
				|| !livingEntity.m_6084_()) {
			return;
		}

		// Non-player entities use BodyHealthAccess.getState rather than ensureMode, and a null
		// result skips the whole tick.
		PlayerBodyHealthState state = BodyHealthAccess.getState(livingEntity);
		if (state == null || BodyHealthMutationService.enforceFatalBodyDepletion(livingEntity, state)) {
			return;
		}

		BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(livingEntity, state);
		applyMissingLegSlowness(livingEntity, state);
		applyMissingArmWeakness(livingEntity, state);
	}

	private static void applyMissingLegSlowness(LivingEntity livingEntity,
			PlayerBodyHealthState state) {
		// Both legs broken takes precedence, so the single-leg slowness is never added on top.
		if (state.hasBothLegsBroken()) {
			// Every second tick this reapplies slowness at amplifier 6 for 5 ticks.
			if (livingEntity.f_19797_ % BOTH_LEGS_MISSING_SLOWNESS_INTERVAL_TICKS == 0) {
				livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
						BOTH_LEGS_MISSING_SLOWNESS_DURATION_TICKS,
						BOTH_LEGS_MISSING_SLOWNESS_AMPLIFIER, true, false));
			}
		} else if (state.hasBrokenLeg()
				&& livingEntity.f_19797_ % 20 == 0) {
			// With one broken leg, every 20th tick this applies amplifier-0 slowness for 40 ticks.
			livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, DEBUFF_DURATION_TICKS,
					0, true, false));
		}
	}

	private static void applyMissingArmWeakness(LivingEntity livingEntity,
			PlayerBodyHealthState state) {
		if (state.hasBrokenArm()
				&& livingEntity.f_19797_ % 20 == 0) {
			// Uses the same 20-tick cadence, 40-tick duration and amplifier 0 as single-leg
			// slowness.
			livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, DEBUFF_DURATION_TICKS,
					0, true, false));
		}
	}

	@SubscribeEvent
	public static void onEntitySize(EntityEvent.Size event) {
		BodyHealthLimbPenaltyService.applySize(event);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// The mode is ensured before the two sync calls, so they act on a state set up for
			// this login.
			BodyHealthModeService.ensureMode(player);
			BodyHealthSyncService.syncTrackingState(player);
			JjaPlayerStateApi.sync(player);
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Respawn resets the state instead of only ensuring it.
			BodyHealthModeService.resetForRespawn(player);
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			BodyHealthModeService.ensureMode(player);
			BodyHealthSyncService.syncTrackingState(player);
		}
	}

	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking event) {
		if (event.getEntity() instanceof ServerPlayer viewer) {
			// The viewer is sent the target's state when tracking starts. onStopTracking clears it
			// again.
			BodyHealthSyncService.sendTrackingState(viewer, event.getTarget());
		}
	}

	@SubscribeEvent
	public static void onStopTracking(PlayerEvent.StopTracking event) {
		if (event.getEntity() instanceof ServerPlayer viewer) {
			BodyHealthSyncService.clearTrackingState(viewer, event.getTarget());
		}
	}

	private static PlayerBodyHealthState ensureDamageEventState(LivingEntity entity) {
		return BodyHealthStateService.ensureForDamage(entity);
	}

	private static boolean isCreativeOrSpectator(LivingEntity entity) {
		// Creative and spectator players are left to vanilla damage handling, and non-players
		// never match.
		return entity instanceof Player player && (player.m_7500_() || player.m_5833_());
	}

	static boolean shouldCancelVanillaHurt(
			BodyHealthMutationService.DamageApplication application) {
		// A null application counts as not applied, so the vanilla hurt goes ahead.
		return application != null && application.applied();
	}
}
