/*
 * Client-side holder for the Rika HUD. `apply` stores the latest manifestation kind and stored CE
 * in two static fields and copies a dismantle-visibility flag onto the local player's persistent
 * data. `resolveCEText` then reads those fields to add a suffix to a CE display string, so its
 * output always reflects the last `apply` call.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu.client;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuEntityData;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaManifestationKind;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OkkotsuRikaHudClientState {
    private static OkkotsuRikaManifestationKind manifestationKind = OkkotsuRikaManifestationKind.NONE;
    private static double storedCE = 0.0D;

    private OkkotsuRikaHudClientState() {
    }

    public static void apply(OkkotsuRikaManifestationKind kind, double stored, boolean copiedDismantleVisible) {
        // A null kind is stored as NONE, so the switch in `resolveCEText` never sees null.
        manifestationKind = kind == null ? OkkotsuRikaManifestationKind.NONE : kind;
        // Negative amounts clamp to 0, but NaN passes through `Math.max` unchanged, which is why
        // `formatStoredCE` checks for it.
        storedCE = Math.max(stored, 0.0D);
        Player player = Minecraft.m_91087_().f_91074_;
        // With no local player the flag is dropped, while kind and CE are still updated.
        if (player != null) {
            EntityPersistentData.set(player, OkkotsuEntityData.COPIED_DISMANTLE_VISIBLE, copiedDismantleVisible);
        }
    }

    public static String resolveCEText(String original) {
        if (original == null || original.isBlank()) {
            return original;
        }
        return switch (manifestationKind) {
            case NONE -> original;
            // Example: original "120" with stored CE 45.6 gives "120+46".
            case RIKA -> original + "+" + formatStoredCE(storedCE);
            case ORIMOTO_RIKA -> original + "+∞";
        };
    }

    static String formatStoredCE(double amount) {
        if (Double.isNaN(amount) || Double.isInfinite(amount)) {
            return "0";
        }
        // `Locale.ROOT` keeps the digits free of the user's locale, and "%.0f" rounds to a whole
        // number.
        return String.format(Locale.ROOT, "%.0f", amount);
    }
}
