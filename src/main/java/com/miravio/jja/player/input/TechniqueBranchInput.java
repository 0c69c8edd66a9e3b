/*
 * Shorter entry point for the technique-branch queries in PlayerInputQueries, with the same null
 * and non-player handling.
 */
package com.miravio.jja.player.input;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class TechniqueBranchInput {
    private TechniqueBranchInput() {}

    public static boolean isHeld(@Nullable Entity entity) {
        return PlayerInputQueries.isTechniqueBranchHeld(entity);
    }

    /**
     * Falls back to entity.m_6144_() for entities that are not players.
     */
    public static boolean resolve(@Nullable Entity entity) {
        return PlayerInputQueries.resolveTechniqueBranch(entity);
    }

    public static boolean resolve(@Nullable Entity entity, boolean original) {
        return PlayerInputQueries.resolveTechniqueBranch(entity, original);
    }
}
