/*
 * Heals an entity by its full effective max health, then clears all soul state and removes
 * MobEffects.f_19605_. It returns false and changes nothing when that max is zero or less.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyHealthMutationService;
import com.miravio.jja.jujutsu.soul.SoulRecoveryContext;
import com.miravio.jja.jujutsu.soul.SoulRecoveryCoordinator;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

final class MahoragaAdaptationHealing {
    private MahoragaAdaptationHealing() {
    }

    static boolean apply(LivingEntity entity) {
        double amount = Math.max(BodyHealthAccess.getEffectiveMaxHealth(entity), 0.0D);
        if (amount <= 0.0D) {
            return false;
        }

        // If the distributed heal reports false, this falls back to setting health directly,
        // capped at m_21233_. Only the health actually gained is recorded: at 15 with m_21233_ of
        // 20 and an amount of 20, the gain is 5.
        if (!BodyHealthMutationService.applyMahoragaDistributedHeal(entity, amount)) {
            float before = entity.m_21223_();
            entity.m_21153_((float)Math.min(entity.m_21223_() + amount, entity.m_21233_()));
            SoulRecoveryCoordinator.recordActualHeal(
                    entity,
                    Math.max(entity.m_21223_() - before, 0.0F),
                    SoulRecoveryContext.mahoraga());
        }

        // Runs after either heal path, so soul state is cleared even when the direct heal gained
        // nothing.
        SoulRecoveryCoordinator.clearAllSoulState(entity);
        entity.m_21195_(MobEffects.f_19605_);

        return true;
    }
}
