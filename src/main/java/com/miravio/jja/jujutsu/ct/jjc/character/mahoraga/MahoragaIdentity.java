/*
 * Decides whether an entity counts as a Mahoraga user: a player by its stored curse technique
 * values, any other entity by its kind.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.mahoraga;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class MahoragaIdentity {

	private MahoragaIdentity() {
	}

	public static boolean isMahoragaUser(Entity entity) {
		if (entity instanceof Player player) {
			JjcPlayerState state = JjcPlayerStates.getOrDefault(player);
			// A value of 16 in either the first or the second curse technique slot qualifies.
			return state.PlayerCurseTechnique == 16D || state.PlayerCurseTechnique2 == 16D;
		}

		// Non-players qualify only as the Mahoraga divine general entity kind or the
		// CursedSpiritGrade010Entity kind.
		return JjcEntityKinds.is(entity, JjcEntityKind.EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity)
				|| JjcEntityKinds.is(entity, JjcEntityKind.CursedSpiritGrade010Entity);
	}
}
