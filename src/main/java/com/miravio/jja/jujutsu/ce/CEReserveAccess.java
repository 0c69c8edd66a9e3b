/*
 * Sends CE overflow and recovery hooks through one replaceable Access implementation. Until
 * install is called, the default captures and stores nothing, passes natural recovery through
 * unchanged and reports zero recovering Rika. Callers such as the particle service therefore act
 * as if no reserve exists. install replaces the implementation for all later calls and rejects
 * null.
 */
package com.miravio.jja.jujutsu.ce;

import com.miravio.jja.player.jjc.JjcPlayerState;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class CEReserveAccess {
	private static Access access = new Access() {
		@Override
		public void captureOverflow(Entity entity, JjcPlayerState variables, double before, double after) {
		}

		@Override
		public void storeOverflow(ServerPlayer player, double amount) {
		}

		@Override
		public double modifyNaturalRecovery(Entity entity, double amount) {
			return amount;
		}

		@Override
		public int countOwnedRecoveringRika(Entity entity) {
			return 0;
		}
	};

	private CEReserveAccess() {
	}

	public static void install(Access value) {
		access = Objects.requireNonNull(value, "value");
	}

	/**
	 * These wrappers pass nullable arguments straight through, so an installed Access must handle
	 * a null entity or null variables itself.
	 */
	static void captureOverflow(@Nullable Entity entity, @Nullable JjcPlayerState variables, double before, double after) {
		access.captureOverflow(entity, variables, before, after);
	}

	static void storeOverflow(ServerPlayer source, double amount) {
		access.storeOverflow(source, amount);
	}

	static double modifyNaturalRecovery(@Nullable Entity entity, double amount) {
		return access.modifyNaturalRecovery(entity, amount);
	}

	/**
	 * The particle service emits one red Rika profile for each unit of this count.
	 */
	static int countOwnedRecoveringRika(@Nullable Entity owner) {
		return access.countOwnedRecoveringRika(owner);
	}

	public interface Access {
		void captureOverflow(@Nullable Entity entity, @Nullable JjcPlayerState variables, double before, double after);

		void storeOverflow(ServerPlayer source, double amount);

		double modifyNaturalRecovery(@Nullable Entity entity, double amount);

		int countOwnedRecoveringRika(@Nullable Entity owner);
	}
}
