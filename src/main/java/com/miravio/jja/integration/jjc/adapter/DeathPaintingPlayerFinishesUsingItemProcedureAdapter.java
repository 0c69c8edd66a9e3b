/*
 * When the death painting has been used, a cursed-spirit entity regains a fixed amount of cursed
 * power. The power is added and synced through the shared CE adapter.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerStateAdapter;
import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class DeathPaintingPlayerFinishesUsingItemProcedureAdapter {
	/**
	 * Flat amount passed on every qualifying use, whatever the entity's current state.
	 */
	private static final double DEATH_PAINTING_CURSE_POWER_RECOVERY = 100.0D;

	private DeathPaintingPlayerFinishesUsingItemProcedureAdapter() {
	}

	public static void recoverCursedSpiritDeathPaintingPower(Entity entity) {
		if (!JjcEntityState.isCursedSpirit(entity)) {
			return;
		}
		JujutsucraftModVariables.PlayerVariables playerVariables = JjcPlayerVariablesAdapter.find(entity);
		// An entity with no JJC player variables gets no recovery instead of an error.
		if (playerVariables == null) {
			return;
		}
		// The power is added against a state copied from the found variables.
		JjcCEAdapterSupport.addPowerAndSync(entity, JjcPlayerStateAdapter.copyFrom(playerVariables), DEATH_PAINTING_CURSE_POWER_RECOVERY);
	}
}
