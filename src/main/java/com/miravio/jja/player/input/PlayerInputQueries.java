/*
 * Read-only queries over PlayerInputState for the guard and technique-branch keys.
 */
package com.miravio.jja.player.input;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class PlayerInputQueries {
    private PlayerInputQueries() {}

    public static boolean isGuardHeld(@Nullable Entity entity) {
        return PlayerInputState.isGuardHeld(entity);
    }

    public static boolean isTechniqueBranchHeld(@Nullable Entity entity) {
        return PlayerInputState.isHeld(entity, JjaPlayerInputKey.TECHNIQUE_BRANCH);
    }

    /**
     * Players take the synced key state and ignore original, so a player not holding the key gets
     * false even when original is true; non-players keep original.
     */
    public static boolean resolveTechniqueBranch(@Nullable Entity entity, boolean original) {
        return entity instanceof Player ? isTechniqueBranchHeld(entity) : original;
    }

    /**
     * Uses entity.m_6144_() as the fallback, or false for a null entity.
     */
    public static boolean resolveTechniqueBranch(@Nullable Entity entity) {
        return resolveTechniqueBranch(entity, entity != null && entity.m_6144_());
    }
}
