/*
 * Captures a living entity's health before damage and later measures what was lost. A
 * DamageSnapshot holds the m_21223_ value plus First Aid's per-part health tag.
 * interruptAfterDamage compares both against the entity's current state and forwards the before
 * value, the current value and the summed part loss to TechniqueChargeInterruptionService, which
 * decides whether to cancel a charge.
 */
package com.miravio.jja.feature.player.health.firstaid;

import com.miravio.jja.feature.jja.technique.shared.activation.TechniqueChargeInterruptionService;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class FirstAidChargeInterruptionService {
    private FirstAidChargeInterruptionService() {
    }

    @Nullable
    public static DamageSnapshot capture(@Nullable Entity entity) {
        // Non-living entities, and entities where m_5776_ is true, yield null; the attack handler
        // then queues nothing.
        if (!(entity instanceof LivingEntity livingEntity) || livingEntity.m_9236_().m_5776_()) {
            return null;
        }

        return new DamageSnapshot(
                livingEntity.m_21223_(),
                FirstAidMutationService.capturePartHealthSnapshot(livingEntity));
    }

    public static void interruptAfterDamage(@Nullable Entity target, @Nullable DamageSnapshot snapshot) {
        // A null snapshot, a non-living target or m_5776_ being true ends the check without
        // touching any charge.
        if (!(target instanceof LivingEntity livingEntity) || snapshot == null || livingEntity.m_9236_().m_5776_()) {
            return;
        }

        double currentHealth = livingEntity.m_21223_();
        // The part loss is derived from the tag captured before damage. That tag may be null, as
        // the record allows.
        double partHealthLoss = FirstAidMutationService.calculatePartHealthLoss(livingEntity,
                snapshot.firstAidPartHealthSnapshot());
        TechniqueChargeInterruptionService.cancelChargeAfterHealthLoss(
                livingEntity,
                snapshot.vanillaHealth(),
                currentHealth,
                partHealthLoss);
    }

    /**
     * vanillaHealth is the m_21223_ value read at capture time.
     */
    public record DamageSnapshot(
            double vanillaHealth,
            @Nullable CompoundTag firstAidPartHealthSnapshot) {
    }
}
