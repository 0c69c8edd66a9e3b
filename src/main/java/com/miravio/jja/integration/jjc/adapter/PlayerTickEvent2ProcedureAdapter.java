/*
 * Answers the player tick's question of whether a technique or guard input is held. Players get a
 * live check. Any other entity gets back the surrogate flag it was called with.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class PlayerTickEvent2ProcedureAdapter {
    private PlayerTickEvent2ProcedureAdapter() {
    }

    /**
     * For non-players the surrogate flag is returned unchanged. For players the flag is ignored
     * and only the technique or guard checks decide.
     */
    public static boolean isTechniqueOrGuardBranchHeld(Entity entity, boolean jjcSurrogateKeyDown) {
        if (!(entity instanceof Player)) {
            return jjcSurrogateKeyDown;
        }

        return isTechniqueBranchHeld(entity) || isGuardHeld(entity);
    }

    public static boolean isTechniqueBranchHeld(Entity entity) {
        return JjcPlayerInputTickAdapterSupport.isTechniqueBranchHeld(entity);
    }

    /**
     * Guard counts only for a living Player on an even tickCount. For example, at tickCount 41
     * this is false even while guard is held, so guard registers every other tick.
     */
    public static boolean isGuardHeld(Entity entity) {
        return entity instanceof Player player
                && player.m_6084_()
                && (player.f_19797_ % 2 == 0)
                && JjcPlayerInputTickAdapterSupport.isGuardHeld(player);
    }
}
