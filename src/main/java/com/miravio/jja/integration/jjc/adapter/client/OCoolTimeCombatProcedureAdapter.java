/*
 * Client-only hook that lets the cooldown HUD state pick the displayed duration, always using the
 * COMBAT kind instead of deriving one from an effect.
 */
package com.miravio.jja.integration.jjc.adapter.client;

import com.miravio.jja.jujutsu.ct.display.client.CooldownHudClientState;
import com.miravio.jja.jujutsu.ct.jjc.display.CooldownHudEffectKind;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OCoolTimeCombatProcedureAdapter {
    private OCoolTimeCombatProcedureAdapter() {
    }

    public static int resolveCooldownHudDuration(int originalDuration) {
        return CooldownHudClientState.resolveDuration(CooldownHudEffectKind.COMBAT, originalDuration);
    }
}
