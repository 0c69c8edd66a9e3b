/*
 * Makes the same gate and lunge adjustments as the first combo. The difference is that the gate
 * also receives a main-hand item snapshot, so the decision can depend on the stack captured by the
 * caller.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.activation.SukunaComboSlashBranchGate;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class SkillSukunaCombo2ProcedureAdapter
{
    private SkillSukunaCombo2ProcedureAdapter()
    {
    }

    /**
     * The snapshot is passed on exactly as given, together with the entity and the native result.
     */
    public static boolean resolveSlashBranchGate(final Entity entity,
                                                 final ItemStack mainHandSnapshot,
                                                 final boolean original)
    {
        return SukunaComboSlashBranchGate.resolveSlashBranchGate(entity, mainHandSnapshot, original);
    }

    public static Vec3 adjustTargetedVelocity(final Entity entity, final Vec3 original)
    {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }
}
