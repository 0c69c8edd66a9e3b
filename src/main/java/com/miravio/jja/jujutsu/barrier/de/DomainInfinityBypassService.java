/*
 * Decides whether an attacker's hit on a target counts as domain sure-hit proof. It returns false
 * when any argument is null, when either entity's m_9236_ result is not world, or when a
 * twinned-body pass context is active and does not match this pair. Otherwise the attacker needs a
 * resolved carrier proof that DomainSureHitPolicy accepts.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyCombatPassContext;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class DomainInfinityBypassService {
    private DomainInfinityBypassService() {
    }

    public static boolean hasDomainSureHitProof(
        @Nullable LevelAccessor world,
        @Nullable Entity attacker,
        @Nullable Entity target
    ) {
        if (world == null || attacker == null || target == null) {
            return false;
        }
        if (attacker.m_9236_() != world || target.m_9236_() != world) {
            return false;
        }
        // The pair check applies only while a context exists, so hits outside a twinned-body pass
        // skip it.
        if (TwinnedBodyCombatPassContext.hasContext() && !TwinnedBodyCombatPassContext.matches(attacker, target)) {
            return false;
        }
        var carrierProof = DomainAttackCarrierProofResolver.resolve(attacker);
        return carrierProof != null && DomainSureHitPolicy.allowsCarrierProof(carrierProof, attacker, target);
    }
}
