/*
 * Adjusts three points of the first Sukuna combo: the slash branch gate, the targeted lunge
 * velocity, and the damage scope for the physical strike. Each one delegates to its own service.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.jujutsu.ct.activation.SukunaComboSlashBranchGate;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class SkillSukunaCombo1ProcedureAdapter
{
    private SkillSukunaCombo1ProcedureAdapter()
    {
    }

    /**
     * The native gate result comes in as original, and SukunaComboSlashBranchGate returns the
     * value to branch on.
     */
    public static boolean resolveSlashBranchGate(final Entity entity, final boolean original)
    {
        return SukunaComboSlashBranchGate.resolveSlashBranchGate(entity, original);
    }

    public static Vec3 adjustTargetedVelocity(final Entity entity, final Vec3 original)
    {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }

    /**
     * Returns the scope opened by AttackExecution.enterPhysicalScope for the strike's damage.
     * Nothing here ends it; that is left to the caller.
     */
    public static DamageExecutionContext.Scope enterPhysicalStrike(final Entity entity)
    {
        return AttackExecution.enterPhysicalScope(entity);
    }
}
