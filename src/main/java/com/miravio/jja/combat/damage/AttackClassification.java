package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/** Public entry point for JJA's attack classification. */
public final class AttackClassification {
    private AttackClassification() {}

    /** Classifies slash damage. */
    public static boolean isSlashAttack(
            @Nullable DamageSource damageSource,
            @Nullable Entity immediateSourceEntity,
            @Nullable Entity sourceEntity) {
        // Explicitly passed entities take precedence over those carried by damageSource. The
        // attack is a slash when either the direct source or the attacker qualifies.
        return AttackDamageClassification.isSlashAttack(
                damageSource, immediateSourceEntity, sourceEntity);
    }

    /** Classifies domain-amplification reduction bypass from the actual attack source. */
    public static boolean bypassesDomainAmplificationReduction(@Nullable Entity attackSource) {
        // Null returns false. The root owner is checked as well as the source itself.
        return AttackDamageClassification.bypassesDomainAmplificationReduction(attackSource);
    }

    /** Pure skill-id check for domain-amplification reduction bypass. */
    public static boolean isDomainAmplificationBypassingSkill(
            int skillId, boolean rikaPureLoveSource, boolean nonTechniqueEnergyWaveSource) {
        // Depends only on its arguments, so it needs no installed context.
        return AttackDamageClassification.isDomainAmplificationBypassingSkill(
                skillId, rikaPureLoveSource, nonTechniqueEnergyWaveSource);
    }
}
