/*
 * Passes the switch-technique key press to TechniqueOwnership.switchVirtualDeck with the world,
 * position and entity.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.TechniqueOwnership;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class KeySwitchCursedTechniqueOnKeyPressedProcedureAdapter {

    private KeySwitchCursedTechniqueOnKeyPressedProcedureAdapter() {
    }

    public static boolean handleVirtualDeckSwitch(LevelAccessor world, double x, double y, double z,
            Entity entity) {
        // The boolean from switchVirtualDeck is returned unchanged to the caller.
        return TechniqueOwnership.switchVirtualDeck(world, x, y, z, entity);
    }
}
