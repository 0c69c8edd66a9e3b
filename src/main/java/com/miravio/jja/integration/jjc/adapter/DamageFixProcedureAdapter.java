package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.player.jjc.JjcPlayerStates;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Static entry points around JJC's damage fix procedure. The rules live in
 * DamageFixGameplayAdapterSupport.
 */
public final class DamageFixProcedureAdapter {
    private DamageFixProcedureAdapter() {
    }

    /**
     * The usage-mastery strength bonus of a technique cast by source. NaN when the source is no
     * player or mastery scaling does not apply, so callers test it with Double.isNaN.
     */
    public static double resolveTechniqueMasteryStrengthBonus(Entity source) {
        if (!(source instanceof Player owner)) {
            return Double.NaN;
        }
        return DamageFixGameplayAdapterSupport.masteryStrengthBonus(source, owner, JjcPlayerStates.find(owner));
    }
}
