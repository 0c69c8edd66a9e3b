/*
 * Adjusts the graveyard domain's active procedure. DomainCounters counts effect durations, and
 * DomainRadius reshapes the range with a third argument of 1.0. Attack target selection is
 * bracketed by TechniqueTargetSelection enter and exit calls.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.TechniqueTargetSelection;
import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class GraveyardDomainActiveProcedureAdapter {
    private GraveyardDomainActiveProcedureAdapter() {
    }

    /**
     * Returns the effect instance the procedure applies in place of originalEffectInstance.
     */
    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect,
            MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        return DomainRadius.activeRange(livingEntity, radius, 1.0D);
    }

    /**
     * Must be followed by jjaExitAttackTargetSelectionContext once target selection ends.
     */
    public static void jjaEnterAttackTargetSelectionContext() {
        TechniqueTargetSelection.enter();
    }

    public static void jjaExitAttackTargetSelectionContext() {
        TechniqueTargetSelection.exit();
    }
}
