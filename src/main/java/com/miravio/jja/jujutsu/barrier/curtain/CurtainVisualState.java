package com.miravio.jja.jujutsu.barrier.curtain;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * One curtain as a viewer sees it. localViewerPassThrough is resolved per receiving player.
 */
public record CurtainVisualState(UUID ownerId, ResourceLocation dimensionId, Vec3 center, int radius,
        CurtainPhase phase, boolean localViewerPassThrough) {
}
