/*
 * Applies heals to the per-part body-health state of server-side living entities. A typical heal
 * goes through the same steps. It resolves the entity and its state, then limits the amount with
 * BodySoulRecoveryAccess.capHealAmount. Next it spreads the amount over the parts with
 * BodyHealthStateMutations.healDistributed and records what was really healed. Finally it syncs
 * the vanilla projection and the body/player state, and runs post-heal passives for players. The
 * context decides whether parts at zero may be restored, and a null context falls back to the
 * generic heal. Negative health deltas are sent to BodyHealthDamageService as damage instead.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class BodyHealthHealingService {
    private BodyHealthHealingService() {
    }

    static boolean applyDistributedHeal(LivingEntity entity, double amount) {
        return applyDistributedHeal(entity, amount, BodyHealthHealContext.genericJjcHeal());
    }

    static boolean applyMahoragaDistributedHeal(LivingEntity entity, double amount) {
        return applyDistributedHeal(entity, amount, BodyHealthHealContext.mahoraga());
    }

    static boolean applyDistributedHeal(LivingEntity entity, double amount, BodyHealthHealContext context) {
        // A null context is treated as the shared generic heal, which cannot restore parts at
        // zero.
        BodyHealthHealContext resolvedContext = context == null ? BodyHealthHealContext.genericJjcHeal() : context;
        return applyDistributedHealResolved(entity, amount, resolvedContext);
    }

    static boolean applyJjcHealthDelta(LivingEntity entity, double amount) {
        return applyJjcHealthDelta(entity, amount, BodyHealthHealContext.genericJjcHeal());
    }

    static boolean applyJjcHealthDelta(LivingEntity entity, double amount, BodyHealthHealContext context) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        // A zero delta does nothing, and neither does an entity whose body-health rules are
        // disabled.
        if (livingEntity == null || !BodyHealthRules.isEnabled(livingEntity) || amount == 0.0D) {
            return false;
        }
        if (amount > 0.0D) {
            return applyDistributedHeal(livingEntity, amount, context);
        }
        DamageSource source = livingEntity.m_269291_().m_269425_();
        // The sign is flipped, so a delta of -3.0 becomes 3.0F damage, and the result is whether
        // that damage was applied.
        return BodyHealthDamageService.applyDamage(livingEntity, source, (float) -amount).applied();
    }

    static boolean applyDistributedMaxFractionHeal(LivingEntity entity, double maxHealthFraction) {
        return applyDistributedMaxFractionHeal(entity, maxHealthFraction, BodyHealthHealContext.genericJjcHeal());
    }

    static boolean applyDistributedMaxFractionHeal(LivingEntity entity, double maxHealthFraction, BodyHealthHealContext context) {
        // The fraction is scaled by the effective maximum, so 0.25 of 40 heals 10, and a fraction
        // of zero or less heals nothing.
        return entity != null
                && maxHealthFraction > 0.0D
                && applyDistributedHeal(entity, BodyHealthAccess.getEffectiveMaxHealth(entity) * maxHealthFraction, context);
    }

    static boolean applySetHealthHeal(LivingEntity entity, float targetHealth, BodyHealthHealContext context) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        if (livingEntity == null || state == null) {
            return false;
        }

        BodyHealthHealContext resolvedContext = context == null ? BodyHealthHealContext.genericJjcHeal() : context;
        float healAmount = resolveSetHealthHealAmount(targetHealth, state, resolvedContext);
        // Amounts of 0.0001 or less count as nothing, and the cap is only asked for a real
        // positive amount.
        if (healAmount > 0.0001F) {
            healAmount = (float) BodySoulRecoveryAccess.capHealAmount(livingEntity, healAmount, resolvedContext);
        }
        if (healAmount > 0.0001F) {
            float healed = BodyHealthStateMutations.healDistributed(
                    state,
                    healAmount,
                    resolvedContext.restoresZeroParts()
            );
            if (healed > 0.0001F) {
                BodySoulRecoveryAccess.recordActualHeal(livingEntity, healed, resolvedContext);
                return finishAppliedHeal(livingEntity, state);
            }
        }
        // When nothing was healed, the projection is still synced and the request counts as
        // handled.
        BodyHealthVanillaDataService.syncProjection(livingEntity, state);
        return true;
    }

    static float resolveSetHealthHealAmount(float targetHealth, @Nullable PlayerBodyHealthState state) {
        return resolveSetHealthHealAmount(targetHealth, state, BodyHealthHealContext.genericJjcHeal());
    }

    static float resolveSetHealthHealAmount(float targetHealth,
                                            @Nullable PlayerBodyHealthState state,
                                            BodyHealthHealContext context) {
        if (state == null) {
            // Without a state, the whole target health (floored at zero) is treated as the amount
            // to heal.
            return Math.max(0.0F, targetHealth);
        }
        // Example: a target of 30 with a total of 20 gives a delta of 10, and a target below the
        // total gives 0.
        float targetDelta = Math.max(0.0F, targetHealth - state.getTotalHealth());
        BodyHealthHealContext resolvedContext = context == null ? BodyHealthHealContext.genericJjcHeal() : context;
        // 无正向差值时，可恢复归零部位的治疗按缺失总血量补足
        if (targetDelta > 0.0001F || !resolvedContext.restoresZeroParts() || !hasZeroPart(state)) {
            return targetDelta;
        }
        // Example: with a target of 20, a total of 20, a maximum of 40 and a part at zero, a heal
        // that restores zero parts gets min(20, 20) = 20, and a target of 5 would get 5.
        float missingTotal = Math.max(0.0F, state.getTotalMaxHealth() - state.getTotalHealth());
        return Math.min(Math.max(0.0F, targetHealth), missingTotal);
    }

    static BodyHealthMutationService.PartMutation applyCommandHeal(ServerPlayer player,
                                                                          @Nullable BodyPart part,
                                                                          float amount) {
        // A null player or an amount of zero or less yields PartMutation.NONE without touching any
        // state.
        if (player == null || amount <= 0.0F) {
            return BodyHealthMutationService.PartMutation.NONE;
        }
        PlayerBodyHealthState state = BodyHealthModeService.ensureMode(player);
        if (state == null) {
            return BodyHealthMutationService.PartMutation.NONE;
        }
        // A null part spreads the heal over the body, and any other value heals only that part;
        // the command context may restore parts at zero.
        float applied = part == null
                ? BodyHealthStateMutations.healDistributed(
                        state,
                        amount,
                        BodyHealthHealContext.command().restoresZeroParts()
                )
                : BodyHealthStateMutations.healPart(
                        state,
                        part,
                        amount,
                        BodyHealthHealContext.command().restoresZeroParts()
                );
        // When nothing changed, no sync runs, but the result still reports whether the body is
        // fatally depleted.
        if (applied <= 0.0001F) {
            return new BodyHealthMutationService.PartMutation(
                    false,
                    BodyHealthFatalService.hasFatalBodyDepletion(player, state),
                    state
            );
        }
        // Command heals skip capHealAmount and are only recorded.
        BodySoulRecoveryAccess.recordActualHeal(player, applied, BodyHealthHealContext.command());
        syncHealMutation(player, state, true);
        return new BodyHealthMutationService.PartMutation(
                true,
                BodyHealthFatalService.hasFatalBodyDepletion(player, state),
                state
        );
    }

    static boolean setAllPartsHealth(LivingEntity entity, float health) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        // A health of zero or less is rejected before the state is changed.
        if (livingEntity == null || state == null || health <= 0.0F) {
            return false;
        }
        float healthBefore = state.getTotalHealth();
        if (!BodyHealthStateMutations.setAllPartsHealth(state, health)) {
            return false;
        }
        // Only the rise in total health is recorded, floored at zero, so setting parts lower
        // records a heal of 0.
        BodySoulRecoveryAccess.recordActualHeal(
                livingEntity,
                Math.max(state.getTotalHealth() - healthBefore, 0.0F),
                BodyHealthHealContext.genericJjcHeal()
        );
        return finishAppliedHeal(livingEntity, state);
    }

    static boolean applyPlayerPhysicalAbilityHealthBoostRestore(LivingEntity entity) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        if (livingEntity == null || state == null) {
            return false;
        }
        // The state is re-initialised from the entity's profile and synced, but post-heal passives
        // are not run.
        state.ensureInitialized(BodyHealthProfile.fromEntity(livingEntity));
        syncHealMutation(livingEntity, state, false);
        return true;
    }

    private static boolean applyDistributedHealResolved(LivingEntity entity,
                                                        double amount,
                                                        BodyHealthHealContext context) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        if (livingEntity == null || state == null || amount <= 0.0D) {
            return false;
        }
        // The cap can cut the heal down to nothing, and in that case no state is changed.
        double cappedAmount = BodySoulRecoveryAccess.capHealAmount(livingEntity, amount, context);
        if (cappedAmount <= 0.0001D) {
            return false;
        }
        float healed = BodyHealthStateMutations.healDistributed(
                state,
                (float) cappedAmount,
                context.restoresZeroParts()
        );
        // The parts may take in less than the capped amount, so only the amount actually healed is
        // recorded.
        if (healed <= 0.0001F) {
            return false;
        }
        BodySoulRecoveryAccess.recordActualHeal(livingEntity, healed, context);
        return finishAppliedHeal(livingEntity, state);
    }

    private static boolean finishAppliedHeal(LivingEntity livingEntity, PlayerBodyHealthState state) {
        syncHealMutation(livingEntity, state, true);
        return true;
    }

    private static void syncHealMutation(LivingEntity livingEntity,
                                         PlayerBodyHealthState state,
                                         boolean runPassives) {
        // The projection is synced before the body/player state, and passives run only after both.
        BodyHealthVanillaDataService.syncProjection(livingEntity, state);
        BodyHealthStateService.syncBodyAndPlayerState(livingEntity, state);
        if (runPassives) {
            runPostHealPassives(livingEntity);
        }
    }

    /**
     * Returns true as soon as any part reads as zero.
     */
    private static boolean hasZeroPart(PlayerBodyHealthState state) {
        for (BodyPart part : BodyPart.values()) {
            if (state.isPartZero(part)) {
                return true;
            }
        }
        return false;
    }

    private static void runPostHealPassives(LivingEntity entity) {
        // Only players get the post-heal passive, and other living entities skip it.
        if (entity instanceof Player player) {
            JjcBodyRuntime.applyOgiPassive(player);
        }
    }
}
