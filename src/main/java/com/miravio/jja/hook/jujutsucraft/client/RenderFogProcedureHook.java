/*
 * When an open-barrier fog colour exists and a viewer is present, sets the procedure's fog to a
 * sphere with distances 0 and 64; the colour value itself only gates this.
 */
package com.miravio.jja.hook.jujutsucraft.client;

import com.miravio.jja.feature.jja.domain.de.client.OpenBarrierDomainVisualClientState;
import com.mojang.blaze3d.shaders.FogShape;

import java.util.OptionalInt;

import net.mcreator.jujutsucraft.procedures.RenderFogProcedure;
import net.minecraft.world.entity.Entity;

public final class RenderFogProcedureHook {

	private RenderFogProcedureHook() {
	}

	public static boolean tryRenderOpenBarrierFog(Entity viewer) {
		OptionalInt fogColor = OpenBarrierDomainVisualClientState.resolveCurrentFogColor();
		// Returning false leaves the procedure's own fog settings in place.
		if (viewer == null || fogColor.isEmpty()) {
			return false;
		}

		RenderFogProcedure.setDistance(0.0F, 64.0F);
		RenderFogProcedure.setShape(FogShape.SPHERE);
		return true;
	}
}
