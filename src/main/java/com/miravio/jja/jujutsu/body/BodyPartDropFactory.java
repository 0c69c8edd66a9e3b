/*
 * Builds a body part drop entity and, when an owner is given, positions and launches it from that
 * owner. Part, owner, name, creation time, max health and appearance are set first. The physical
 * launch only runs with an owner, and it reads size, yaw and center either from the live owner or
 * from a launch context captured earlier. Without a context the drop keeps the owner's current
 * motion and gets no spin. With one, the physics helper derives velocity and spin from knockback,
 * attacker position and a mass ratio.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Creates body part drop entities and places and launches them from their owner. */
final class BodyPartDropFactory {
    private BodyPartDropFactory() {
    }

    @Nullable
    static BodyPartDropEntity create(Level level, @Nullable LivingEntity owner, BodyPart part, float originalPartMaxHealth) {
        // Launches from the owner's live state rather than from a captured context.
        return create(level, owner, part, originalPartMaxHealth, null);
    }

    @Nullable
    static BodyPartDropEntity create(Level level, @Nullable LivingEntity owner, BodyPart part, float originalPartMaxHealth, @Nullable BodyPartDropLaunchContext launchContext) {
        BodyPartDropEntity drop = BodyHealthEntities.BODY_PART_DROP.get().m_20615_(level);
        // Returns null when the entity type produces no entity, so callers must check the result
        // before using it.
        if (drop == null) {
            return null;
        }
        // A null part falls back to the torso, the same default used for naming and loading.
        BodyPart bodyPart = part == null ? BodyPart.TORSO : part;
        BodyPartDropSyncedData.setBodyPart(drop, bodyPart);
        BodyPartDropSyncedData.setOwnerUuid(drop, owner == null ? null : owner.m_20148_());
        drop.m_6593_(BodyPartDropLifecycle.displayName(owner, bodyPart));
        BodyPartDropSyncedData.setCreatedGameTime(drop, level.m_46467_());
        // The drop service derives the dropped max health from the part's original max health, and
        // the next line fills current health to that value.
        BodyPartDropPersistence.setMaxHealth(drop, BodyPartDropService.resolveDroppedPartMaxHealth(originalPartMaxHealth));
        drop.m_21153_(drop.m_21233_());
        BodyPartDropAppearance.capture(drop, owner);
        // Yaw comes from the context when present, else from the owner, else 0; this one value
        // drives render yaw, part placement and the launch.
        float launchYaw = launchContext == null
                ? (owner == null ? 0.0F : owner.m_146908_()) : launchContext.ownerYaw();
        BodyPartDropSyncedData.setRenderYaw(drop, launchYaw);
        BodyPartDropAppearance.resetDamageState(drop);
        if (owner != null) {
            BodyPartDropPhysics.Cuboid cuboid = BodyPartDropPhysics.resolveCuboid(
                    launchContext == null ? owner.m_20205_() : launchContext.ownerWidth(),
                    launchContext == null ? owner.m_20206_() : launchContext.ownerHeight(), bodyPart);
            BodyPartDropSyncedData.setCuboid(drop, cuboid);
            Vec3 launchOwnerCenter = launchContext == null ? owner.m_20191_().m_82399_() : launchContext.ownerCenter();
            // With a context, the owner box is rebuilt around the captured center, using the
            // captured width on both horizontal axes, so an owner that has since moved or resized
            // does not shift the launch.
            AABB launchOwnerBox = launchContext == null ? owner.m_20191_() : AABB.m_165882_(launchOwnerCenter,
                    launchContext.ownerWidth(), launchContext.ownerHeight(), launchContext.ownerWidth());
            Vec3 partCenter = BodyPartDropPhysics.resolvePartCenter(launchOwnerBox, launchYaw, bodyPart);
            // Without a context the drop inherits the owner's current motion, faces the launch yaw
            // and gets zero angular velocity.
            BodyPartDropPhysics.Launch launch = launchContext == null
                    ? new BodyPartDropPhysics.Launch(owner.m_20184_(), BodyPartDropRotation.yawDegrees(launchYaw), Vec3.f_82478_)
                    : BodyPartDropPhysics.resolveLaunch(launchContext.baseVelocity(), launchOwnerCenter,
                            partCenter, launchContext.attackerCenter(), launchContext.netKnockback(),
                            BodyPartDropPhysics.massRatio(originalPartMaxHealth, launchContext.standardMaxHealth()),
                            launchYaw, cuboid,
                            launchContext.ownerWidth(), launchContext.ownerHeight());
            BodyPartDropSyncedData.setRotation(drop, launch.rotation());
            BodyPartDropSyncedData.setAngularVelocity(drop, launch.angularVelocity());
            // Cleared so the server tick keeps integrating rotation until the drop lands.
            BodyPartDropSyncedData.setSettled(drop, false);
            // Half the drop's own height is subtracted so that its vertical middle, not its base,
            // sits at the part center.
            drop.m_6034_(partCenter.f_82479_,
                    partCenter.f_82480_ - drop.m_6972_(drop.m_20089_()).f_20378_ * 0.5, partCenter.f_82481_);
            drop.m_20256_(launch.velocity());
            drop.f_19812_ = true;
            drop.f_19864_ = true;
        }
        // With no owner the drop is returned without its cuboid, position or velocity being set
        // here.
        return drop;
    }
}
