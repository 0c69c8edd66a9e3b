/*
 * Decides whether an attack gets past Infinity protection. The damage-source overload lets through
 * any damage that InfinityProtectionRules does not count as an external attack, and any damage
 * that counts as forced death. Otherwise it runs the entity overload, first for the source's
 * m_7639_ entity and then for its m_7640_ entity.
 */
package com.miravio.jja.jujutsu.ct.effect;

import com.miravio.jja.jujutsu.ct.activation.disruption.CursedToolTechniqueDisruptionService;

import javax.annotation.Nullable;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class InfinityBypassProofService {
    private InfinityBypassProofService() {
    }

    public static boolean canBypass(@Nullable LevelAccessor world, @Nullable Entity attacker, @Nullable Entity target) {
        // Infinity bypass is limited to sure-hit evidence on this exact target,
        // CT-disrupted attackers, or domain-amplification attackers.
        return InfinityBypassContext.hasSureHitProof(world, attacker, target)
                || CursedToolTechniqueDisruptionService.shouldBypassInfinity(attacker)
                || InfinityBypassContext.hasDomainAmplification(attacker);
    }

    public static boolean canBypass(@Nullable LevelAccessor world, @Nullable DamageSource damageSource, @Nullable Entity target) {
        if (damageSource == null) {
            return false;
        }
        boolean externalDamage = InfinityProtectionRules.blocksExternalAttack(
                damageSource.m_269533_(DamageTypeTags.f_268738_),
                damageSource.m_269533_(DamageTypeTags.f_268415_),
                damageSource.m_7640_() != null,
                damageSource.m_7639_() != null);
        // Example: a source with neither tag and with no m_7640_ or m_7639_ entity is not
        // external, so this returns true.
        if (!externalDamage || InfinityBypassContext.isForcedDeath(damageSource)) {
            return true;
        }
        // Either entity qualifying is enough. A null entity is still passed on to every check in
        // the entity overload.
        return canBypass(world, damageSource.m_7639_(), target) || canBypass(world, damageSource.m_7640_(), target);
    }
}
