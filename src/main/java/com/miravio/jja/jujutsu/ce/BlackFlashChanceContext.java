/*
 * Forwards Black Flash chance queries about an entity (Sukuna status, technique-use progress,
 * upgrade difficulty) to one installed Access implementation. install must run before any query,
 * since no default exists; a later install replaces the earlier one.
 */
package com.miravio.jja.jujutsu.ce;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

public final class BlackFlashChanceContext {
    private static Access access;

    private BlackFlashChanceContext() {
    }

    public static void install(Access value) {
        access = Objects.requireNonNull(value, "access");
    }

    public static boolean isEffectiveSukuna(Entity entity) {
        return access().isEffectiveSukuna(entity);
    }

    public static double techniqueUseProgress(Entity entity) {
        return access().techniqueUseProgress(entity);
    }

    public static int upgradeDifficulty(Entity entity) {
        return access().upgradeDifficulty(entity);
    }

    /**
     * Every public query passes through here, so calling before install throws
     * NullPointerException carrying the not-installed message instead of failing on a bare null
     * field.
     */
    private static Access access() {
        return Objects.requireNonNull(access, "BlackFlashChanceContext has not been installed");
    }

    public interface Access {
        boolean isEffectiveSukuna(Entity entity);

        double techniqueUseProgress(Entity entity);

        int upgradeDifficulty(Entity entity);
    }
}
