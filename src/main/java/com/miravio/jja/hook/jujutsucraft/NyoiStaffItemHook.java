/*
 * Decides whether a nyoi staff use may place, by checking the using player's two curse-technique
 * slots against one technique id.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Hot-patch hook for nyoi-bou item placement.
 */
public final class NyoiStaffItemHook {
	/**
	 * Compared with exact double equality against both technique slots.
	 */
	private static final double KASHIMO_TECHNIQUE_ID = 7.0D;

	private NyoiStaffItemHook() {
	}

	public static boolean shouldPlace(UseOnContext context) {
		// A missing context or player denies placement.
		if (context == null || context.m_43723_() == null) {
			return false;
		}

		JujutsucraftModVariables.PlayerVariables playerVariables = JjaJujutsucraftRuntimeApi
				.jjaGetPlayerVariables(context.m_43723_());
		// Missing player variables count as 0 in both slots, which never equals the constant, so
		// placement is denied.
		return isKashimoTechnique(
				playerVariables != null ? playerVariables.PlayerCurseTechnique : 0.0D,
				playerVariables != null ? playerVariables.PlayerCurseTechnique2 : 0.0D);
	}

	/**
	 * True if either slot holds the id. For example, (0, 7.0) gives true and (7.5, 0) gives false.
	 */
	static boolean isKashimoTechnique(double playerCurseTechnique, double playerCurseTechnique2) {
		return playerCurseTechnique == KASHIMO_TECHNIQUE_ID || playerCurseTechnique2 == KASHIMO_TECHNIQUE_ID;
	}
}
