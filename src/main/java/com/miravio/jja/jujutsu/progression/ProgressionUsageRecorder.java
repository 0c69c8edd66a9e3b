/*
 * Forwards each record of a specialized mechanic's use for an entity (ranged Black Flash, Domain
 * Expansion and Simple Domain) straight to ProgressionStateRepository and returns its boolean
 * result unchanged, with no checks of its own.
 */
package com.miravio.jja.jujutsu.progression;

import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;

import net.minecraft.world.entity.Entity;

/**
 * Records usage of specialized mechanics in the progression state.
 */
public final class ProgressionUsageRecorder {
    private ProgressionUsageRecorder() {
    }

    public static boolean recordBlackFlashRanged(Entity entity) {
        return ProgressionStateRepository.recordBlackFlashRanged(entity);
    }

    public static boolean recordDomainExpansionUsed(Entity entity) {
        return ProgressionStateRepository.recordDomainExpansionUsed(entity);
    }

    public static boolean recordSimpleDomainUsed(Entity entity) {
        return ProgressionStateRepository.recordSimpleDomainUsed(entity);
    }
}
