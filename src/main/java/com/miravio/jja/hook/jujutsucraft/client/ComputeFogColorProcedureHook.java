/*
 * Overrides the fog colour while the open-barrier visual state supplies one; true means the colour
 * was set here, false leaves the procedure's own computation.
 */
package com.miravio.jja.hook.jujutsucraft.client;

import com.miravio.jja.feature.jja.domain.de.DomainVisualColorPalette;
import com.miravio.jja.feature.jja.domain.de.client.OpenBarrierDomainVisualClientState;

import java.util.OptionalInt;

import net.mcreator.jujutsucraft.procedures.ComputeFogColorProcedure;
import net.minecraft.world.entity.Entity;

public final class ComputeFogColorProcedureHook {

	private ComputeFogColorProcedureHook() {
	}

	public static boolean tryComputeOpenBarrierFogColor(Entity viewer) {
		OptionalInt fogColor = OpenBarrierDomainVisualClientState.resolveCurrentFogColor();
		// A missing viewer or an empty colour leaves the colour untouched.
		if (viewer == null || fogColor.isEmpty()) {
			return false;
		}

		// The raw colour is made opaque before it is applied.
		ComputeFogColorProcedure.setColor(DomainVisualColorPalette.opaque(fogColor.getAsInt()));
		return true;
	}
}
