/*
 * Forwards the follow-entity procedure's decisions to SummonControlRelations: whether an idle
 * summon is kept from despawning, how a follow teleport command is rewritten, and which X, Y and Z
 * a summon heads toward. Each method passes the procedure's own value or command along unchanged
 * and returns what the relations code decides, so the procedure uses that result in place of its
 * own. Entity arguments may be null.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.summon.SummonControlRelations;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class FollowEntityProcedureAdapter {
    private FollowEntityProcedureAdapter() {
    }

    public static boolean shouldPreventIdleDespawn(boolean original, @Nullable Entity entity) {
        return SummonControlRelations.shouldPreventIdleDespawn(original, entity);
    }

    /**
     * The returned string replaces command in the procedure; command may be null.
     */
    public static String remapFollowTeleportInstruction(@Nullable Entity entity, @Nullable String command) {
        return SummonControlRelations.remapFollowTeleportInstruction(entity, command);
    }

    /**
     * The X, Y and Z resolvers take the same summon and coordinate owner, and they should be
     * called with one pair so the three axes describe a single target point.
     */
    public static double resolveAssignedFollowTargetX(@Nullable Entity summon, @Nullable Entity coordinateOwner,
            double original) {
        return SummonControlRelations.resolveAssignedFollowTargetX(summon, coordinateOwner, original);
    }

    public static double resolveAssignedFollowTargetY(@Nullable Entity summon, @Nullable Entity coordinateOwner,
            double original) {
        return SummonControlRelations.resolveAssignedFollowTargetY(summon, coordinateOwner, original);
    }

    public static double resolveAssignedFollowTargetZ(@Nullable Entity summon, @Nullable Entity coordinateOwner,
            double original) {
        return SummonControlRelations.resolveAssignedFollowTargetZ(summon, coordinateOwner, original);
    }
}
