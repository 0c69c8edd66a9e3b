/*
 * Writes a particle's level and previous-position fields by reflection, trying a list of candidate
 * names for each field. Every public call resolves the field from the particle's class upward, or
 * reuses the handle cached in a static field. It then stores the returned handle back into that
 * cache. A failed lookup or write returns null, which clears the cache so the next call resolves
 * again.
 */
package com.miravio.jja.hook.minecraft.client;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.phys.Vec3;

public final class ParticleHook {

    /**
     * Each array holds the candidate names for one field, tried in this order against every class
     * in the particle's hierarchy.
     */
    private static final String[] LEVEL_FIELD_NAMES = { "level", "f_107208_", "field_3851", "c" };
    private static final String[] XO_FIELD_NAMES = { "xo", "f_107209_", "field_3858", "d" };
    private static final String[] YO_FIELD_NAMES = { "yo", "f_107210_", "field_3838", "e" };
    private static final String[] ZO_FIELD_NAMES = { "zo", "f_107211_", "field_3856", "f" };

    /**
     * Null until first resolved, and set back to null after any failed lookup or write; all four
     * caches are shared by every particle.
     */
    @Nullable
    private static Field levelField;
    @Nullable
    private static Field xoField;
    @Nullable
    private static Field yoField;
    @Nullable
    private static Field zoField;

    private ParticleHook() {
    }

    /**
     * Sets the particle's level field reflectively, trying each known mapped name.
     */
    public static void setLevel(Particle particle, ClientLevel level) {
        levelField = setFieldValue(particle, LEVEL_FIELD_NAMES, levelField, level);
    }

    /**
     * Sets the particle's {@code xo/yo/zo} fields reflectively, trying each known mapped name.
     */
    public static void setOldPosition(Particle particle, Vec3 position) {
        // A null position skips all three writes and leaves the cached handles as they were.
        if (position == null) {
            return;
        }

        // Each coordinate is written and cached on its own, so a failure on one axis does not stop
        // the others.
        xoField = setFieldValue(particle, XO_FIELD_NAMES, xoField, position.f_82479_);
        yoField = setFieldValue(particle, YO_FIELD_NAMES, yoField, position.f_82480_);
        zoField = setFieldValue(particle, ZO_FIELD_NAMES, zoField, position.f_82481_);
    }

    @Nullable
    private static Field setFieldValue(Particle particle, String[] names, @Nullable Field cachedField, Object value) {
        // A null particle keeps the existing cache instead of clearing it.
        if (particle == null) {
            return cachedField;
        }

        // A field resolved once is cached and reused for every later particle whose class declares or inherits it.
        Field field = cachedField == null || !cachedField.getDeclaringClass().isInstance(particle)
                ? resolveField(particle, names) : cachedField;
        // No candidate name exists anywhere in the hierarchy; returning null makes the caller drop
        // its cached handle.
        if (field == null) {
            return null;
        }

        try {
            field.set(particle, value);
            return field;
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    @Nullable
    private static Field resolveField(Particle particle, String[] names) {
        if (particle == null) {
            return null;
        }

        // Walks from the runtime class up to Object, trying all names in one class before moving
        // to its superclass, so a match in the most derived class wins.
        for (Class<?> type = particle.getClass(); type != null; type = type.getSuperclass()) {
            for (String name : names) {
                try {
                    Field field = type.getDeclaredField(name);
                    // Makes non-public fields writable through Field.set.
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException ignored) {
                    // Try the next known field name in this class/superclass.
                }
            }
        }
        return null;
    }
}
