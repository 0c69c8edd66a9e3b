/*
 * Gives 100 curse power, with sync, to an entity flagged as a cursed spirit when it finishes using
 * the death painting item.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class DeathPaintingPlayerFinishesUsingItemProcedureHook {
	private static final String KEY_CURSED_SPIRIT = "CursedSpirit";
	private static final double DEATH_PAINTING_CURSE_POWER_RECOVERY = 100.0D;

	private DeathPaintingPlayerFinishesUsingItemProcedureHook() {
	}

	public static void recoverCursedSpiritDeathPaintingPower(Entity entity) {
		// Null entities and those whose CursedSpirit flag is false or missing (read as false) get
		// nothing.
		if (entity == null || !entity.getPersistentData().m_128471_(KEY_CURSED_SPIRIT)) {
			return;
		}
		JujutsucraftModVariables.PlayerVariables playerVariables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		// With no player variables there is nothing to add power to, so the method returns.
		if (playerVariables == null) {
			return;
		}
		JjaCurseEnergyApi.recoverPowerAndSync(entity, playerVariables,
				DEATH_PAINTING_CURSE_POWER_RECOVERY);
	}
}
