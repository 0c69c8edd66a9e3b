/*
 * Static access to a replaceable JjcPlayerStatePort that finds an entity's JjcPlayerState and
 * derives technique ids from it. Until install is called, find returns null for every entity and
 * getOrDefault returns the detached state.
 */
package com.miravio.jja.player.jjc;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class JjcPlayerStates {
    /**
     * Volatile so a port installed on one thread is seen by lookups on others.
     */
    private static volatile JjcPlayerStatePort port = entity -> null;

    private JjcPlayerStates() {}

    public static void install(JjcPlayerStatePort playerStatePort) {
        // Rejects a null port with NullPointerException, so find never has to check port.
        port = Objects.requireNonNull(playerStatePort, "playerStatePort");
    }

    @Nullable
    public static JjcPlayerState find(@Nullable Entity entity) {
        return entity == null ? null : port.find(entity);
    }

    public static JjcPlayerState getOrDefault(@Nullable Entity entity) {
        JjcPlayerState state = find(entity);
        return state == null ? JjcPlayerState.detached() : state;
    }

    public static int activeTechniqueId(@Nullable Entity entity) {
        JjcPlayerState state = find(entity);
        return activeTechniqueId(state);
    }

    public static int activeTechniqueId(@Nullable JjcPlayerState state) {
        if (state == null) {
            return 0;
        }
        // Picks the slot by SecondTechnique and rounds it; e.g. SecondTechnique set with
        // PlayerCurseTechnique2 of 2.6 gives 3, and no state gives 0.
        double technique = state.SecondTechnique ? state.PlayerCurseTechnique2 : state.PlayerCurseTechnique;
        return (int) Math.round(technique);
    }

    /**
     * Checks both slots regardless of SecondTechnique; e.g. slots 5.0 and 12.0 match ids 5 and 12.
     */
    public static boolean hasTechnique(@Nullable Entity entity, int techniqueId) {
        JjcPlayerState state = find(entity);
        return state != null
                && ((int) Math.round(state.PlayerCurseTechnique) == techniqueId
                || (int) Math.round(state.PlayerCurseTechnique2) == techniqueId);
    }
}
