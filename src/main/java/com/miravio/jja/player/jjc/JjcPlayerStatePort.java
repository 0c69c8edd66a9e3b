/*
 * Lookup that JjcPlayerStates delegates to; returns null when an entity has no state.
 */
package com.miravio.jja.player.jjc;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public interface JjcPlayerStatePort {
    @Nullable
    JjcPlayerState find(Entity entity);
}
