package com.miravio.jja.jujutsu.ct.jjc.character.dhruv;

/**
 * While a Dhruv trail is being placed, the JJC domain blocks it puts down take the trail's
 * scheduled-tick delay instead of their own. Outside a placement the native delay stands.
 */
public final class DhruvTrailPlacementContext {
	private static final ThreadLocal<Integer> SCHEDULED_TICK_DELAY = new ThreadLocal<>();

	private DhruvTrailPlacementContext() {
	}

	/**
	 * Runs the placement with the given delay; a nested placement restores the outer delay after.
	 */
	public static void runPlacement(int scheduledTickDelay, Runnable placement) {
		Integer previous = SCHEDULED_TICK_DELAY.get();
		SCHEDULED_TICK_DELAY.set(Math.max(1, scheduledTickDelay));
		try {
			placement.run();
		} finally {
			if (previous == null) {
				SCHEDULED_TICK_DELAY.remove();
			} else {
				SCHEDULED_TICK_DELAY.set(previous);
			}
		}
	}

	public static int resolveScheduledTickDelay(int nativeDelay) {
		Integer delay = SCHEDULED_TICK_DELAY.get();
		return delay == null ? nativeDelay : delay;
	}
}
