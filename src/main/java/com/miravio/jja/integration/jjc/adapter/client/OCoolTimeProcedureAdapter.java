/*
 * Client-only hook that maps a cooldown effect to its HUD kind and lets the cooldown HUD state
 * choose the duration shown in place of the original.
 */
package com.miravio.jja.integration.jjc.adapter.client;

import com.miravio.jja.jujutsu.ct.display.client.CooldownHudClientState;
import com.miravio.jja.jujutsu.ct.jjc.display.CooldownHudEffectKind;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OCoolTimeProcedureAdapter {
    private OCoolTimeProcedureAdapter() {
    }

    public static int resolveCooldownHudDuration(MobEffectInstance effectInstance, int originalDuration) {
        // A null effect instance gives a null kind, which is still passed on with the original
        // duration.
        CooldownHudEffectKind kind = effectInstance == null
                ? null
                : CooldownHudEffectKind.fromEffect(effectInstance.m_19544_());
        return CooldownHudClientState.resolveDuration(kind, originalDuration);
    }
}
