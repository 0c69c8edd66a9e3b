/*
 * Replaces the sky while the open-barrier visual state supplies a sky colour: binds a black
 * texture, then draws sunlights, sky and skybox with that colour made opaque.
 */
package com.miravio.jja.hook.jujutsucraft.client;

import com.miravio.jja.feature.jja.domain.de.DomainVisualColorPalette;
import com.miravio.jja.feature.jja.domain.de.client.OpenBarrierDomainVisualClientState;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.OptionalInt;

import net.mcreator.jujutsucraft.procedures.RenderSkyProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class RenderSkyProcedureHook {

	private RenderSkyProcedureHook() {
	}

	public static boolean tryRenderOpenBarrierSky(Entity viewer) {
		// This is the sky colour despite the variable name; a null viewer or empty colour leaves
		// the procedure's sky alone.
		OptionalInt fogColor = OpenBarrierDomainVisualClientState.resolveCurrentSkyColor();
		if (viewer == null || fogColor.isEmpty()) {
			return false;
		}

		int opaqueColor = DomainVisualColorPalette.opaque(fogColor.getAsInt());
		// Texture slot 0 is bound before the sky passes below, which all draw after it.
		RenderSystem.setShaderTexture(0, ResourceLocation.fromNamespaceAndPath("jujutsucraft", "textures/tex_black.png"));
		RenderSkyProcedure.renderSunlights(opaqueColor);
		RenderSkyProcedure.renderSky(true, true, false, false, false, true);
		// The same opaque colour tints both the sunlights and the skybox.
		RenderSkyProcedure.renderSkybox(0.0F, 0.0F, 0.0F, opaqueColor, true);
		return true;
	}
}
