/*
 * Holds the client's copy of the manifestation kind and stored reserve set by apply, and appends
 * them to a curse power label.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu.client;

import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRikaManifestationKind;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OkkotsuRikaHudClientState {

    private static OkkotsuRikaManifestationKind manifestationKind = OkkotsuRikaManifestationKind.NONE;
    private static double storedCursePower = 0.0D;

    private OkkotsuRikaHudClientState() {}

    public static void apply(
            OkkotsuRikaManifestationKind kind,
            double stored,
            boolean copiedDismantleVisible
    ) {
        // Null maps to NONE so the switch below never sees a null enum, which would throw.
        manifestationKind = kind == null ? OkkotsuRikaManifestationKind.NONE : kind;
        storedCursePower = Math.max(stored, 0.0D);
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // The copied-dismantle flag goes into the local player's persistent data and is
            // dropped when no player exists yet.
            player.getPersistentData().m_128379_("jjaOkkotsuCopiedDismantleVisible", copiedDismantleVisible);
        }
    }

    /**
     * Null or blank text is returned unchanged; ORIMOTO_RIKA appends an infinity sign, RIKA the
     * rounded reserve.
     */
    public static String resolveCursePowerText(String original) {
        if (original == null || original.isBlank()) {
            return original;
        }
        return switch (manifestationKind) {
            case ORIMOTO_RIKA -> original + "+\u221e";
            case RIKA -> original + "+" + formatStoredCursePower(storedCursePower);
            case NONE -> original;
        };
    }

    /**
     * Non-finite amounts show "0"; Locale.ROOT keeps plain digits, and %.0f rounds half up, e.g.
     * 12.5 becomes "13".
     */
    static String formatStoredCursePower(double amount) {
        if (Double.isNaN(amount) || Double.isInfinite(amount)) {
            return "0";
        }
        return String.format(Locale.ROOT, "%.0f", amount);
    }
}
