/*
 * Static hooks for the idle transfiguration procedure, each forwarding to one of this mod's
 * services. Three enter and exit pairs route a cursed energy particle context, an attack target
 * selection context and a soul deformation attack context. One more hook resets the entity's
 * onlyLiving flag.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.TechniqueTargetSelection;
import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;
import com.miravio.jja.jujutsu.soul.SoulObservationService;

import net.minecraft.world.entity.Entity;

/** Procedure-level JJC parity and context routing for idle transfiguration. */
public final class IdleTransfigurationProcedureAdapter {

    /**
     * Persistent-data key that clearOnlyLivingFlag sets to false.
     */
    private static final String KEY_ONLY_LIVING = "onlyLiving";

    private IdleTransfigurationProcedureAdapter() {}

    public static void enterCEParticleContext(Entity entity) { CursedEnergyParticles.enter(entity); }

    public static void exitCEParticleContext() { CursedEnergyParticles.exit(); }

    public static void clearOnlyLivingFlag(Entity entity) {
        // A null entity is skipped, so callers need no null check before resetting the flag.
        if (entity != null) entity.getPersistentData().m_128379_(KEY_ONLY_LIVING, false);
    }

    public static void jjaEnterAttackTargetSelectionContext() { TechniqueTargetSelection.enter(); }

    public static void jjaExitAttackTargetSelectionContext() { TechniqueTargetSelection.exit(); }

    public static void enterSoulDeformationAttackContext() { SoulObservationService.enterSoulDeformationAttackContext(); }

    public static void exitSoulDeformationAttackContext() { SoulObservationService.exitSoulDeformationAttackContext(); }
}
