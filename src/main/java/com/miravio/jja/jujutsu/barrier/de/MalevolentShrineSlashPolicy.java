/*
 * Pure rules that map an owner's sure-kill slash assignments to the skill used against each
 * target, and decide whether terrain destruction and slash visuals run.
 */
package com.miravio.jja.jujutsu.barrier.de;

final class MalevolentShrineSlashPolicy {
	static final int DISMANTLE = 105;
	static final int CLEAVE = 106;

	private MalevolentShrineSlashPolicy() {
	}

	static int resolveSkill(boolean dismantleSureKill, boolean cleaveSureKill, boolean barrierless,
			boolean noCursePowerTarget) {
		// Targets without cursed energy get only dismantle, and only when both slashes are
		// assigned and the domain is barrierless. A result of 0 means no slash hits.
		if (noCursePowerTarget) {
			return dismantleSureKill && cleaveSureKill && barrierless ? DISMANTLE : 0;
		}

		// Other targets prefer cleave, so having both slashes assigned yields 106. Dismantle is
		// used only when it is the sole assignment.
		if (cleaveSureKill) {
			return CLEAVE;
		}
		return dismantleSureKill ? DISMANTLE : 0;
	}

	static boolean runsTerrain(boolean dismantleSureKill, boolean cleaveSureKill, boolean barrierless) {
		return dismantleSureKill && cleaveSureKill && barrierless;
	}

	static boolean runsSlashVisual(boolean dismantleSureKill, boolean cleaveSureKill) {
		return dismantleSureKill || cleaveSureKill;
	}
}
