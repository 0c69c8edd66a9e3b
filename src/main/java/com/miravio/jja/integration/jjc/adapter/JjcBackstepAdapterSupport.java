/*
 * Removes the jump boost from a JJC backstep direction for players through PlayerFlight, and
 * returns the direction unchanged for any other entity.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.player.mobility.PlayerFlight;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class JjcBackstepAdapterSupport {
    private JjcBackstepAdapterSupport() {
    }

    static Vec3 removeJumpBoost(Entity entity, Vec3 direction) {
        return entity instanceof Player player
                ? PlayerFlight.removeJumpBoostFromBackstep(player, direction)
                : direction;
    }
}
