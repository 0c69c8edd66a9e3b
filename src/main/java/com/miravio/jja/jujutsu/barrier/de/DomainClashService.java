/*
 * Thin entry point that forwards clash visuals, power recording and failed repaint triggers to
 * DomainClashVisualService.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.entity.Entity;

public final class DomainClashService {
    private DomainClashService() {
    }

    public static void tickVisual(Entity entity) {
        DomainClashVisualService.tick(entity);
    }

    public static void recordPower(Entity entity, double domainPower) {
        DomainClashVisualService.recordClashDomainPower(entity, domainPower);
    }

    public static boolean handleFailedRepaintTrigger(Entity entity, String blockName) {
        return DomainClashVisualService.handleFailedClashRepaintTrigger(entity, blockName);
    }

    /**
     * The environment is cancelled when the domain state is either failed or covered.
     */
    public static boolean shouldCancelEnvironment(Entity entity) {
        DomainStateView state = DomainStateView.of(entity);
        return state.isFailed() || state.isCovered();
    }
}
