/*
 * Sends an entity's resolved attack-animation mirror state to the entity itself and to the clients
 * tracking it, as a JjaPhysicalAttackAnimationMirrorMessage built from the resolution's fields.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.network.ServerPlayTransport;

import net.minecraft.world.entity.Entity;

public final class PhysicalAttackAnimationMirrorSyncService {

    private PhysicalAttackAnimationMirrorSyncService() {
    }

    public static void sync(Entity entity, PhysicalAttackArmResolver.AnimationResolution resolution) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        // A resolution whose syncMirrorState is false sends nothing. This covers non-living
        // entities and null or empty names.
        if (resolution == null || !resolution.syncMirrorState()) {
            return;
        }

        ServerPlayTransport.sendToTrackingEntityAndSelf(
                entity,
                new JjaPhysicalAttackAnimationMirrorMessage(
                        entity.m_19879_(),
                        resolution.animationName(),
                        resolution.mirrored(),
                        resolution.mirrorToLeft()
                )
        );
    }
}
