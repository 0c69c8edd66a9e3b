/*
 * When a technique starts, resets or notifies the owner's cross-technique runtime state in a fixed
 * order. Choso piercing-blood state is cleared, the blood-orb runtime is notified, and the started
 * charge kind is cleared. Then the summon control, enhancement and upkeep runtimes are told about
 * the start, each through its own static hook.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.jujutsu.ct.activation.charge.TechniqueChargeInterruptionService;
import com.miravio.jja.jujutsu.ct.character.choso.ChosoBloodOrbRuntime;
import com.miravio.jja.jujutsu.ct.character.choso.ChosoPiercingBloodRuntime;
import com.miravio.jja.jujutsu.ct.summon.SummonControlRuntime;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementRuntime;
import com.miravio.jja.jujutsu.ct.summon.SummonUpkeepRuntime;

import net.minecraft.world.entity.Entity;

/**
 * Applies shared cross-technique start effects when a technique starts.
 */
public final class TechniqueLifecycleCoordinator {
    private TechniqueLifecycleCoordinator() {
    }

    public static void onStarted(Entity owner) {
        ChosoPiercingBloodRuntime.clear(owner);
        ChosoBloodOrbRuntime.onTechniqueStarted(owner);
        TechniqueChargeInterruptionService.clearStartedTechniqueChargeKind(owner);
        SummonControlRuntime.onTechniqueStarted(owner);
        SummonEnhancementRuntime.onTechniqueStarted(owner);
        SummonUpkeepRuntime.onTechniqueStarted(owner);
    }
}
