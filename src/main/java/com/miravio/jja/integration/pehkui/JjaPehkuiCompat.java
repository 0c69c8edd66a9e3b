/*
 * Reaches Pehkui's scale classes only by name, so no Pehkui type is linked at compile time. Each
 * call first checks that the entity is non-null and that Pehkui is loaded. Base and height changes
 * go through the entity's ScaleData, found by scaleData. The motion and bounding-box scales are
 * read from static ScaleUtils methods. A missing class or method, a failed call or a non-Float
 * result falls back to NEUTRAL_SCALE or does nothing, so callers never see a reflection exception.
 */
package com.miravio.jja.integration.pehkui;

import com.miravio.jja.integration.forge.ModPresence;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Reaches Pehkui's scale API by reflection, so Pehkui stays optional. Without Pehkui, or for a
 * null entity, every scale reads 1 and every change does nothing.
 */
final class JjaPehkuiCompat {
    static final String MODID = "pehkui";
    private static final String SCALE_TYPES = "virtuoel.pehkui.api.ScaleTypes";
    private static final String SCALE_TYPE = "virtuoel.pehkui.api.ScaleType";
    private static final String SCALE_DATA = "virtuoel.pehkui.api.ScaleData";
    private static final String SCALE_UTILS = "virtuoel.pehkui.util.ScaleUtils";
    /**
     * The value every getter returns when Pehkui cannot answer.
     */
    private static final float NEUTRAL_SCALE = 1.0F;

    private JjaPehkuiCompat() {
    }

    static boolean isPehkuiLoaded() {
        return ModPresence.isLoaded(MODID);
    }

    /**
     * A null ScaleData gives NEUTRAL_SCALE straight away. Otherwise floatValue reads getBaseScale,
     * which can still fall back to NEUTRAL_SCALE.
     */
    static float getBaseScale(@Nullable Entity entity) {
        Object data = scaleData(entity, "BASE");
        return data == null ? NEUTRAL_SCALE : floatValue(data, "getBaseScale");
    }

    static void setBaseScale(@Nullable Entity entity, float scale) {
        Object data = scaleData(entity, "BASE");
        if (data != null) {
            invoke(data, "setBaseScale", scale);
        }
    }

    static void resetBaseScale(@Nullable Entity entity) {
        Object data = scaleData(entity, "BASE");
        if (data != null) {
            invoke(data, "resetScale");
        }
    }

    static void resetHeightScale(@Nullable Entity entity) {
        Object data = scaleData(entity, "HEIGHT");
        if (data != null) {
            invoke(data, "resetScale");
        }
    }

    static float getMotionScale(@Nullable Entity entity) {
        return utilScale(entity, "getMotionScale");
    }

    static float getBoundingBoxWidthScale(@Nullable Entity entity) {
        return utilScale(entity, "getBoundingBoxWidthScale");
    }

    static float getBoundingBoxHeightScale(@Nullable Entity entity) {
        return utilScale(entity, "getBoundingBoxHeightScale");
    }

    /**
     * The entity's ScaleData for the named ScaleTypes constant, or null.
     */
    @Nullable
    private static Object scaleData(@Nullable Entity entity, String scaleTypeName) {
        // Checked before any Class.forName, so nothing is looked up by reflection when Pehkui is
        // absent.
        if (entity == null || !isPehkuiLoaded()) {
            return null;
        }
        try {
            Class<?> scaleTypes = Class.forName(SCALE_TYPES);
            // The scale type is a public static field of ScaleTypes, named by scaleTypeName, so
            // get(null) reads it without an instance.
            Object scaleType = scaleTypes.getField(scaleTypeName).get(null);
            // ScaleType is loaded through the loader that loaded ScaleTypes, without initialising
            // it, so both names resolve to the same Pehkui classes.
            Class<?> scaleTypeClass = Class.forName(SCALE_TYPE, false, scaleTypes.getClassLoader());
            return scaleTypeClass.getMethod("getScaleData", Entity.class).invoke(scaleType, entity);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            return null;
        }
    }

    private static float utilScale(@Nullable Entity entity, String methodName) {
        if (entity == null || !isPehkuiLoaded()) {
            return NEUTRAL_SCALE;
        }
        try {
            // A null receiver works because the ScaleUtils methods are looked up as static methods
            // taking one Entity.
            Object value = Class.forName(SCALE_UTILS).getMethod(methodName, Entity.class).invoke(null, entity);
            // A Float result is unboxed; any other result, such as null, gives NEUTRAL_SCALE.
            return value instanceof Float scale ? scale : NEUTRAL_SCALE;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            return NEUTRAL_SCALE;
        }
    }

    private static float floatValue(Object data, String methodName) {
        try {
            Object value = dataMethod(data, methodName).invoke(data);
            return value instanceof Float scale ? scale : NEUTRAL_SCALE;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            return NEUTRAL_SCALE;
        }
    }

    private static void invoke(Object data, String methodName, Object... args) {
        try {
            // Only two signatures are built: no parameters, or one float. For setBaseScale(2.5F)
            // the Float argument is looked up as setBaseScale(float) and unboxed by reflection
            // when invoked.
            Class<?>[] types = args.length == 0 ? new Class<?>[0] : new Class<?>[] {float.class};
            dataMethod(data, methodName, types).invoke(data, args);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // Pehkui without this method leaves the scale as it is.
        }
    }

    /**
     * ScaleData is loaded through the data object's own class loader, and its method is looked up
     * on that declared type rather than on the runtime class.
     */
    private static Method dataMethod(Object data, String methodName, Class<?>... types) throws ReflectiveOperationException {
        return Class.forName(SCALE_DATA, false, data.getClass().getClassLoader()).getMethod(methodName, types);
    }
}
