package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoInstantSpiritBodyService;

import net.minecraft.world.entity.Entity;

/**
 * Gives the instant spirit body effect an unlimited duration and cancels it when the
 * next toggle happens while it is still active.
 */
public final class InstantSpiritBodyofDistortedKillingProcedureAdapter {

    private InstantSpiritBodyofDistortedKillingProcedureAdapter() {}

    /**
     * Read before the native toggle runs; the result comes back as transformedBeforeNativeCall.
     */
    public static boolean isAlreadyTransformed(Entity entity) {
        return MahitoInstantSpiritBodyService.hasInstantSpiritBodyEffect(entity);
    }

    /**
     * Only an entity already transformed before the call is cancelled; a fresh activation is left
     * alone.
     */
    public static void finishToggleOff(Entity entity, boolean transformedBeforeNativeCall) {
        if (transformedBeforeNativeCall) MahitoInstantSpiritBodyService.cancelInstantSpiritBody(entity);
    }

    public static int resolveInstantSpiritBodyEffectDuration(int originalDuration) {
        // -1 is an infinite effect duration
        return -1;
    }
}
