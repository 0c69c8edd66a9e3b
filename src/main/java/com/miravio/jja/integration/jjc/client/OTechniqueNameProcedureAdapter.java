package com.miravio.jja.integration.jjc.client;

import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;
import com.miravio.jja.jujutsu.ct.display.JjaTechniqueDisplayNameResolver;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

/**
 * Adapter for the JJC-generated O-technique name procedure.
 *
 * <p>JJA receives the localization key and resolves it using the entity's active and selected technique ids.
 */
public final class OTechniqueNameProcedureAdapter {

	private OTechniqueNameProcedureAdapter() {
	}

	/** Resolves a cursed-technique localization key into its display text through the JJA resolver. */
	public static String resolveDisplayName(Entity source, String localizationKey) {
		// Without a source or a key, ids 0 and 0 are passed and player variables are never read;
		// the key may still be null or empty.
		if (source == null || localizationKey == null || localizationKey.isEmpty()) {
			return JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(source, 0, 0, localizationKey)
					.getString();
		}

		JujutsucraftModVariables.PlayerVariables playerVariables = JjcPlayerVariablesAdapter.findOrDefault(source);
		// The selected technique is stored as a double and rounded to the nearest int, so 6.9999
		// becomes 7.
		return JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(source,
				JjcPlayerVariablesAdapter.activeTechniqueId(playerVariables),
				(int) Math.round(playerVariables.PlayerSelectCurseTechnique), localizationKey).getString();
	}
}
