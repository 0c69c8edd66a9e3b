package com.miravio.jja.player.mobility;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Handles CT step height behavior for players.
 */
final class CTStepHeight {
	private CTStepHeight() {
	}

	/**
	 * Updates the player's step height every 10 ticks when the player has a
	 * cursed technique: higher while sprinting, the default otherwise.
	 *
	 * @param entity the ticking entity
	 */
	public static void apply(Entity entity) {
		// Only players with JJC state and a nonzero technique are touched. Any other entity, or a
		// player with technique 0, keeps its current step height.
		if (entity instanceof Player player) {
			JjcPlayerState jjcState = JjcPlayerStates.find(player);
			if (jjcState != null) {
				if (jjcState.PlayerCurseTechnique != 0) {
					// The write happens one tick in ten, so a change in sprinting can take up to
					// nine ticks to show in step height.
					if (player.f_19797_ % 10 == 0) {
						if (player.m_20142_()) {
							player.m_274367_(1.1f);
						} else {
							player.m_274367_(0.6f);
						}
					}
				}
			}
		}
	}
}
