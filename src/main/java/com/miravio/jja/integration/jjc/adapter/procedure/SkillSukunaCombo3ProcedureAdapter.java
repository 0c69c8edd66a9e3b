/*
 * Routes two hooks of the third Sukuna combo skill to shared logic. The slash-branch decision goes
 * to SukunaComboSlashBranchGate along with the main-hand snapshot and the procedure's own boolean,
 * and a targeted velocity goes through PlayerMovement.toSolvedEndpointVelocity.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.activation.SukunaComboSlashBranchGate;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

@SuppressWarnings("unused")
public final class SkillSukunaCombo3ProcedureAdapter {
    private SkillSukunaCombo3ProcedureAdapter() {}

    public static boolean resolveSlashBranchGate(Entity entity, ItemStack mainHandSnapshot, boolean vanilla) {
        return SukunaComboSlashBranchGate.resolveSlashBranchGate(entity, mainHandSnapshot, vanilla);
    }

    public static Vec3 adjustTargetedVelocity(Entity target, Vec3 velocity) {
        return PlayerMovement.toSolvedEndpointVelocity(target, velocity);
    }
}
