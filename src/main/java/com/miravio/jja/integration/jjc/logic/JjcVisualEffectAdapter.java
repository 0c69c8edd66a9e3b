/*
 * Implements the visual effects port with one method that forwards a circular particle request to
 * ParticleGeneratorCircleProcedure.
 */
package com.miravio.jja.integration.jjc.logic;

import com.miravio.jja.world.jjc.JjcVisualEffects;

import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.minecraft.world.level.LevelAccessor;

public final class JjcVisualEffectAdapter implements JjcVisualEffects.Port {
    /**
     * All twelve doubles and the id are passed in their declared order. Because the doubles share
     * one type, a mismatch in order would still compile.
     */
    @Override
    public void particleCircle(LevelAccessor world, double count, double pitch, double r1, double r2, double speed,
            double x1, double x2, double y1, double y2, double yaw, double z1, double z2,
            String id) {
        ParticleGeneratorCircleProcedure.execute(world, count, pitch, r1, r2, speed, x1, x2, y1, y2, yaw, z1, z2, id);
    }
}
