/*
 * Describes the mapping between a domain's exterior region and its interior region in the domain
 * dimension, and saves it to and loads it from NBT. Only the component of an offset along the
 * horizontal sweep axis is scaled, by interiorRadius / exteriorRadius inward and by its inverse
 * outward; the vertical part and the horizontal part across the axis keep their size. The compact
 * constructor validates every instance, including those built by withExteriorRadius and load.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

record DomainSpaceTransform(
        ResourceKey<Level> exteriorDimension,
        Vec3 exteriorCenter,
        Vec3 interiorCenter,
        Vec3 sweepAxis,
        double interiorRadius,
        double exteriorRadius
) {
    private static final String EXTERIOR_DIMENSION = "exterior_dimension";
    private static final String EXTERIOR_CENTER = "exterior_center";
    private static final String INTERIOR_CENTER = "interior_center";
    private static final String SWEEP_AXIS = "sweep_axis";
    private static final String INTERIOR_RADIUS = "interior_radius";
    private static final String EXTERIOR_RADIUS = "exterior_radius";

    /**
     * A null dimension or centre throws, the sweep axis is replaced by its horizontal unit vector,
     * and both radii must be strictly positive, where the negated comparison also rejects NaN.
     */
    DomainSpaceTransform {
        if (exteriorDimension == null || exteriorCenter == null || interiorCenter == null) {
            throw new IllegalArgumentException("Domain dimension and centers must be present");
        }
        sweepAxis = horizontalUnit(sweepAxis);
        if (!(interiorRadius > 0.0) || !(exteriorRadius > 0.0)) {
            throw new IllegalArgumentException("Domain radii must be positive");
        }
    }

    /**
     * Changing one radius changes the scale of every later mapping, and the new value is checked
     * by the constructor.
     */
    DomainSpaceTransform withExteriorRadius(double nextExteriorRadius) {
        return new DomainSpaceTransform(
                exteriorDimension,
                exteriorCenter,
                interiorCenter,
                sweepAxis,
                interiorRadius,
                nextExteriorRadius
        );
    }

    double scale() {
        return interiorRadius / exteriorRadius;
    }

    /**
     * Unlike the position mappings, this scales the whole distance rather than one axis component.
     */
    double toInteriorRadius(double exteriorDistance) {
        return exteriorDistance * scale();
    }

    /**
     * For example, interior radius 10, exterior radius 40 and axis +Z give scale 0.25, so an
     * offset (8, 3, 4) becomes (8, 3, 1) from the interior centre.
     */
    Vec3 toInterior(Vec3 exteriorPosition) {
        return interiorCenter.m_82549_(scaleAlongSweepAxis(exteriorPosition.m_82546_(exteriorCenter), scale()));
    }

    /**
     * This is the inverse of toInterior: it divides the along-axis part by the scale, so (8, 3, 1)
     * maps back to (8, 3, 4).
     */
    Vec3 toExterior(Vec3 interiorPosition) {
        return exteriorCenter.m_82549_(scaleAlongSweepAxis(interiorPosition.m_82546_(interiorCenter), 1.0 / scale()));
    }

    /**
     * Works through the Vec3 mapping and converts the result back to a block position.
     */
    BlockPos toInterior(BlockPos exteriorPosition) {
        return BlockPos.m_274446_(toInterior(Vec3.m_82512_(exteriorPosition)));
    }

    /**
     * Keeps the depth from the boundary instead of scaling it. With exterior radius 40 and
     * interior radius 10, a point 38 from the centre is 2 inside, so it maps to 8 from the
     * interior centre in the same direction.
     */
    Vec3 toInteriorBoundary(Vec3 exteriorPosition) {
        Vec3 fromCenter = exteriorPosition.m_82546_(exteriorCenter);
        double distance = fromCenter.m_82553_();
        // The centre has no direction, and the division below would be by zero.
        if (!(distance > 0.0)) {
            throw new IllegalArgumentException("A domain boundary position cannot be its center");
        }
        double depthFromBoundary = exteriorRadius - distance;
        return interiorCenter.m_82549_(fromCenter.m_82490_((interiorRadius - depthFromBoundary) / distance));
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The dimension is stored as its location string and each vector as a nested tag with x, y
        // and z.
        tag.m_128359_(EXTERIOR_DIMENSION, exteriorDimension.m_135782_().toString());
        putVec3(tag, EXTERIOR_CENTER, exteriorCenter);
        putVec3(tag, INTERIOR_CENTER, interiorCenter);
        putVec3(tag, SWEEP_AXIS, sweepAxis);
        tag.m_128347_(INTERIOR_RADIUS, interiorRadius);
        tag.m_128347_(EXTERIOR_RADIUS, exteriorRadius);
        return tag;
    }

    /**
     * Absent entries read as zero under CompoundTag defaults, so a missing radius fails the
     * constructor and a missing sweep axis falls back to +Z.
     */
    static DomainSpaceTransform load(CompoundTag tag) {
        return new DomainSpaceTransform(
                ResourceKey.m_135785_(Registries.f_256858_, requireLocation(tag.m_128461_(EXTERIOR_DIMENSION))),
                getVec3(tag, EXTERIOR_CENTER),
                getVec3(tag, INTERIOR_CENTER),
                getVec3(tag, SWEEP_AXIS),
                tag.m_128459_(INTERIOR_RADIUS),
                tag.m_128459_(EXTERIOR_RADIUS)
        );
    }

    private Vec3 scaleAlongSweepAxis(Vec3 vector, double horizontalScale) {
        // Splits the vector into its projection on the unit sweep axis and the rest, and scales
        // only the projection.
        Vec3 along = sweepAxis.m_82490_(vector.m_82526_(sweepAxis));
        Vec3 across = vector.m_82546_(along);
        return across.m_82549_(along.m_82490_(horizontalScale));
    }

    private static Vec3 horizontalUnit(Vec3 vector) {
        if (vector == null) {
            throw new IllegalArgumentException("Domain sweep axis must be present");
        }
        Vec3 horizontal = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        // A vertical or zero axis, whose horizontal length squared is at most 1e-10, falls back to
        // +Z (0, 0, 1).
        return horizontal.m_82556_() > 1.0E-10 ? horizontal.m_82541_() : new Vec3(0.0, 0.0, 1.0);
    }

    private static void putVec3(CompoundTag parent, String key, Vec3 value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("x", value.f_82479_);
        tag.m_128347_("y", value.f_82480_);
        tag.m_128347_("z", value.f_82481_);
        parent.m_128365_(key, tag);
    }

    private static Vec3 getVec3(CompoundTag parent, String key) {
        CompoundTag tag = parent.m_128469_(key);
        return new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"));
    }

    private static ResourceLocation requireLocation(String value) {
        ResourceLocation location = ResourceLocation.m_135820_(value);
        // An unparsable location comes back as null and is turned into an exception here.
        if (location == null) {
            throw new IllegalArgumentException("Invalid exterior dimension " + value);
        }
        return location;
    }
}
