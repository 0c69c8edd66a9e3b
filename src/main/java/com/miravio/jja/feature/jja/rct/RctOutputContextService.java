/*
 * Computes how much damage reverse cursed technique output deals, from the caster's reverse cursed
 * technique level, the target's max health and a strength ratio. The public entry points read mob
 * effects, advancements and addon state from the entities. They then hand plain numbers to the
 * package-private overloads that hold the formulas, so the arithmetic can be checked without live
 * entities. The cursed-spirit variant skips the reverse cursed technique level and scales only by
 * max health and the strength ratio.
 */
package com.miravio.jja.feature.jja.rct;

import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class RctOutputContextService {
    private RctOutputContextService() {
    }

    /**
     * Passes the same entity as both caster and target, so both strength levels match and the
     * result is 1.0, or 1.0 when null.
     */
    public static double resolveOutputDamageMultiplier(@Nullable LivingEntity target) {
        return resolveOutputDamageMultiplier(target, target);
    }

    public static double resolveOutputDamageMultiplier(
        @Nullable LivingEntity caster,
        @Nullable LivingEntity target
    ) {
        if (caster == null || target == null) {
            return 1.0D;
        }

        return resolveOutputDamageMultiplier(
            resolveStrengthLevel(caster),
            resolveStrengthLevel(target)
        );
    }

    public static double resolveOutputDamageAmount(
        @Nullable LivingEntity caster,
        @Nullable LivingEntity target
    ) {
        if (target == null) {
            return 0.0D;
        }

        // Max health is floored at 1, so a zero or negative health reading still yields a positive
        // base.
        double targetMaxHealth = Math.max(JjaBodyHealthApi.getEffectiveMaxHealth(target), 1.0F);
        // A null caster resolves to level 0, giving the base amount of 12.5.
        double baseRctAmount = resolveSelfRctAmount(resolveCurrentSelfRctLevel(caster));
        double multiplier = caster == null
            ? 1.0D
            : resolveOutputDamageMultiplier(caster, target);

        return resolveOutputDamageAmount(targetMaxHealth, baseRctAmount, multiplier);
    }

    public static double resolveCursedSpiritOutputDamageAmount(
        @Nullable LivingEntity caster,
        @Nullable LivingEntity target
    ) {
        if (target == null) {
            return 0.0D;
        }

        // Unlike the non-spirit path, max health here comes straight from the entity rather than
        // JjaBodyHealthApi and has no floor of 1.
        return resolveCursedSpiritOutputDamageAmount(
            target.m_21233_(),
            resolveOutputDamageMultiplier(caster, target)
        );
    }

    /**
     * Both sides are floored at 1 before dividing, so the divisor is never zero; for example,
     * caster Strength level 3 against target level 1 gives 3.0, and caster 1 against target 2
     * gives 0.5.
     */
    static double resolveOutputDamageMultiplier(int casterStrengthLevel, int targetStrengthLevel) {
        return (double) normalizeStrengthLevel(casterStrengthLevel)
            / normalizeStrengthLevel(targetStrengthLevel);
    }

    static double resolveOutputDamageAmount(
        double targetMaxHealth,
        double casterSelfRctAmount,
        double outputMultiplier
    ) {
        // Example: max health 40 and self amount 20 (level 1) at multiplier 1 give 40 / 160 * 20 *
        // 0.1 = 0.5; negative inputs are clamped to 0.
        return Math.max(targetMaxHealth, 0.0D) / 160.0D
            * Math.max(casterSelfRctAmount, 0.0D)
            * 0.1D
            * Math.max(outputMultiplier, 0.0D);
    }

    static double resolveCursedSpiritOutputDamageAmount(
        double targetMaxHealth,
        double outputMultiplier
    ) {
        // Example: max health 200 at multiplier 1 gives 5.0.
        return Math.max(targetMaxHealth, 0.0D)
            * 0.025D
            * Math.max(outputMultiplier, 0.0D);
    }

    static double resolveSelfRctAmount(int rctLevel) {
        // Uses the absolute level, so level -1 gives the same 20.0 as level 1.
        return 12.5D + Math.abs(rctLevel) * 7.5D;
    }

    static int resolveCurrentSelfRctLevel(@Nullable LivingEntity caster) {
        if (caster == null) {
            return 0;
        }

        int level = resolveBaseSelfRctLevel(caster);
        var zone = caster.m_21124_(JujutsucraftModMobEffects.ZONE.get());
        // The zone bonus applies only to non-negative levels; base level 1 with a zone amplifier
        // of 0 becomes 2.
        if (zone != null && level >= 0) {
            level += 1 + zone.m_19564_();
        }
        return level;
    }

    private static int resolveStrengthLevel(@Nullable LivingEntity entity) {
        return normalizeStrengthLevel(resolveStrengthAmplifier(entity) + 1);
    }

    private static int resolveStrengthAmplifier(@Nullable LivingEntity entity) {
        if (entity == null) {
            return 0;
        }

        MobEffectInstance damageBoost = entity.m_21124_(MobEffects.f_19600_);
        // A missing effect or a negative amplifier counts as 0, which becomes strength level 1.
        return damageBoost == null ? 0 : Math.max(damageBoost.m_19564_(), 0);
    }

    private static int normalizeStrengthLevel(int strengthLevel) {
        return Math.max(strengthLevel, 1);
    }

    /**
     * Checks sources in priority order and returns the first match: the reverse cursed technique
     * effect, then JACKPOT (amplifier plus 5, so 0 gives 5), then cursed spirits at 1, then player
     * advancements (RCT_2 gives 1, RCT_1 gives 0), and otherwise the addon effect level.
     */
    private static int resolveBaseSelfRctLevel(LivingEntity caster) {
        var rct = caster.m_21124_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get());
        if (rct != null) {
            return rct.m_19564_();
        }

        var jackpot = caster.m_21124_(JujutsucraftModMobEffects.JACKPOT.get());
        if (jackpot != null) {
            return jackpot.m_19564_() + 5;
        }

        if (RctMath.isCursedSpirit(caster)) {
            return 1;
        }

        if (caster instanceof ServerPlayer player) {
            if (RctAdvancementHelper.hasAdvancementOrSukunaEffect(player, RctAdvancementHelper.RCT_2_ID)) {
                return 1;
            }

            if (RctAdvancementHelper.hasAdvancement(player, RctAdvancementHelper.RCT_1_ID)) {
                return 0;
            }
        }

        return RctStateService.resolveAddonRctEffectLevel(caster);
    }
}
