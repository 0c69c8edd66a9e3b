/*
 * Gives the cleave procedure three overrides: the branch choice for SUKUNA_CLEAVE, the hand used
 * for the casting swing, and a physical-damage emission scope for rubble.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.BasicPhysicalEmission;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.jujutsu.ct.activation.TechniqueCastingHandResolver;
import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

public final class CleaveProcedureAdapter {
    private CleaveProcedureAdapter() {}

    public static boolean resolveConfiguredCleaveBranch(Entity entity, boolean original) {
        // The procedure's own choice goes in as original, alongside the SUKUNA_CLEAVE key.
        return TechniqueBranchRoutingService.resolveBranchSelection(entity, BranchAssignableTechnique.SUKUNA_CLEAVE,
                original);
    }

    public static InteractionHand resolveCastingSwingHand(Entity entity, InteractionHand requestedHand) {
        return TechniqueCastingHandResolver.resolveSwingHand(entity, requestedHand);
    }

    public static DamageExecutionContext.Scope enterRubblePhysicalDamageEmission(Entity entity) {
        // Returns the scope BasicPhysicalEmission.enter gives for this entity, leaving the handle
        // with the caller.
        return BasicPhysicalEmission.enter(entity);
    }
}
