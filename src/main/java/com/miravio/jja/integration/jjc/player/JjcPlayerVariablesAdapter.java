/*
 * Static helpers around JJC's player variables: a null-tolerant lookup, a fallback to a fresh
 * default instance, and active technique ids, with ownership questions handed to
 * TechniqueOwnership.
 */
package com.miravio.jja.integration.jjc.player;

import com.miravio.jja.jujutsu.ct.TechniqueOwnership;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class JjcPlayerVariablesAdapter {
	private JjcPlayerVariablesAdapter() {}

	@Nullable
	public static JujutsucraftModVariables.PlayerVariables find(@Nullable Entity entity) {
		if (entity == null) return null;
		return JjcPlayerCapabilityResolver.find(entity);
	}

	public static JujutsucraftModVariables.PlayerVariables orDefault(
			@Nullable JujutsucraftModVariables.PlayerVariables variables) {
		return variables == null ? new JujutsucraftModVariables.PlayerVariables() : variables;
	}

	public static JujutsucraftModVariables.PlayerVariables findOrDefault(@Nullable Entity entity) {
		return orDefault(find(entity));
	}

	public static int activeTechniqueId(@Nullable JujutsucraftModVariables.PlayerVariables variables) {
		if (variables == null) return 0;
		// SecondTechnique picks which stored technique is active, and a null argument gives 0. The
		// double is rounded half up, so 5.5 becomes 6 and 5.4 becomes 5.
		double activeTechnique = variables.SecondTechnique
				? variables.PlayerCurseTechnique2
				: variables.PlayerCurseTechnique;
		return (int) Math.round(activeTechnique);
	}

	public static int activeTechniqueId(@Nullable Entity entity) {
		// The id read from the capability, or 0 when there is none, is passed to
		// TechniqueOwnership, and its result is returned.
		return TechniqueOwnership.activeTechniqueId(entity, activeTechniqueId(find(entity)));
	}

	public static boolean hasTechnique(@Nullable Entity entity, int techniqueId) {
		return TechniqueOwnership.hasTechnique(entity, techniqueId);
	}
}
