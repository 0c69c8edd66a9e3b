/*
 * Decides whether a shikigami self-kill is suppressed: either a release context is active, or a
 * Rozetsu recall is prepared without death.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuVesselLifecycle;
import com.miravio.jja.jujutsu.ct.jjc.summon.ShikigamiReleaseKillSuppressionContext;

import net.minecraft.world.entity.Entity;

final class ShikigamiReleaseAdapterSupport {
    private ShikigamiReleaseAdapterSupport() {
    }

    static boolean shouldSuppressSelfKill(Entity entity) {
        // Both values are computed before the OR. This makes prepareRecallWithoutDeath run even
        // when the release context is already active, which an inline || would skip.
        boolean suppressForShikigamiRelease = ShikigamiReleaseKillSuppressionContext.isActive();
        boolean prepareRozetsuRecall = RozetsuVesselLifecycle.prepareRecallWithoutDeath(entity);
        return suppressForShikigamiRelease || prepareRozetsuRecall;
    }
}
