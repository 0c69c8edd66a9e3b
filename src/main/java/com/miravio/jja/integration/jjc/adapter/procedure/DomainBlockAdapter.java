package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.dhruv.DhruvTrailPlacementContext;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Adjacent adapter for JJC domain barrier blocks.
 */
public final class DomainBlockAdapter {
	private DomainBlockAdapter() {
	}

	/** Replaces the native light level so domain blocks emit no light. */
	public static ToIntFunction<BlockState> resolveLightLevel(ToIntFunction<BlockState> originalLightLevel) {
		// The native function is ignored, so every block state yields 0.
		return state -> 0;
	}

	public static int resolveScheduledTickDelay(int nativeDelay) {
		// The native delay is passed to the placement context, which returns the delay to use.
		return DhruvTrailPlacementContext.resolveScheduledTickDelay(nativeDelay);
	}
}
