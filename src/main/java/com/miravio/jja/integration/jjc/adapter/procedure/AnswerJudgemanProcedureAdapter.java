/*
 * Supplies the Answer Judgeman AI with the current domain radius and a feet-anchored squared
 * distance, both taken from the domain classes.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainContainmentService;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.entity.Entity;

public final class AnswerJudgemanProcedureAdapter {
    private AnswerJudgemanProcedureAdapter() {}

    public static double resolveCurrentRadius(Entity entity, double fallback) {
        return DomainRadius.current(entity, fallback);
    }

    /**
     * The original squared distance is forwarded to the containment service, and that service's
     * result is returned instead.
     */
    public static double resolveFeetAnchorDistanceSquared(Entity entity, Entity target, double original) {
        return DomainContainmentService.feetAnchorDistanceSquared(entity, target, original);
    }
}
