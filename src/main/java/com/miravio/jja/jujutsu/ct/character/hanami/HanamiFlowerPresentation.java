/*
 * Server-side visuals and sound for the flower technique. They cover charge feedback at a point
 * ahead of the caster, a three-lane particle trail along each travel segment, a scatter burst
 * sized by radius, and an arm swing on release. Particle counts and spreads are derived from
 * distances and radii. The charge-complete cue is guarded by a persistent flag, so its burst and
 * sound fire once while that flag stays set.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.combat.targeting.LookTargeting;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcParticle;
import com.miravio.jja.world.jjc.content.JjcParticles;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class HanamiFlowerPresentation {
    private static final double TRAVEL_PARTICLE_HALF_WIDTH = 0.5D;

    private HanamiFlowerPresentation() {
    }

    /**
     * The 5.0 threshold matches the charge cap, so this branch means full charge. The first call
     * sets the flag and plays a 10-particle burst with sound, and later calls emit 2 particles on
     * every fifth tick; below full charge a different particle pulses on every fifth tick.
     */
    static void spawnChargeParticle(ServerLevel level, Entity entity, double charge) {
        Vec3 hand = rootChargeParticlePosition(entity);
        if (charge >= 5.0D) {
            if (!EntityPersistentData.get(entity, HanamiEntityData.FLOWER_CHARGE_COMPLETE_CUE).booleanValue()) {
                EntityPersistentData.set(entity, HanamiEntityData.FLOWER_CHARGE_COMPLETE_CUE, true);
                level.m_8767_(ParticleTypes.f_123808_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 10, 0.1D, 0.1D, 0.1D, 0.5D);
                playChargeCompleteSound(level, hand);
            } else if (entity.f_19797_ % 5 == 0) {
                level.m_8767_(ParticleTypes.f_123808_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 0.1D, 0.1D, 0.1D, 0.2D);
            }
        } else if (entity.f_19797_ % 5 == 0) {
            level.m_8767_(ParticleTypes.f_123797_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 0.1D, 0.1D, 0.1D, 0.1D);
        }
    }

    static void swingRootReleaseAnimation(Entity entity) {
        if (entity instanceof LivingEntity living) {
            living.m_21011_(InteractionHand.MAIN_HAND, true);
        }
    }

    /**
     * Samples are spaced at most 0.75 apart and begin after the start point, since i starts at 1,
     * so a 3-block segment gives 4 clusters at fractions 0.25 through 1. A zero-length segment
     * instead drops one denser cluster of 8 at the end.
     */
    static void spawnTravelParticles(ServerLevel level, Entity entity, Vec3 start, Vec3 end) {
        Vec3 lateral = flowerTravelLateral(entity, start, end);
        double distance = start.m_82554_(end);
        if (distance <= 0.0D) {
            spawnTravelParticleCluster(level, end, lateral, 8);
            return;
        }

        int samples = Math.max(1, (int) Math.ceil(distance / 0.75D));
        for (int i = 1; i <= samples; i++) {
            spawnTravelParticleCluster(level, start.m_165921_(end, (double) i / samples), lateral, 1);
        }
    }

    static void spawnScatterParticles(ServerLevel level, Vec3 center, double radius) {
        // The count grows with radius: radius 10 gives 48 + 180 = 228 particles, spread 3.5
        // horizontally and 1.5 vertically, with vertical spread never below 0.2.
        int count = (int) Math.round(48.0D + radius * 18.0D);
        level.m_8767_(flowerParticle(), center.f_82479_, center.f_82480_, center.f_82481_, count,
                radius * 0.35D, Math.max(0.2D, radius * 0.15D), radius * 0.35D, 0.08D);
    }

    /**
     * The point sits 1.5 plus the entity width ahead along its view, at 60% of its height, and is
     * lowered as pitch rises. The 90 degree yaw offset turns the game's yaw into a cosine/sine
     * direction.
     */
    private static Vec3 rootChargeParticlePosition(Entity entity) {
        double yaw = Math.toRadians(entity.m_146908_() + 90.0F);
        double pitch = Math.toRadians(entity.m_146909_());
        double distance = 1.5D + entity.m_20205_();
        return new Vec3(
                entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * distance,
                entity.m_20186_() + entity.m_20206_() * 0.6D - Math.sin(pitch) * distance,
                entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * distance);
    }

    private static void playChargeCompleteSound(ServerLevel level, Vec3 position) {
        SoundEvent sound = GameContentRegistry.findSound(ResourceLocation.fromNamespaceAndPath("minecraft", "entity.generic.explode"));
        // If the sound lookup finds nothing, no sound plays; the null player excludes nobody from
        // hearing it.
        if (sound != null) {
            level.m_5594_((Player) null, BlockPos.m_274446_(position), sound, SoundSource.NEUTRAL, 1.0f, 1.0f);
        }
    }

    /**
     * Returns a horizontal vector 0.5 long, perpendicular to the travel direction. For purely
     * vertical travel, whose horizontal part is near zero, the entity's facing yaw is used instead
     * so normalizing never works on a zero vector.
     */
    private static Vec3 flowerTravelLateral(Entity entity, Vec3 start, Vec3 end) {
        Vec3 horizontal = new Vec3(end.f_82479_ - start.f_82479_, 0.0D, end.f_82481_ - start.f_82481_);
        horizontal = horizontal.m_82556_() < 1.0E-6D ? LookTargeting.yawDirection(entity) : horizontal.m_82541_();
        return new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_).m_82541_().m_82490_(TRAVEL_PARTICLE_HALF_WIDTH);
    }

    private static void spawnTravelParticleCluster(ServerLevel level, Vec3 center, Vec3 lateral, int countPerPoint) {
        level.m_8767_(flowerParticle(), center.f_82479_, center.f_82480_, center.f_82481_, countPerPoint, 0.05D, 0.05D, 0.05D, 0.01D);
        Vec3 left = center.m_82549_(lateral);
        level.m_8767_(flowerParticle(), left.f_82479_, left.f_82480_, left.f_82481_, countPerPoint, 0.05D, 0.05D, 0.05D, 0.01D);
        Vec3 right = center.m_82546_(lateral);
        level.m_8767_(flowerParticle(), right.f_82479_, right.f_82480_, right.f_82481_, countPerPoint, 0.05D, 0.05D, 0.05D, 0.01D);
    }

    private static SimpleParticleType flowerParticle() {
        return JjcParticles.get(JjcParticle.PARTICLE_FLOWER);
    }

}
