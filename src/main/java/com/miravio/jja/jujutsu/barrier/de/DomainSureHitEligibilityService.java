/*
 * Package-private shortcut that forwards an owner/target pair to the two-argument
 * DomainSureHitPolicy.allowsSureHit, which uses the owner as its own attack entity with the DOMAIN
 * origin.
 */
package com.miravio.jja.jujutsu.barrier.de;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * 必中扱いになる帳所有者を 1 か所で判定する。
 */
final class DomainSureHitEligibilityService {
    private DomainSureHitEligibilityService() {}

    static boolean shouldTreatAsActiveSureHit(@Nullable Entity owner, @Nullable Entity target) {
        return DomainSureHitPolicy.allowsSureHit(owner, target);
    }
}
