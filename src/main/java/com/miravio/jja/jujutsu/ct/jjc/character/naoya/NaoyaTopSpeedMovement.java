/*
 * Shapes server-side movement for Naoya's top speed skill. A server player whose persistent
 * "skill" value is 1907 and whose "cnt10" counter lies above 20 and at most 25 is in the movement
 * window: its velocity is capped at length 3 and step-block handling is skipped.
 * resolveChargeCounter lets a sprinting player with a Speed amplifier above 32 jump "cnt10" from 0
 * straight to 21, which lands inside that window.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.naoya;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class NaoyaTopSpeedMovement {
	private NaoyaTopSpeedMovement() {
	}

	/**
	 * Only a client-side Level gives false, so a null world or a non-Level accessor counts as
	 * server side.
	 */
	public static boolean shouldApply(@Nullable LevelAccessor world) {
		return !(world instanceof Level level && level.m_5776_());
	}

	public static Vec3 resolveVelocity(@Nullable LevelAccessor world, @Nullable Entity entity, Vec3 originalVelocity) {
		return !isServerPlayerMovement(world, entity)
				? originalVelocity
				: clampVelocity(originalVelocity);
	}

	public static boolean shouldSkipStepBlock(@Nullable LevelAccessor world, @Nullable Entity entity) {
		return isServerPlayerMovement(world, entity);
	}

	/**
	 * Only the "cnt10" key is intercepted; any other key, or a null entity, gets the proposed
	 * value back unchanged.
	 */
	public static double resolveChargeCounter(@Nullable Entity entity, String key, double nextCounterValue) {
		if (!"cnt10".equals(key) || entity == null) {
			return nextCounterValue;
		}

		// Without the Speed effect the amplifier is -1, so the above-32 test fails; requireNonNull
		// only guards the effect lookup that follows the presence check.
		int speedAmplifier = entity instanceof LivingEntity living && living.m_21023_(MobEffects.f_19596_)
				? Objects.requireNonNull(living.m_21124_(MobEffects.f_19596_)).m_19564_()
				: -1;
		return shouldSkipCharge(
				entity instanceof Player,
				entity.getPersistentData().m_128459_("cnt10"),
				entity.m_20142_(),
				speedAmplifier) ? 21D : nextCounterValue;
	}

	static boolean shouldSkipCharge(boolean isPlayer, double currentCounter, boolean sprinting, int speedAmplifier) {
		return isPlayer && currentCounter == 0D && sprinting && speedAmplifier > 32;
	}

	/**
	 * The window is 20 exclusive to 25 inclusive, so counters 20 and 25.5 fail while 21 and 25
	 * pass.
	 */
	static boolean isMovement(boolean serverSide, boolean serverPlayer, double skill, double counter) {
		return serverSide && serverPlayer
				&& skill == 1907D
				&& counter > 20D
				&& counter <= 25D;
	}

	/**
	 * A null velocity becomes the zero vector, and a vector no longer than 3 is kept; a longer one
	 * is normalized and scaled to 3, so (6, 0, 8) with length 10 becomes (1.8, 0, 2.4).
	 */
	static Vec3 clampVelocity(Vec3 velocity) {
		if (velocity == null) {
			return Vec3.f_82478_;
		}
		if (velocity.m_82553_() <= 3D) {
			return velocity;
		}
		return velocity.m_82541_().m_82490_(3D);
	}

	private static boolean isServerPlayerMovement(@Nullable LevelAccessor world, @Nullable Entity entity) {
		return entity != null
				&& isMovement(
						shouldApply(world),
						entity instanceof ServerPlayer,
						entity.getPersistentData().m_128459_("skill"),
						entity.getPersistentData().m_128459_("cnt10"));
	}
}
