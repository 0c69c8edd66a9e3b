package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainInput;

import net.minecraft.world.entity.Entity;

/**
 * The simple domain key's release: a held anti-domain stops being held, so it runs out or the next
 * press takes it down.
 */
public final class KeySimpleDomainOnKeyReleasedProcedureAdapter {
    private KeySimpleDomainOnKeyReleasedProcedureAdapter() {
    }

    public static void onRelease(Entity entity) {
        AntiDomainInput.onRelease(entity);
    }
}
