/*
 * Forwards technique-animation state changes to TwinnedBodyTechniqueAnimationStateAccess:
 * setActive passes the game time until which the animation stays active, and clear passes only the
 * entity.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import net.minecraft.world.entity.Entity;

public final class TwinnedBodyTechniqueAnimation {

	private TwinnedBodyTechniqueAnimation() {
	}

	public static void clear(final Entity entity) {
		TwinnedBodyTechniqueAnimationStateAccess.clearTechniqueAnimationActive(entity);
	}

	public static void setActive(final Entity entity, final long activeUntilGameTime) {
		TwinnedBodyTechniqueAnimationStateAccess.setTechniqueAnimationActive(entity, activeUntilGameTime);
	}
}
