/*
 * Reads the owner's build counter from persistent data, using cnt_cover when the Cover flag is set
 * and cnt1 otherwise, and turns it into 0–1 progress through
 * DomainNativeBarrierBuildMath.progress.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

final class DomainNativeBarrierProgress {
    private DomainNativeBarrierProgress() {
    }

    static double resolve(LivingEntity owner, double radius, double nativeSpeed) {
        CompoundTag data = owner.getPersistentData();
        double counter = data.m_128459_(data.m_128471_("Cover") ? "cnt_cover" : "cnt1");
        return DomainNativeBarrierBuildMath.progress(counter, nativeSpeed, radius);
    }
}
