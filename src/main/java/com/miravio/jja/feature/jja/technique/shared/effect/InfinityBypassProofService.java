/*
 * Decides whether a hit may pass a target's Infinity, either from explicit attacker and target
 * entities or from a damage source. The entity form asks three services in turn and stops at the
 * first yes. The damage-source form adds a forced-death shortcut and then runs the entity form for
 * each of the two entities the source reports.
 */
package com.miravio.jja.feature.jja.technique.shared.effect;

import com.miravio.jja.feature.jja.domain.da.DomainAmplificationInfinityErosionService;
import com.miravio.jja.feature.jja.domain.de.DomainInfinityBypassService;
import com.miravio.jja.feature.jja.technique.shared.activation.CursedToolTechniqueDisruptionService;
import com.miravio.jja.feature.player.revive.JjaReviveApi;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class InfinityBypassProofService {
    private InfinityBypassProofService() {
    }

    /**
     * Only the first check sees the level and target; the cursed-tool and domain-amplification
     * checks judge the attacker alone, and nulls are passed on unchanged.
     */
    public static boolean canBypass(
            @Nullable LevelAccessor levelAccessor,
            @Nullable Entity attacker,
            @Nullable Entity target
    ) {
        return DomainInfinityBypassService.hasDomainSureHitProof(levelAccessor, attacker, target)
                || CursedToolTechniqueDisruptionService.shouldBypassInfinity(attacker)
                || DomainAmplificationInfinityErosionService.canBypassInfinityWithDomainAmplification(attacker);
    }

    public static boolean canBypass(
            @Nullable LevelAccessor levelAccessor,
            @Nullable DamageSource damageSource,
            @Nullable Entity target
    ) {
        if (damageSource == null) {
            return false;
        }
        // Forced-death damage bypasses before any entity is read, even when the source reports no
        // entities.
        if (JjaReviveApi.isForcedDeathDamage(damageSource)) {
            return true;
        }
        // Each entity from m_7639_ and m_7640_ is tried as the attacker in turn, and one passing
        // is enough.
        return canBypass(levelAccessor, damageSource.m_7639_(), target)
                || canBypass(levelAccessor, damageSource.m_7640_(), target);
    }
}
