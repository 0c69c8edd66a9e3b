/*
 * Server-side Forge event handlers that connect body-part health to Minecraft's event flow. Hurt
 * events are passed to BodyHealthMutationService, and the vanilla amount is zeroed when that
 * service reports the damage as applied. Tick events enforce fatal depletion and reapply limb
 * debuffs, while login, respawn, dimension-change and tracking events keep the body state and its
 * client copies current. Players are ticked through onPlayerTick and every other living entity
 * through onLivingTick, so both get the same limb rules. Most handlers run at LOWEST priority, so
 * they act after handlers registered at higher priorities.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.player.state.PlayerStates;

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

public final class BodyHealthEvents {
    /**
     * Lifetime of the single-leg and arm debuffs: reapplied every 20 ticks with a 40-tick
     * duration, each new instance arrives while the old one still has 20 ticks left, so the effect
     * never lapses between refreshes.
     */
    private static final int DEBUFF_DURATION_TICKS = 40;
    /**
     * With interval 2 and duration 5, the both-legs effect is reissued on every even f_19797_
     * while each copy lasts 5 ticks, so it stays continuously active.
     */
    private static final int BOTH_LEGS_MISSING_SLOWNESS_INTERVAL_TICKS = 2;
    private static final int BOTH_LEGS_MISSING_SLOWNESS_DURATION_TICKS = 5;
    private static final int BOTH_LEGS_MISSING_SLOWNESS_AMPLIFIER = 6;

    private BodyHealthEvents() {
    }

    /**
     * Runs at LOWEST, so the amount it reads already includes changes made by handlers at higher
     * priorities; it does nothing when m_9236_().m_5776_() is true.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if (livingEntity == null || livingEntity.m_9236_().m_5776_()) {
            return;
        }

        // The state is ensured before the creative/spectator check, so such players still get a
        // state created even though their damage is left untouched.
        PlayerBodyHealthState state = ensureDamageEventState(livingEntity);
        if (isCreativeOrSpectator(livingEntity) || state == null) {
            return;
        }
        // Non-finite amounts are tested first and always forwarded; negative infinity would
        // otherwise be dropped by the <= 0 test below, while NaN and positive infinity would pass
        // that test anyway.
        if (!Float.isFinite(event.getAmount())) {
            applyLivingHurtEventDamage(event, livingEntity, event.getAmount());
            return;
        }
        // Zero or negative finite damage leaves both the body state and the vanilla amount alone.
        if (event.getAmount() <= 0.0F) {
            return;
        }

        applyLivingHurtEventDamage(event, livingEntity, event.getAmount());
    }

    /**
     * Hands the amount to the body model, then writes back either 0 or the unchanged amount; for
     * example, a 6.0 hit the service reports as applied reaches vanilla as 0.0, so the body model
     * alone accounts for that hit.
     */
    private static void applyLivingHurtEventDamage(LivingHurtEvent event, LivingEntity livingEntity, float bodyDamage) {
        BodyHealthMutationService.DamageApplication application = BodyHealthMutationService.applyLivingHurtEventDamage(livingEntity, event.getSource(), bodyDamage);
        event.setAmount(resolveVanillaDamageAmount(application, event.getAmount()));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per tick, at END, and only for server players whose m_6084_() is true.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !player.m_6084_()) {
            return;
        }

        PlayerBodyHealthState state = BodyHealthModeService.ensureMode(player);
        // Dimensions are refreshed before the null check, so refreshDimensionsIfNeeded can receive
        // a null state here; once fatal depletion is enforced, the debuffs are skipped.
        BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(player, state);
        if (state == null || BodyHealthMutationService.enforceFatalBodyDepletion(player, state)) {
            return;
        }

        applyMissingLegSlowness(player, state);
        applyMissingArmWeakness(player, state);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        // Players are excluded because onPlayerTick already handles them; without this they would
        // get the fatal check and debuffs twice per tick.
        if (livingEntity == null
                || livingEntity instanceof Player
                || livingEntity.m_9236_().m_5776_()
                || !livingEntity.m_6084_()) {
            return;
        }

        // Unlike the player path, this reads the state without ensuring one, so entities without a
        // state are skipped, and dimensions are refreshed only after the fatal check passes.
        PlayerBodyHealthState state = BodyHealthAccess.getState(livingEntity);
        if (state == null || BodyHealthMutationService.enforceFatalBodyDepletion(livingEntity, state)) {
            return;
        }

        BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(livingEntity, state);
        applyMissingLegSlowness(livingEntity, state);
        applyMissingArmWeakness(livingEntity, state);
    }

    private static void applyMissingLegSlowness(LivingEntity livingEntity, PlayerBodyHealthState state) {
        // Both legs broken takes precedence over one broken leg: an amplifier-6 effect is added,
        // then the method returns so the amplifier-0 effect is not added as well.
        if (state.hasBothLegsBroken()) {
            if (livingEntity.f_19797_ % BOTH_LEGS_MISSING_SLOWNESS_INTERVAL_TICKS == 0) {
                // The two booleans mark the instance as ambient and hide its particles.
                livingEntity.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_,
                        BOTH_LEGS_MISSING_SLOWNESS_DURATION_TICKS,
                        BOTH_LEGS_MISSING_SLOWNESS_AMPLIFIER,
                        true,
                        false));
            }
            return;
        }

        // A single broken leg refreshes an amplifier-0 effect for 40 ticks whenever f_19797_ is a
        // multiple of 20.
        if (state.hasBrokenLeg() && livingEntity.f_19797_ % 20 == 0) {
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, DEBUFF_DURATION_TICKS, 0, true, false));
        }
    }

    private static void applyMissingArmWeakness(LivingEntity livingEntity, PlayerBodyHealthState state) {
        if (state.hasBrokenArm() && livingEntity.f_19797_ % 20 == 0) {
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, DEBUFF_DURATION_TICKS, 0, true, false));
        }
    }

    /**
     * Uses default priority, unlike the other handlers here, and leaves size changes entirely to
     * BodyHealthLimbPenaltyService.
     */
    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        BodyHealthLimbPenaltyService.applySize(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            BodyHealthModeService.ensureMode(player);
            BodyHealthSyncService.syncTrackingState(player);
            PlayerStates.sync(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Respawn resets the body state rather than only ensuring it exists.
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

    /**
     * Sends a target's body state to a viewer when the target comes into view and clears it when
     * it leaves, keeping each viewer's client copy in step.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer) {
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
        return entity instanceof Player player && (player.m_7500_() || player.m_5833_());
    }

    /**
     * Package-private so the zeroing rule can be used on its own: a null application, or one not
     * applied, leaves the original amount to vanilla.
     */
    static float resolveVanillaDamageAmount(BodyHealthMutationService.DamageApplication application, float originalAmount) {
        return application != null && application.applied() ? 0.0F : originalAmount;
    }
}
