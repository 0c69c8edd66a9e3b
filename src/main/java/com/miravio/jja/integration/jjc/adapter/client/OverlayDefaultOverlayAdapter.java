/*
 * Client-only entry points for the jujutsucraft default overlay: one returns the lower-HUD
 * duration scope opened by the cooldown HUD state, the other lets the Rika HUD state replace the
 * CE text.
 */
package com.miravio.jja.integration.jjc.adapter.client;

import com.miravio.jja.jujutsu.ct.character.okkotsu.client.OkkotsuRikaHudClientState;
import com.miravio.jja.jujutsu.ct.display.client.CooldownHudClientState;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OverlayDefaultOverlayAdapter {
    private OverlayDefaultOverlayAdapter() {
    }

    public static CooldownHudClientState.LowerHudDurationScope enterLowerHudDurationOverride() {
        return CooldownHudClientState.enterLowerHudDurationOverride();
    }

    public static String resolveCEText(String originalText) {
        return OkkotsuRikaHudClientState.resolveCEText(originalText);
    }
}
