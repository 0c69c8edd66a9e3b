/*
 * Record pairing two Vec3 positions with a managed-interior-overlay flag.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.phys.Vec3;

public record JjcDomainBattleBuildStateContract(Vec3 center, Vec3 patternAnchor, boolean managedInteriorOverlay) {
}
