/*
 * Implements the random-technique selection port by running `SelectRandomProcedure` with the
 * player's level, its three position coordinates and the player itself.
 */
package com.miravio.jja.integration.jjc.technique;

import com.miravio.jja.jujutsu.ct.selection.JjcRandomTechniqueSelectionPort;

import net.mcreator.jujutsucraft.procedures.SelectRandomProcedure;
import net.minecraft.server.level.ServerPlayer;

public final class JjcRandomTechniqueSelectorAdapter implements JjcRandomTechniqueSelectionPort {
	@Override
	public void select(ServerPlayer player) {
		SelectRandomProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
				player);
	}
}
