/*
 * Routes technique ownership queries and virtual deck switching through one installed Operations
 * object. It starts as NONE, which reports no techniques, keeps ids as given and refuses deck
 * switches, until install swaps in another implementation. Each static method reads the current
 * object at call time, so an install affects every later call.
 */
package com.miravio.jja.jujutsu.ct;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class TechniqueOwnership {
    private static Operations operations = Operations.NONE;

    private TechniqueOwnership() {}

    public static void install(Operations installedOperations) {
        // Null is rejected here, so operations is never null when the other methods read it.
        operations = Objects.requireNonNull(installedOperations, "installedOperations");
    }

    public static boolean hasTechnique(@Nullable Entity entity, int techniqueId) {
        return operations.hasTechnique(entity, techniqueId);
    }

    public static int activeTechniqueId(@Nullable Entity entity, int jjcTechniqueId) {
        // A null entity returns the given id without consulting operations, so implementations
        // never see null from this path, unlike hasTechnique, which passes null through.
        return entity == null ? jjcTechniqueId : operations.activeTechniqueId(entity, jjcTechniqueId);
    }

    public static boolean switchVirtualDeck(LevelAccessor level, double x, double y, double z, Entity entity) {
        return operations.switchVirtualDeck(level, x, y, z, entity);
    }

    public interface Operations {
        /**
         * NONE is the fallback used until install runs.
         */
        Operations NONE = new Operations() {
            @Override
            public boolean hasTechnique(@Nullable Entity entity, int techniqueId) {
                return false;
            }

            @Override
            public int activeTechniqueId(@Nullable Entity entity, int jjcTechniqueId) {
                return jjcTechniqueId;
            }

            @Override
            public boolean switchVirtualDeck(LevelAccessor level, double x, double y, double z, Entity entity) {
                return false;
            }
        };

        boolean hasTechnique(@Nullable Entity entity, int techniqueId);

        int activeTechniqueId(@Nullable Entity entity, int jjcTechniqueId);

        boolean switchVirtualDeck(LevelAccessor level, double x, double y, double z, Entity entity);
    }
}
