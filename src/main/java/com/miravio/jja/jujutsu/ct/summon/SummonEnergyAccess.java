/*
 * Lets other code plug in summon energy handling through install, which replaces the single global
 * Access that the package calls. Until something is installed, recoverPower does nothing and
 * adjustedSpendCost returns the raw cost unchanged.
 */
package com.miravio.jja.jujutsu.ct.summon;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

public final class SummonEnergyAccess {
	private static Access access = new Access() {
		@Override
		public void recoverPower(Entity owner, double amount) {
		}

		@Override
		public double adjustedSpendCost(Entity owner, double rawCost) {
			return rawCost;
		}
	};

	private SummonEnergyAccess() {
	}

	public static void install(Access value) {
		// A null value throws NullPointerException and keeps the current Access.
		access = Objects.requireNonNull(value, "access");
	}

	static void recoverPower(Entity owner, double amount) {
		access.recoverPower(owner, amount);
	}

	static double adjustedSpendCost(Entity owner, double rawCost) {
		return access.adjustedSpendCost(owner, rawCost);
	}

	public interface Access {
		void recoverPower(Entity owner, double amount);

		double adjustedSpendCost(Entity owner, double rawCost);
	}
}
