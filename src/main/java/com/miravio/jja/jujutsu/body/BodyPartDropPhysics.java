/*
 * Computes how a severed body part leaves its owner and how it then tumbles and comes to rest.
 * resolvePartCenter places the part on the owner's box. standardMassDenominator and massRatio turn
 * part max health into a mass share. resolveCuboid sizes the part. resolveLaunch combines these
 * with the knockback and hit source into a launch velocity, a starting yaw rotation and a spin.
 * integrate advances that rotation, settle snaps it onto a resting face, and enclosingDimensions
 * derives a collision box from the rotated cuboid. Degenerate or non-finite input falls back to
 * zero vectors or the identity rotation rather than propagating NaN.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class BodyPartDropPhysics {
    private static final double EPSILON = 1.0E-9D;
    private static final double STANDARD_WIDTH = 0.6D;
    private static final double STANDARD_HEIGHT = 1.8D;
    private static final double TORSO_AND_ARM_CENTER_RATIO = 0.5625D;
    private static final double EXTRA_ARM_CENTER_RATIO = 0.4375D;
    private static final double LEG_CENTER_RATIO = 0.1875D;
    private static final double ARM_CENTER_HALF_WIDTH_RATIO = 1.25D;
    private static final double LEG_CENTER_HALF_WIDTH_RATIO = 5.0D / 12.0D;

    private BodyPartDropPhysics() {
    }

    static Vec3 resolvePartCenter(AABB ownerBox, float ownerYaw, BodyPart part) {
        if (ownerBox == null) {
            return Vec3.f_82478_;
        }
        BodyPart resolvedPart = part == null ? BodyPart.TORSO : part;
        // Floored at EPSILON so a zero-size box still yields a defined, if tiny, offset. For a
        // standard 0.6-wide owner halfWidth is 0.3, giving arm offsets of 0.375 and leg offsets of
        // 0.125.
        double halfWidth = Math.max(ownerBox.m_82362_() * 0.5D, EPSILON);
        double lateralOffset = switch (resolvedPart) {
            case RIGHT_ARM, RIGHT_EXTRA_ARM -> halfWidth * ARM_CENTER_HALF_WIDTH_RATIO;
            case LEFT_ARM, LEFT_EXTRA_ARM -> -halfWidth * ARM_CENTER_HALF_WIDTH_RATIO;
            case RIGHT_LEG -> halfWidth * LEG_CENTER_HALF_WIDTH_RATIO;
            case LEFT_LEG -> -halfWidth * LEG_CENTER_HALF_WIDTH_RATIO;
            default -> 0.0D;
        };
        // Fraction of box height above its base; for a 1.8-tall owner this puts torso and arms at
        // 1.0125, extra arms at 0.7875 and legs at 0.3375.
        double heightRatio = switch (resolvedPart) {
            case RIGHT_EXTRA_ARM, LEFT_EXTRA_ARM -> EXTRA_ARM_CENTER_RATIO;
            case RIGHT_LEG, LEFT_LEG -> LEG_CENTER_RATIO;
            default -> TORSO_AND_ARM_CENTER_RATIO;
        };
        double yawRadians = Math.toRadians(ownerYaw);
        // At yaw 0 this is (-1, 0, 0), so positive (right-side) offsets move toward negative x.
        Vec3 right = new Vec3(-Math.cos(yawRadians), 0.0D, -Math.sin(yawRadians));
        Vec3 ownerCenter = new Vec3(
                ownerBox.m_82399_().f_82479_,
                ownerBox.f_82289_ + ownerBox.m_82376_() * heightRatio,
                ownerBox.m_82399_().f_82481_);
        return ownerCenter.m_82549_(right.m_82490_(lateralOffset));
    }

    static Vec3 resolveLaunchDirection(
            Vec3 ownerCenter,
            Vec3 partCenter,
            @Nullable Vec3 sourceCenter,
            Vec3 knockback,
            double ownerWidth,
            double ownerHeight) {
        // Normalized knockback, or zero if knockback is null, non-finite or near zero; used
        // whenever the source geometry cannot define a direction.
        Vec3 fallback = safeNormalize(knockback);
        if (ownerCenter == null || partCenter == null || sourceCenter == null) {
            return fallback;
        }

        // Points away from the hit source; a source at the owner's center gives zero and drops to
        // the fallback.
        Vec3 outward = safeNormalize(ownerCenter.m_82546_(sourceCenter));
        if (outward.m_82556_() <= EPSILON) {
            return fallback;
        }

        // Tilt the outward direction by the part's offset perpendicular to it,
        // scaled by the owner's half width and half height.
        Vec3 partOffset = partCenter.m_82546_(ownerCenter);
        Vec3 localOffset = partOffset.m_82546_(outward.m_82490_(partOffset.m_82526_(outward)));
        double widthForward = Math.max(ownerWidth * 0.5D, EPSILON);
        double heightUp = Math.max(ownerHeight * 0.5D, EPSILON);
        // Dividing by half width means an arm 0.375 off a 0.6-wide owner contributes 1.25, tilting
        // the direction by about 51 degrees from outward.
        Vec3 horizontal = new Vec3(localOffset.f_82479_, 0.0D, localOffset.f_82481_).m_82490_(1.0D / widthForward);
        Vec3 vertical = new Vec3(0.0D, localOffset.f_82480_ / heightUp, 0.0D);
        Vec3 roll = horizontal.m_82549_(vertical);
        // The unequal horizontal and vertical scaling can reintroduce a component along outward;
        // removing it again keeps roll a pure tilt that cannot lengthen or reverse the outward
        // push.
        roll = roll.m_82546_(outward.m_82490_(roll.m_82526_(outward)));
        Vec3 direction = outward.m_82549_(roll);
        direction = safeNormalize(direction);

        // If both the tilted direction and the fallback are degenerate, plain outward is returned.
        return direction.m_82556_() <= EPSILON
                ? (fallback.m_82556_() <= EPSILON ? outward : fallback)
                : direction;
    }

    static double standardMassDenominator(PlayerBodyHealthState state) {
        // Zero signals "no mass data" and makes massRatio return zero, which in turn zeroes launch
        // speed.
        if (state == null || !state.isInitialized()) {
            return 0.0D;
        }
        double total = 0.0D;
        for (BodyPart standard : BodyPart.standardParts()) {
            total += Math.max(state.getMaxHealth(standard), 0.0F);
        }
        // Negative max health is clamped per part so it cannot reduce the total; an overflowing
        // sum becomes zero.
        return Double.isFinite(total) ? total : 0.0D;
    }

    /**
     * Fraction of total standard-part health held by this part; for example 4 of 20 gives 0.2.
     */
    static double massRatio(float partMaxHealth, double standardMassDenominator) {
        double ratio = standardMassDenominator > EPSILON
                ? Math.max(partMaxHealth, 0.0F) / standardMassDenominator
                : 0.0D;
        return Double.isFinite(ratio) ? ratio : 0.0D;
    }

    static Cuboid resolveCuboid(double ownerWidth, double ownerHeight, BodyPart part) {
        // Non-positive or non-finite owner sizes fall back to the standard size, so scale becomes
        // 1.
        double sideScale = positive(ownerWidth, STANDARD_WIDTH) / STANDARD_WIDTH;
        double heightScale = positive(ownerHeight, STANDARD_HEIGHT) / STANDARD_HEIGHT;
        boolean torso = part == BodyPart.TORSO;
        // An owner 1.2 wide and 3.6 tall yields a torso of 1.0 x 1.5 x 0.5 and other parts of 0.5
        // x 1.5 x 0.5.
        double x = (torso ? 0.5D : 0.25D) * sideScale;
        double y = 0.75D * heightScale;
        double z = 0.25D * sideScale;
        return new Cuboid(x, y, z);
    }

    static Launch resolveLaunch(
            Vec3 velocity,
            Vec3 ownerCenter,
            Vec3 partCenter,
            @Nullable Vec3 sourceCenter,
            Vec3 knockback,
            double massRatio,
            float ownerYaw,
            Cuboid cuboid,
            double ownerWidth,
            double ownerHeight) {
        Vec3 safeVelocity = finite(velocity) ? velocity : Vec3.f_82478_;
        Vec3 safeKnockback = finite(knockback) ? knockback : Vec3.f_82478_;
        // Speed is knockback magnitude scaled by mass share, so a part holding 0.2 of total health
        // flies at a fifth of the knockback.
        double speed = Math.sqrt(safeKnockback.m_82556_()) * Math.max(massRatio, 0.0D);
        Vec3 direction = resolveLaunchDirection(
                ownerCenter,
                partCenter,
                sourceCenter,
                safeKnockback,
                ownerWidth,
                ownerHeight);
        // Reference comparison works because safeNormalize returns this exact constant for
        // degenerate input.
        Vec3 launchVelocity = direction == Vec3.f_82478_ ? Vec3.f_82478_ : direction.m_82490_(speed);
        BodyPartDropRotation rotation = BodyPartDropRotation.yawDegrees(ownerYaw);
        Vec3 angularVelocity = Vec3.f_82478_;

        // Spin is only given when there is a hit source and real launch speed; otherwise the part
        // keeps zero angular velocity.
        if (sourceCenter != null && speed > EPSILON) {
            Vec3 outward = safeNormalize(ownerCenter.m_82546_(sourceCenter));
            if (outward.m_82556_() > EPSILON) {
                Vec3 partOffset = partCenter.m_82546_(ownerCenter);
                Vec3 lateralOffset = partOffset.m_82546_(outward.m_82490_(partOffset.m_82526_(outward)));
                angularVelocity = angularVelocity(
                        rotation,
                        lateralOffset.m_82490_(-1.0D),
                        launchVelocity,
                        massRatio,
                        cuboid);
            }
        }

        // The launch is added to, not substituted for, the incoming velocity.
        return new Launch(safeVelocity.m_82549_(launchVelocity), rotation, angularVelocity);
    }

    static Vec3 angularVelocity(
            BodyPartDropRotation rotation,
            Vec3 contactOffsetFromCenter,
            Vec3 launchVelocity,
            double mass,
            Cuboid cuboid) {
        // mass here is the mass ratio, so a part with zero share never spins.
        if (rotation == null || cuboid == null || mass <= EPSILON
                || contactOffsetFromCenter == null
                || launchVelocity == null) {
            return Vec3.f_82478_;
        }

        // Solve L = r x p in the part's local frame with the cuboid's inertia,
        // then rotate the resulting angular velocity back to world space.
        Vec3 localLever = rotation.inverseRotate(contactOffsetFromCenter);
        Vec3 localImpulse = rotation.inverseRotate(launchVelocity.m_82490_(mass));
        Vec3 angularMomentum = localLever.m_82537_(localImpulse);

        // Solid-cuboid moments of inertia. Because both impulse and inertia scale with mass, mass
        // cancels out of the result and matters only through the guard above.
        double ix = mass * (cuboid.y * cuboid.y + cuboid.z * cuboid.z) / 12.0D;
        double iy = mass * (cuboid.x * cuboid.x + cuboid.z * cuboid.z) / 12.0D;
        double iz = mass * (cuboid.x * cuboid.x + cuboid.y * cuboid.y) / 12.0D;
        Vec3 localAngularVelocity = new Vec3(
                divide(angularMomentum.f_82479_, ix),
                divide(angularMomentum.f_82480_, iy),
                divide(angularMomentum.f_82481_, iz));

        Vec3 worldAngularVelocity = rotation.rotate(localAngularVelocity);
        return finite(worldAngularVelocity) ? worldAngularVelocity : Vec3.f_82478_;
    }

    /**
     * Treats angularVelocity as radians per call: its length is the angle and its direction the
     * axis. Non-finite spin resets to identity instead of keeping the current rotation.
     */
    static BodyPartDropRotation integrate(BodyPartDropRotation rotation, Vec3 angularVelocity) {
        if (rotation == null || angularVelocity == null || !finite(angularVelocity)) {
            return BodyPartDropRotation.IDENTITY;
        }
        double speed = Math.sqrt(angularVelocity.m_82556_());
        if (speed <= EPSILON) {
            return rotation.normalized();
        }
        // Pre-multiplying applies the increment after the current rotation, that is, about a
        // world-space axis.
        return BodyPartDropRotation.axisAngle(angularVelocity, speed).multiply(rotation);
    }

    static BodyPartDropRotation settle(BodyPartDropRotation rotation, BodyPart part) {
        BodyPartDropRotation current = rotation == null
                ? BodyPartDropRotation.IDENTITY
                : rotation.normalized();
        // Only faces perpendicular to the local x or z axes are candidates, so a part never
        // settles on the ends of its long y side; the torso may rest only on its front or back.
        Vec3[] localStableFaces = part == BodyPart.TORSO
                ? new Vec3[]{new Vec3(0.0D, 0.0D, 1.0D), new Vec3(0.0D, 0.0D, -1.0D)}
                : new Vec3[]{
                        new Vec3(1.0D, 0.0D, 0.0D),
                        new Vec3(-1.0D, 0.0D, 0.0D),
                        new Vec3(0.0D, 0.0D, 1.0D),
                        new Vec3(0.0D, 0.0D, -1.0D)};

        Vec3 bestNormal = localStableFaces[0];
        double bestAlignment = -Double.MAX_VALUE;
        Vec3 gravity = new Vec3(0.0D, -1.0D, 0.0D);
        for (Vec3 face : localStableFaces) {
            Vec3 normal = current.rotate(face);
            double alignment = normal.m_82526_(gravity);
            // Strict comparison means the earliest face in the array wins ties.
            if (alignment > bestAlignment) {
                bestAlignment = alignment;
                bestNormal = normal;
            }
        }

        // Rotates the lowest-facing candidate exactly onto straight down; an exactly upward normal
        // takes the 180-degree branch of fromTo.
        BodyPartDropRotation correction = BodyPartDropRotation.fromTo(bestNormal, gravity);
        return correction.multiply(current);
    }

    static EntityDimensions enclosingDimensions(Cuboid cuboid, BodyPartDropRotation rotation) {
        BodyPartDropRotation safeRotation = rotation == null
                ? BodyPartDropRotation.IDENTITY
                : rotation.normalized();
        Vec3 rotatedX = safeRotation.rotate(new Vec3(cuboid.x, 0.0D, 0.0D));
        Vec3 rotatedY = safeRotation.rotate(new Vec3(0.0D, cuboid.y, 0.0D));
        Vec3 rotatedZ = safeRotation.rotate(new Vec3(0.0D, 0.0D, cuboid.z));
        // Summing absolute components of the three rotated edges gives the extent of the
        // axis-aligned box enclosing the rotated cuboid; unrotated, a torso gives 0.5, 0.75 and
        // 0.25.
        double width = Math.abs(rotatedX.f_82479_) + Math.abs(rotatedY.f_82479_) + Math.abs(rotatedZ.f_82479_);
        double height = Math.abs(rotatedX.f_82480_) + Math.abs(rotatedY.f_82480_) + Math.abs(rotatedZ.f_82480_);
        double length = Math.abs(rotatedX.f_82481_) + Math.abs(rotatedY.f_82481_) + Math.abs(rotatedZ.f_82481_);
        // Width takes the larger horizontal extent because the collision box is square in plan;
        // both sizes are floored at 0.05.
        float collisionWidth = (float) Math.max(Math.max(width, length), 0.05D);
        float collisionHeight = (float) Math.max(height, 0.05D);
        return EntityDimensions.m_20398_(collisionWidth, collisionHeight);
    }

    private static Vec3 safeNormalize(Vec3 value) {
        return value == null || !finite(value) || value.m_82556_() <= EPSILON
                ? Vec3.f_82478_
                : value.m_82541_();
    }

    private static double positive(double value, double fallback) {
        return Double.isFinite(value) && value > EPSILON ? value : fallback;
    }

    private static double divide(double numerator, double denominator) {
        // Near-zero inertia yields no spin rather than an enormous value.
        return Math.abs(denominator) > EPSILON ? numerator / denominator : 0.0D;
    }

    private static boolean finite(Vec3 value) {
        return value != null
                && Double.isFinite(value.f_82479_)
                && Double.isFinite(value.f_82480_)
                && Double.isFinite(value.f_82481_);
    }

    record Cuboid(double x, double y, double z) {
        /**
         * Non-positive or non-finite sides fall back to a standard non-torso part's size.
         */
        Cuboid {
            x = positive(x, 0.25D);
            y = positive(y, 0.75D);
            z = positive(z, 0.25D);
        }
    }

    record Launch(Vec3 velocity, BodyPartDropRotation rotation, Vec3 angularVelocity) {
    }
}
