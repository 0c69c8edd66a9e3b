/*
 * Runs the server-side per-tick upkeep of a body part drop. It spins the drop while airborne,
 * snaps it into a resting pose once it lands outside water and lava, and removes it after the
 * natural despawn delay once its owner is gone or has regrown the part. It also supplies the spawn
 * damage immunity test and the display name used at creation.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Applies body part drop rotation, display name, spawn immunity and despawn rules. */
final class BodyPartDropLifecycle {
    /**
     * Damage immunity window after creation, in game ticks.
     */
    private static final long SPAWN_DAMAGE_IMMUNITY_TICKS = 10L;
    private static final String TRANSLATION_PREFIX = "screen.jja.part_health.part.";

    private BodyPartDropLifecycle() {
    }

    static void serverTick(BodyPartDropEntity drop) {
        // Rotation and despawn are decided only on the server.
        if (drop.m_9236_().m_5776_()) {
            return;
        }
        updateRotation(drop);
        if (shouldNaturallyDespawn(drop, drop.m_9236_().m_46467_())) {
            drop.m_146870_();
        }
    }

    /**
     * Immune while fewer than 10 ticks have passed: a drop created at tick 100 is immune through
     * tick 109 and can be hurt from tick 110.
     */
    static boolean isSpawnDamageImmune(long gameTime, long createdGameTime) {
        return gameTime - createdGameTime < SPAWN_DAMAGE_IMMUNITY_TICKS;
    }

    private static void updateRotation(BodyPartDropEntity drop) {
        // Settling is one-way in this code, so a landed drop never resumes spinning here.
        if (BodyPartDropSyncedData.settled(drop)) {
            return;
        }
        BodyPartDropRotation rotation = BodyPartDropSyncedData.rotation(drop);
        Vec3 angularVelocity = BodyPartDropSyncedData.angularVelocity(drop);
        // Resting on ground while in water or lava does not settle the drop, so it keeps tumbling
        // there.
        if (drop.m_20096_() && !drop.m_20072_() && !drop.m_20077_()) {
            BodyPartDropSyncedData.setRotation(drop, BodyPartDropPhysics.settle(rotation, drop.getBodyPart()));
            BodyPartDropSyncedData.setAngularVelocity(drop, Vec3.f_82478_);
            BodyPartDropSyncedData.setSettled(drop, true);
        } else if (angularVelocity.m_82556_() > 1.0E-12) {
            BodyPartDropSyncedData.setRotation(drop, BodyPartDropPhysics.integrate(rotation, angularVelocity));
        }
    }

    static Component displayName(@Nullable LivingEntity owner, BodyPart bodyPart) {
        BodyPart resolvedPart = bodyPart == null ? BodyPart.TORSO : bodyPart;
        Component part = Component.m_237115_(TRANSLATION_PREFIX + resolvedPart.key());
        // With an owner the name reads as the owner's name, a colon, then the part, appended to a
        // copy of the owner's name.
        return owner == null ? part : owner.m_5446_().m_6881_().m_130946_(": ").m_7220_(part);
    }

    private static boolean shouldNaturallyDespawn(BodyPartDropEntity drop, long gameTime) {
        // Nothing despawns before the delay, even if the owner is already gone.
        if (!BodyPartDropService.isNaturalDespawnDelayElapsed(gameTime, drop.getCreatedGameTime())) {
            return false;
        }
        LivingEntity owner = resolveOwner(drop);
        // Once the delay has passed, the drop goes if its owner cannot be found, is not alive, is
        // dead or removed, or has regenerated this part.
        return owner == null || !owner.m_6084_() || owner.m_21224_() || owner.m_213877_()
                || BodyPartDropService.isDroppedPartRegenerated(BodyHealthAccess.getState(owner), drop.getBodyPart());
    }

    @Nullable
    private static LivingEntity resolveOwner(BodyPartDropEntity drop) {
        // Returns null on a non-server level, or when the stored UUID is absent, not found in this
        // level, or belongs to a non-living entity.
        if (drop.m_9236_() instanceof ServerLevel level) {
            return drop.getOwnerUuid().map(level::m_8791_).filter(LivingEntity.class::isInstance)
                    .map(LivingEntity.class::cast).orElse(null);
        }
        return null;
    }
}
