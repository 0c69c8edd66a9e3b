/*
 * Routes heals into a living entity's per-part body health state and then pushes the result back
 * out. The amount-based entry points each pick a BodyHealthHealContext and hand off to
 * applyDistributedHealResolved. That method resolves the server-side entity and its state, caps
 * the amount through JjaSoulApi, spreads it across parts, records the amount actually healed, and
 * syncs. Set-health, command and set-all-parts heals use their own paths but finish through the
 * same sync steps. Negative JJC health deltas are sent to BodyHealthDamageService as damage
 * instead.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.feature.jja.soul.JjaSoulApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.procedures.OgiZeninPassiveSkillProcedure;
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

    static boolean applyRctDistributedHeal(LivingEntity entity, double amount) {
        return applyDistributedHeal(entity, amount, BodyHealthHealContext.selfRct(false));
    }

    static boolean applyNaturalDistributedHeal(LivingEntity entity, double amount) {
        return applyDistributedHeal(entity, amount, BodyHealthHealContext.naturalHunger());
    }

    static boolean applyRegenerationDistributedHeal(LivingEntity entity, double amount) {
        return applyDistributedHeal(entity, amount, BodyHealthHealContext.regeneration());
    }

    static boolean applyMahoragaDistributedHeal(LivingEntity entity, double amount) {
        return applyDistributedHeal(entity, amount, BodyHealthHealContext.mahoraga());
    }

    /**
     * A null context falls back to the generic JJC heal, so callers may pass null; the
     * single-context wrappers above differ only in which context they supply.
     */
    static boolean applyDistributedHeal(LivingEntity entity, double amount, BodyHealthHealContext context) {
        BodyHealthHealContext resolvedContext = context == null ? BodyHealthHealContext.genericJjcHeal() : context;
        return applyDistributedHealResolved(entity, amount, resolvedContext);
    }

    static boolean applyJjcHealthDelta(LivingEntity entity, double amount) {
        return applyJjcHealthDelta(entity, amount, BodyHealthHealContext.genericJjcHeal());
    }

    /**
     * The sign picks the path. A positive amount heals through the distributed path, and a
     * negative one becomes damage of the opposite sign. Zero, a missing server entity or disabled
     * body health return false without touching state. For example -3.5 is applied as 3.5 damage
     * from the source obtained through m_269291_ and m_269425_, and the result is whether that
     * damage reports as applied.
     */
    static boolean applyJjcHealthDelta(LivingEntity entity, double amount, BodyHealthHealContext context) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        if (livingEntity == null || !BodyHealthRules.isEnabled(livingEntity) || amount == 0.0D) {
            return false;
        }
        if (amount > 0.0D) {
            return applyDistributedHeal(livingEntity, amount, context);
        }
        DamageSource source = livingEntity.m_269291_().m_269425_();
        BodyHealthMutationService.DamageApplication application =
            BodyHealthDamageService.applyDamage(livingEntity, source, (float) -amount);
        return application.applied();
    }

    static boolean applyDistributedMaxFractionHeal(LivingEntity entity, double maxHealthFraction) {
        return applyDistributedMaxFractionHeal(entity, maxHealthFraction, BodyHealthHealContext.genericJjcHeal());
    }

    /**
     * Heals a share of the effective max health: with a max of 40 and a fraction of 0.25 the heal
     * is 10. A null entity or a fraction of zero or below returns false before the max is read.
     */
    static boolean applyDistributedMaxFractionHeal(LivingEntity entity, double maxHealthFraction, BodyHealthHealContext context) {
        return entity != null
            && maxHealthFraction > 0.0D
            && applyDistributedHeal(entity, BodyHealthAccess.getEffectiveMaxHealth(entity) * maxHealthFraction, context);
    }

    /**
     * Heals toward targetHealth rather than by a fixed amount. The amount comes from
     * resolveSetHealthHealAmount, is then capped by JjaSoulApi, then spread over parts, and
     * amounts of 0.0001 or less count as no heal. When nothing is healed, the vanilla projection
     * is still resynced and true is returned, but body/player sync and passives are skipped.
     */
    static boolean applySetHealthHeal(LivingEntity entity, float targetHealth, BodyHealthHealContext context) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        if (livingEntity == null || state == null) {
            return false;
        }

        BodyHealthHealContext resolvedContext = context == null ? BodyHealthHealContext.genericJjcHeal() : context;
        float healAmount = resolveSetHealthHealAmount(targetHealth, state, resolvedContext);
        if (healAmount > 0.0001F) {
            healAmount = (float) JjaSoulApi.capHealAmount(livingEntity, healAmount, resolvedContext);
        }
        if (healAmount > 0.0001F) {
            float healed = state.healDistributed(healAmount, resolvedContext.restoresZeroParts());
            if (healed > 0.0001F) {
                JjaSoulApi.recordActualHeal(livingEntity, healed, resolvedContext);
                return finishAppliedHeal(livingEntity, state);
            }
        }

        BodyHealthVanillaDataService.syncProjection(livingEntity, state);
        return true;
    }

    static float resolveSetHealthHealAmount(float targetHealth, @Nullable PlayerBodyHealthState state) {
        return resolveSetHealthHealAmount(targetHealth, state, BodyHealthHealContext.genericJjcHeal());
    }

    /**
     * With no state, the target itself, floored at zero, is the heal. Otherwise the heal is the
     * gap from the current total up to the target: a target of 25 with a total of 18 gives 7.
     */
    static float resolveSetHealthHealAmount(
        float targetHealth,
        @Nullable PlayerBodyHealthState state,
        BodyHealthHealContext context
    ) {
        if (state == null) {
            return Math.max(0.0F, targetHealth);
        }

        float targetDelta = Math.max(0.0F, targetHealth - state.getTotalHealth());
        BodyHealthHealContext resolvedContext = context == null ? BodyHealthHealContext.genericJjcHeal() : context;
        // A depleted part may still need healing even when the total already reaches the target.
        if (!(targetDelta > 0.0001F) && resolvedContext.restoresZeroParts() && hasZeroPart(state)) {
            // Example: target 15, total 18, total max 30 and a zero part. The gap is 0 and the
            // missing total is 12, so min(15, 12) = 12 is returned; the result never exceeds
            // either the target or what the body is missing.
            float missingTotal = Math.max(0.0F, state.getTotalMaxHealth() - state.getTotalHealth());
            return Math.min(Math.max(0.0F, targetHealth), missingTotal);
        }
        return targetDelta;
    }

    /**
     * A null part spreads the amount over the body, while a given part heals only that part; both
     * follow the command context's zero-part rule. The amount is not passed through
     * JjaSoulApi.capHealAmount here. A null player, a non-positive amount or a null result from
     * ensureMode gives PartMutation.NONE. A heal that changed nothing still returns a mutation
     * with changed false and the current fatal-depletion flag.
     */
    static BodyHealthMutationService.PartMutation applyCommandHeal(
        ServerPlayer player,
        @Nullable BodyPart part,
        float amount
    ) {
        if (player == null || amount <= 0.0F) {
            return BodyHealthMutationService.PartMutation.NONE;
        }
        PlayerBodyHealthState state = BodyHealthModeService.ensureMode(player);
        if (state == null) {
            return BodyHealthMutationService.PartMutation.NONE;
        }
        float applied = part == null
            ? state.healDistributed(amount, BodyHealthHealContext.command().restoresZeroParts())
            : state.healPart(part, amount, BodyHealthHealContext.command().restoresZeroParts());
        if (applied <= 0.0001F) {
            return new BodyHealthMutationService.PartMutation(
                false,
                BodyHealthFatalService.hasFatalBodyDepletion(player, state),
                state
            );
        }
        JjaSoulApi.recordActualHeal(player, applied, BodyHealthHealContext.command());
        syncHealMutation(player, state, true);
        return new BodyHealthMutationService.PartMutation(
            true,
            BodyHealthFatalService.hasFatalBodyDepletion(player, state),
            state
        );
    }

    /**
     * Sets every part through the state and refuses zero or below. The recorded heal is only the
     * rise in total: going from 12 to 30 records 18, and a lowering records 0. When the state
     * reports no change, nothing is synced.
     */
    static boolean setAllPartsHealth(LivingEntity entity, float health) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        if (livingEntity == null || state == null || health <= 0.0F) {
            return false;
        }

        float healthBefore = state.getTotalHealth();
        if (!state.setAllPartsHealth(health)) {
            return false;
        }

        JjaSoulApi.recordActualHeal(livingEntity, Math.max(state.getTotalHealth() - healthBefore, 0.0F), BodyHealthHealContext.genericJjcHeal());
        return finishAppliedHeal(livingEntity, state);
    }

    /**
     * Re-runs state initialization with a profile taken from the entity, then syncs without
     * post-heal passives. It returns true whenever entity and state exist, whether or not anything
     * changed.
     */
    static boolean applyPlayerPhysicalAbilityHealthBoostRestore(LivingEntity entity) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        if (livingEntity == null || state == null) {
            return false;
        }

        state.ensureInitialized(BodyHealthProfile.fromEntity(livingEntity));
        syncHealMutation(livingEntity, state, false);
        return true;
    }

    /**
     * Each stage can stop the chain with false and no sync: a missing entity or state, a
     * non-positive amount, a capped amount of 0.0001 or less, or a distributed heal of 0.0001 or
     * less. The recorded heal is the value healDistributed returned, not the capped request.
     */
    private static boolean applyDistributedHealResolved(
        LivingEntity entity,
        double amount,
        BodyHealthHealContext context
    ) {
        LivingEntity livingEntity = BodyHealthStateService.resolveServerLivingEntity(entity);
        PlayerBodyHealthState state = BodyHealthStateService.ensureServerBodyHealthState(livingEntity);
        if (livingEntity == null || state == null || amount <= 0.0D) {
            return false;
        }

        double cappedAmount = JjaSoulApi.capHealAmount(livingEntity, amount, context);
        if (cappedAmount <= 0.0001D) {
            return false;
        }

        float healed = state.healDistributed((float) cappedAmount, context.restoresZeroParts());
        if (healed <= 0.0001F) {
            return false;
        }

        JjaSoulApi.recordActualHeal(livingEntity, healed, context);
        return finishAppliedHeal(livingEntity, state);
    }

    private static boolean finishAppliedHeal(LivingEntity livingEntity, PlayerBodyHealthState state) {
        syncHealMutation(livingEntity, state, true);
        return true;
    }

    /**
     * The vanilla projection is written before body and player state are synced, and passives run
     * last, after both syncs.
     */
    private static void syncHealMutation(LivingEntity livingEntity, PlayerBodyHealthState state, boolean runPassives) {
        BodyHealthVanillaDataService.syncProjection(livingEntity, state);
        BodyHealthStateService.syncBodyAndPlayerState(livingEntity, state);
        if (runPassives) {
            runPostHealPassives(livingEntity);
        }
    }

    /**
     * Returns true as soon as any BodyPart reports zero; this lets zero-restoring contexts heal
     * even when the target is already reached.
     */
    private static boolean hasZeroPart(PlayerBodyHealthState state) {
        for (BodyPart part : BodyPart.values()) {
            if (state.isPartZero(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passives run only for Player instances; other living entities are healed without them.
     */
    private static void runPostHealPassives(LivingEntity entity) {
        if (entity instanceof Player player) {
            OgiZeninPassiveSkillProcedure.execute(player);
        }
    }
}
