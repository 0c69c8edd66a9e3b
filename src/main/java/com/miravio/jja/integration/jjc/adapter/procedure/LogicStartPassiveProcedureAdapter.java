/*
 * Adjusts passive technique start: TechniqueStartGate supplies the simple domain duration, and the
 * falling-blossom emotion check is overridden.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.activation.TechniqueStartGate;

import net.minecraft.world.entity.Entity;

public final class LogicStartPassiveProcedureAdapter {
    private LogicStartPassiveProcedureAdapter() {
    }

    public static int resolveSimpleDomainDuration(Entity entity, int originalDuration) {
        return TechniqueStartGate.resolveSimpleDomainDurationForPlayer(entity, originalDuration);
    }

    public static boolean ignoreFallingBlossomEmotionForPassiveStart(boolean original) {
        // Returns false whatever original holds.
        return false;
    }
}
