/*
 * Keeps a domain caster's base radius and current radius in the entity's persistent data, and
 * passes every value through DomainRadiusBoundsPolicy. The read methods fall back to a sanitized
 * default when no positive value is stored, and they clamp the current radius between a minimum
 * and a maximum derived from the base. The capture and restore pair saves the raw stored values,
 * including whether each key was present, and writes them back exactly. initialize and
 * resetInitialRadius set base and current to the same sanitized value and clear the auto-radius
 * progress.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

final class DomainExpansionRadiusState {

    private DomainExpansionRadiusState() {
    }

    /**
     * Also drops the auto-radius progress key, which setRuntimeRadii and the snapshot methods
     * never touch.
     */
    static void clear(Entity entity) {
        EntityPersistentData.clear(entity, DomainEntityData.DE_BASE_RADIUS);
        EntityPersistentData.clear(entity, DomainEntityData.DE_CURRENT_RADIUS);
        EntityPersistentData.clear(entity, DomainEntityData.DE_AUTO_RADIUS_PROGRESS);
    }

    static double resolveBaseRadius(@Nullable Entity caster, double defaultRadius) {
        // A stored base of zero or below counts as unset, so the sanitized default wins.
        if (caster == null || EntityPersistentData.get(caster, DomainEntityData.DE_BASE_RADIUS) <= 0.0D) {
            return DomainRadiusBoundsPolicy.sanitize(defaultRadius);
        }
        return DomainRadiusBoundsPolicy.sanitize(EntityPersistentData.get(caster, DomainEntityData.DE_BASE_RADIUS));
    }

    static double resolveCurrentRadius(@Nullable Entity caster, double defaultRadius) {
        if (caster == null) {
            return DomainRadiusBoundsPolicy.sanitize(defaultRadius);
        }

        // The base is resolved first because the clamp bounds for the current radius are derived
        // from it.
        double fallbackBase = resolveBaseRadius(caster, defaultRadius);
        double storedCurrent = EntityPersistentData.get(caster, DomainEntityData.DE_CURRENT_RADIUS);
        // A non-positive stored current falls back to the base without clamping, so a fresh caster
        // reads current equal to base.
        if (storedCurrent <= 0.0D) {
            return fallbackBase;
        }
        // Clamps to the range from minimumRadius(caster, base) to maximumRadius(base); a stored
        // current above the maximum comes back as the maximum.
        return Mth.m_14008_(
            storedCurrent,
            DomainRadiusBoundsPolicy.minimumRadius(caster, fallbackBase),
            DomainRadiusBoundsPolicy.maximumRadius(fallbackBase)
        );
    }

    static void setRuntimeRadii(Entity caster, double baseRadius, double currentRadius) {
        if (caster == null) {
            return;
        }

        double normalizedBase = DomainRadiusBoundsPolicy.sanitize(baseRadius);
        // The current radius is clamped against the new normalized base, not against any
        // previously stored base.
        double normalizedCurrent = Mth.m_14008_(
            DomainRadiusBoundsPolicy.sanitize(currentRadius),
            DomainRadiusBoundsPolicy.minimumRadius(caster, normalizedBase),
            DomainRadiusBoundsPolicy.maximumRadius(normalizedBase)
        );
        EntityPersistentData.set(caster, DomainEntityData.DE_BASE_RADIUS, normalizedBase);
        EntityPersistentData.set(caster, DomainEntityData.DE_CURRENT_RADIUS, normalizedCurrent);
    }

    /**
     * Stores raw values without sanitizing, and keeps presence flags so that a missing key and a
     * stored zero can be told apart on restore.
     */
    static DomainExpansionRadiusRuntime.RuntimeRadiusSnapshot captureRuntimeRadii(@Nullable Entity caster) {
        if (caster == null) {
            return DomainExpansionRadiusRuntime.RuntimeRadiusSnapshot.EMPTY;
        }

        CompoundTag data = caster.getPersistentData();
        return new DomainExpansionRadiusRuntime.RuntimeRadiusSnapshot(
            EntityPersistentData.contains(data, DomainEntityData.DE_BASE_RADIUS),
            EntityPersistentData.get(data, DomainEntityData.DE_BASE_RADIUS),
            EntityPersistentData.contains(data, DomainEntityData.DE_CURRENT_RADIUS),
            EntityPersistentData.get(data, DomainEntityData.DE_CURRENT_RADIUS)
        );
    }

    static void restoreRuntimeRadii(
        @Nullable Entity caster,
        @Nullable DomainExpansionRadiusRuntime.RuntimeRadiusSnapshot radiusSnapshot
    ) {
        if (caster == null || radiusSnapshot == null) {
            return;
        }

        CompoundTag data = caster.getPersistentData();
        // A key that was absent at capture time is cleared rather than left at its present value,
        // so the data matches the snapshot.
        if (radiusSnapshot.hasBaseRadius()) {
            EntityPersistentData.set(data, DomainEntityData.DE_BASE_RADIUS, radiusSnapshot.baseRadius());
        } else {
            EntityPersistentData.clear(data, DomainEntityData.DE_BASE_RADIUS);
        }

        if (radiusSnapshot.hasCurrentRadius()) {
            EntityPersistentData.set(data, DomainEntityData.DE_CURRENT_RADIUS, radiusSnapshot.currentRadius());
        } else {
            EntityPersistentData.clear(data, DomainEntityData.DE_CURRENT_RADIUS);
        }
    }

    /**
     * Works on a raw tag, so callers can use it without an entity; a null tag is ignored.
     */
    static void resetInitialRadius(CompoundTag data, double baseRadius) {
        if (data == null) {
            return;
        }
        double sanitized = DomainRadiusBoundsPolicy.sanitize(baseRadius);
        EntityPersistentData.set(data, DomainEntityData.DE_BASE_RADIUS, sanitized);
        EntityPersistentData.set(data, DomainEntityData.DE_CURRENT_RADIUS, sanitized);
        EntityPersistentData.clear(data, DomainEntityData.DE_AUTO_RADIUS_PROGRESS);
    }

    /**
     * Returns the sanitized radius even when the caster is null and nothing is written.
     */
    static double initialize(Entity caster, double baseRadius) {
        double sanitized = DomainRadiusBoundsPolicy.sanitize(baseRadius);
        if (caster != null) {
            resetInitialRadius(caster.getPersistentData(), sanitized);
        }
        return sanitized;
    }

    /**
     * No null check on the caster; it writes only when the stored base is zero or below, and then
     * seeds both base and current with the sanitized fallback.
     */
    static double ensureBaseRadius(Entity caster, double fallbackRadius) {
        double stored = EntityPersistentData.get(caster, DomainEntityData.DE_BASE_RADIUS);
        if (stored <= 0.0D) {
            stored = DomainRadiusBoundsPolicy.sanitize(fallbackRadius);
            EntityPersistentData.set(caster, DomainEntityData.DE_BASE_RADIUS, stored);
            EntityPersistentData.set(caster, DomainEntityData.DE_CURRENT_RADIUS, stored);
        }
        // An already positive stored base is returned as stored, without passing through sanitize.
        return stored;
    }
}
