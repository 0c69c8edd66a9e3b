/*
 * Holds one process-wide, replaceable strategy for computing a player's maximum CE and for
 * recovering power. Package callers use the static wrappers, which delegate to whichever Access is
 * installed at the moment of the call. Until install runs, the default returns formerPower
 * unchanged and does nothing on recovery, so install must happen before these calls for other
 * behaviour to apply.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import com.miravio.jja.player.jjc.JjcPlayerState;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

/**
 * Pluggable access to CE math and power recovery. The default passes the former
 * power through unchanged and ignores recovery.
 */
public final class OkkotsuEnergyAccess {
	private static Access access = new Access() {
		@Override
		public double playerCEMax(double firstTechnique, double secondTechnique, double formerPower, double level,
				boolean sukuna, int sukunaAmplifier) {
			return formerPower;
		}

		@Override
		public void recoverPower(Entity owner, JjcPlayerState state, double amount) {
			// No-op by default.
		}
	};

	public interface Access {
		double playerCEMax(double firstTechnique, double secondTechnique, double formerPower, double level,
				boolean sukuna, int sukunaAmplifier);

		void recoverPower(Entity owner, JjcPlayerState state, double amount);
	}

	private OkkotsuEnergyAccess() {
	}

	public static void install(Access installedAccess) {
		// Null is rejected with a NullPointerException named "access", so the wrappers never
		// dereference null. A later install replaces the earlier one.
		access = Objects.requireNonNull(installedAccess, "access");
	}

	static double playerCEMax(double firstTechnique, double secondTechnique, double formerPower, double level,
			boolean sukuna, int sukunaAmplifier) {
		return access.playerCEMax(firstTechnique, secondTechnique, formerPower, level, sukuna,
				sukunaAmplifier);
	}

	static void recoverPower(Entity owner, JjcPlayerState state, double amount) {
		access.recoverPower(owner, state, amount);
	}
}
