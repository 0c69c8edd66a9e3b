/*
 * Routes the native tick's input checks to PlayerInputQueries, so the adapter package has one
 * place to ask whether the guard or technique-branch key is held.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.player.input.PlayerInputQueries;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

final class JjcPlayerInputTickAdapterSupport {
    private JjcPlayerInputTickAdapterSupport() {}

    static boolean isGuardHeld(Player player) {
        return PlayerInputQueries.isGuardHeld(player);
    }

    static boolean isTechniqueBranchHeld(Entity entity) {
        return PlayerInputQueries.isTechniqueBranchHeld(entity);
    }
}
