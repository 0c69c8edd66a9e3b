/*
 * Client-side queries about the local player's head item and effects, each returning false when
 * there is no local player. A zero-light helmet is one of three jujutsucraft item ids matched
 * exactly. A blindfold is decided by SixEyesBlindfoldRules' tag. BlindfoldHelmetWorldLightService
 * combines hasZeroLightHelmetEquipped and hasNightVisionEffect. Six Eyes is granted by the
 * FlagSixEyes player variable or, failing that, the SIX_EYES mob effect, and can optionally be
 * denied while a blindfold is worn.
 */
package com.miravio.jja.feature.jja.traits.sixeyes.client;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.traits.sixeyes.SixEyesBlindfoldRules;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class SixEyesClientVisionService {
    private static final String JUJUTSUCRAFT_MODID = "jujutsucraft";
    /**
     * Matched by exact id in isZeroLightHelmet; this set is separate from the blindfold tag, so an
     * item can be in one and not the other.
     */
    private static final ResourceLocation SUNGLASSES_HELMET =
            ResourceLocation.fromNamespaceAndPath(JUJUTSUCRAFT_MODID, "sunglasses_helmet");
    private static final ResourceLocation BLINDFOLD_BANDAGE_HELMET =
            ResourceLocation.fromNamespaceAndPath(JUJUTSUCRAFT_MODID, "blindfold_bandage_helmet");
    private static final ResourceLocation UNIFORM_GOJO_HELMET =
            ResourceLocation.fromNamespaceAndPath(JUJUTSUCRAFT_MODID, "uniform_gojo_helmet");

    private SixEyesClientVisionService() {
    }

    public static boolean hasZeroLightHelmetEquipped() {
        ItemStack helmet = getHeadItem();
        // Empty stacks return false before any registry lookup.
        if (helmet.m_41619_()) {
            return false;
        }
        return isZeroLightHelmet(ForgeRegistries.ITEMS.getKey(helmet.m_41720_()));
    }

    public static boolean hasBlindfoldHelmetEquipped() {
        return SixEyesBlindfoldRules.isBlindfold(getHeadItem());
    }

    public static boolean hasNightVisionEffect() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && player.m_21023_(MobEffects.f_19611_);
    }

    private static ItemStack getHeadItem() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            // Returns the constant ItemStack.f_41583_ rather than null, so callers can use the
            // result directly.
            return ItemStack.f_41583_;
        }
        return player.m_6844_(EquipmentSlot.HEAD);
    }

    /**
     * A null id gives false, because equals is called on the non-null constants.
     */
    public static boolean isZeroLightHelmet(ResourceLocation itemId) {
        return SUNGLASSES_HELMET.equals(itemId)
                || BLINDFOLD_BANDAGE_HELMET.equals(itemId)
                || UNIFORM_GOJO_HELMET.equals(itemId);
    }

    /**
     * Ignores any blindfold, unlike hasSixEyes(true).
     */
    public static boolean hasSixEyes() {
        return hasSixEyes(false);
    }

    public static boolean hasSixEyes(boolean requireUnblindfolded) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return false;
        }
        // The blindfold check runs first, so a blindfolded player gets false even when FlagSixEyes
        // is set.
        if (requireUnblindfolded && hasBlindfoldHelmetEquipped()) {
            return false;
        }
        // The player variable is checked before the effect: with the flag false but SIX_EYES
        // active, the result is still true.
        if (JjaJujutsucraftRuntimeApi.jjaGetPlayerVariablesOrDefault(player).FlagSixEyes) {
            return true;
        }
        MobEffect sixEyes = JujutsucraftModMobEffects.SIX_EYES.get();
        // A null effect from the registry object gives false instead of calling m_21023_.
        return sixEyes != null && player.m_21023_(sixEyes);
    }
}
