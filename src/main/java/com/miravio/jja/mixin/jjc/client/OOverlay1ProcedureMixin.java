/*
 * Runs on the client and turns the string OOverlay1Procedure.execute returns, when it holds
 * Component JSON after an optional prefix of legacy section codes, into plain text led by one
 * rebuilt colour code and an optional bold code.
 */
package com.miravio.jja.mixin.jjc.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.mcreator.jujutsucraft.procedures.OOverlay1Procedure;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = OOverlay1Procedure.class, remap = false)
public abstract class OOverlay1ProcedureMixin {
    @ModifyReturnValue(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static String jja$resolveStoredOverlayComponentOnClient(String stored) {
        // Input with no '{' is returned untouched, and the first '{' marks where the JSON starts.
        int jsonStart = stored.indexOf('{');
        if (jsonStart < 0) {
            return stored;
        }

        Component parsed = Component.Serializer.m_130701_(stored.substring(jsonStart));
        if (parsed == null) {
            throw new IllegalStateException("Invalid JJC overlay Component JSON");
        }

        // Colour checks run gray, yellow, gold, so a later match wins. For example, a prefix of
        // "§e§l" yields yellow plus bold, "§e§l" before the text. Other codes in the prefix and
        // the component's own styling are lost through getString.
        String prefix = stored.substring(0, jsonStart);
        String legacy = "";
        if (prefix.contains("§7")) {
            legacy = ChatFormatting.GRAY.toString();
        }
        if (prefix.contains("§e")) {
            legacy = ChatFormatting.YELLOW.toString();
        }
        if (prefix.contains("§6")) {
            legacy = ChatFormatting.GOLD.toString();
        }
        if (prefix.contains("§l")) {
            legacy += ChatFormatting.BOLD.toString();
        }
        return legacy + parsed.getString();
    }
}
