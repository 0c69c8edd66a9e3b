/*
 * Implements JjcTickScheduler.Port by passing each task and its tick delay unchanged to
 * JujutsucraftMod.queueServerWork.
 */
package com.miravio.jja.integration.jjc;

import com.miravio.jja.world.jjc.JjcTickScheduler;

import net.mcreator.jujutsucraft.JujutsucraftMod;

public final class JjcTickSchedulerAdapter implements JjcTickScheduler.Port {
    @Override
    public void schedule(int delayTicks, Runnable work) {
        JujutsucraftMod.queueServerWork(delayTicks, work);
    }
}
