/*
 * Adjusts the Idle Death Gamble domain's active procedure. DomainCounters counts effect durations
 * and adds effects with normalized durations. The active range from DomainRadius is then capped
 * for the slot visuals.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.ct.jjc.character.hakari.HakariSlotMachineService;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class IdleDeathGambleActiveProcedureAdapter {
    private IdleDeathGambleActiveProcedureAdapter() {
    }

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect,
            MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    /**
     * Returns the result of DomainCounters adding the effect with its duration normalized.
     */
    public static boolean addEffect(LivingEntity livingEntity, MobEffectInstance effectInstance) {
        return DomainCounters.addNormalizedDurationEffect(livingEntity, effectInstance);
    }

    /**
     * The range is resolved first and then capped, so the cap limits the final radius.
     */
    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        return HakariSlotMachineService.capSlotVisualRadius(DomainRadius.activeRange(
                livingEntity, radius, 1.0D));
    }
}
