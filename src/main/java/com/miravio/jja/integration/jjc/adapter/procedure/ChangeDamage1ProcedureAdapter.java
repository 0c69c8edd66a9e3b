/*
 * Adjusts damage-change checks. Technique flags are widened with TechniqueOwnership lookups, and
 * Sukuna item and effect checks can be suppressed through MahitoCounterRetaliationRules. A
 * comedian is recovered after a ranged reflection, and the domain amplification multiplier is
 * rescaled by combat strength.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.CombatStrength;
import com.miravio.jja.combat.damage.AttackClassification;
import com.miravio.jja.integration.jjc.adapter.JjcCombatActorResolver;
import com.miravio.jja.jujutsu.ct.TechniqueOwnership;
import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoCounterRetaliationRules;
import com.miravio.jja.jujutsu.ct.jjc.character.takaba.TakabaComedianRecoveryService;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ChangeDamage1ProcedureAdapter {
    /**
     * These ids are passed to TechniqueOwnership.hasTechnique. Each has-method ORs its lookup into
     * the original flag, so a true original skips the lookup.
     */
    private static final int TAKABA_TECHNIQUE_ID = 17;
    private static final int MAHITO_TECHNIQUE_ID = 15;
    private static final int KURUSU_TECHNIQUE_ID = 28;

    private ChangeDamage1ProcedureAdapter() {}

    public static boolean hasMahitoTechnique(@Nullable Entity entity, boolean original) {
        return original || TechniqueOwnership.hasTechnique(entity, MAHITO_TECHNIQUE_ID);
    }

    public static boolean hasKurusuTechnique(@Nullable Entity entity, boolean original) {
        return original || TechniqueOwnership.hasTechnique(entity, KURUSU_TECHNIQUE_ID);
    }

    public static boolean hasTakabaTechnique(@Nullable Entity entity, boolean original) {
        return original || TechniqueOwnership.hasTechnique(entity, TAKABA_TECHNIQUE_ID);
    }

    public static ItemStack resolveSukunaFingerCheckItem(@Nullable Entity entity, @Nullable Entity target,
            ItemStack original) {
        // When the condition is suppressed, the check sees ItemStack.f_41583_ instead of the real
        // item.
        return shouldSuppressIdleTransfigurationSukunaCondition(entity, target) ? ItemStack.f_41583_ : original;
    }

    public static boolean resolveSukunaEffectCheck(boolean original, @Nullable Entity entity,
            @Nullable LivingEntity target) {
        // Suppression can only turn a true original false. A false original stays false.
        return original && !MahitoCounterRetaliationRules.shouldSuppressSukunaCondition(entity, target);
    }

    public static void recoverComedianAfterRangedReflection(Entity reflector) {
        TakabaComedianRecoveryService.recoverExistingComedian(reflector);
    }

    public static double resolveDomainAmplificationDamageMultiplier(double original, Entity attackSource,
            Entity defender) {
        // Attacks that bypass the reduction keep full damage, a multiplier of 1.0.
        if (AttackClassification.bypassesDomainAmplificationReduction(attackSource)) {
            return 1.0D;
        }
        Entity attacker = JjcCombatActorResolver.resolve(attackSource);
        // The reduction is 1 minus the original, scaled between defender and resolved attacker.
        // For example, 0.7 gives 0.3, and a scaled 0.45 would yield 0.55.
        double reduction = CombatStrength.scaleByRatio(1.0D - original, defender, attacker);
        // A scaled reduction above 1.0 is clamped so the multiplier never drops below zero.
        return Math.max(0.0D, 1.0D - reduction);
    }

    private static boolean shouldSuppressIdleTransfigurationSukunaCondition(@Nullable Entity entity,
            @Nullable Entity target) {
        return MahitoCounterRetaliationRules.shouldSuppressSukunaCondition(entity, target);
    }
}
