/*
 * Gives the projectile AI one static hook that swaps its motion for the Chosō runtime's steered
 * result.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.choso.ChosoSlicingExorcismRuntime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Narrow JJC-specific adapter for the Chosō Slicing Exorcism projectile AI.
 */
public final class AISlicingExorcismProcedureAdapter {
    private AISlicingExorcismProcedureAdapter() {
    }

    /**
     * Returns the runtime's vector in place of the incoming motion and does not change it.
     */
    public static Vec3 resolveSteeredMotion(Entity projectile, Vec3 motion) {
        return ChosoSlicingExorcismRuntime.resolveSteeredMotion(projectile, motion);
    }
}
