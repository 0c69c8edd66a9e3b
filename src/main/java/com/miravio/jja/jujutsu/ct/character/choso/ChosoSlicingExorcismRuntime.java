/*
 * Computes a steerable projectile's motion for each tick from state stored on the entity. On the
 * first call, initialize takes the launch direction from the stored yaw/pitch. It also marks the
 * projectile stopped and locked if the owner's branch input is already held. Each later call
 * steers the stored direction through the kinematics helper unless steering is locked, then writes
 * the direction back normalized. Motion comes from the direction's yaw/pitch plus the stored fix
 * offsets, and the entity's rotation fields are set to match it. Once the stop flag is set, every
 * call returns the same stopped vector.
 */
package com.miravio.jja.jujutsu.ct.character.choso;

import com.miravio.jja.player.input.TechniqueBranchInput;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.persistence.PersistentDataKey;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ChosoSlicingExorcismRuntime {
	/**
	 * Yaw and pitch are read once as the launch angles and then rewritten every tick with the
	 * steered angles; the fix keys are only read here and added as offsets, defaulting to whatever
	 * the tag returns when absent.
	 */
	private static final String KEY_YAW = "yaw";
	private static final String KEY_PITCH = "pitch";
	private static final String KEY_YAW_FIX = "yaw_fix";
	private static final String KEY_PITCH_FIX = "pitch_fix";

	private ChosoSlicingExorcismRuntime() {}

	/**
	 * Returns originalMotion unchanged when there is no projectile, when the level check fails, or
	 * when the owner cannot be resolved or fails its own check, so the caller's motion applies in
	 * those cases.
	 */
	public static Vec3 resolveSteeredMotion(@Nullable Entity projectile, Vec3 originalMotion) {
		if (projectile == null || projectile.m_9236_().m_5776_()) {
			return originalMotion;
		}
		Entity owner = JjcEntityRelations.resolve(projectile.m_9236_(), JjcEntityRelations.ownerUuid(projectile));
		if (owner == null || !owner.m_6084_()) {
			return originalMotion;
		}
		// This must run before any flag is read below, because the first call seeds the directions
		// and the stop/lock flags.
		initialize(projectile, owner);
		CompoundTag data = projectile.getPersistentData();
		// Checked before the branch input, so a stopped projectile never re-reads input or touches
		// its stored direction again.
		if (EntityPersistentData.get(projectile, ChosoEntityData.SLICING_EXORCISM_STOPPED).booleanValue()) {
			return Vec3.f_82478_;
		}
		// The branch input freezes the projectile in place for the rest of its life.
		if (TechniqueBranchInput.resolve(owner)) {
			EntityPersistentData.set(projectile, ChosoEntityData.SLICING_EXORCISM_STEERING_LOCKED, Boolean.valueOf(true));
			EntityPersistentData.set(projectile, ChosoEntityData.SLICING_EXORCISM_STOPPED, Boolean.valueOf(true));
			return Vec3.f_82478_;
		}

		Vec3 direction = readDirection(projectile,
			ChosoEntityData.SLICING_EXORCISM_DIR_X,
			ChosoEntityData.SLICING_EXORCISM_DIR_Y,
			ChosoEntityData.SLICING_EXORCISM_DIR_Z);
		// While unlocked, the launch direction, the current direction and the owner's vector go
		// into steerDirection, and the result is stored so the next tick steers from it; once
		// locked, the last stored direction is reused as is.
		if (!EntityPersistentData.get(projectile, ChosoEntityData.SLICING_EXORCISM_STEERING_LOCKED).booleanValue()) {
			direction = ChosoSlicingExorcismKinematics.steerDirection(
				readDirection(projectile,
					ChosoEntityData.SLICING_EXORCISM_LAUNCH_DIR_X,
					ChosoEntityData.SLICING_EXORCISM_LAUNCH_DIR_Y,
					ChosoEntityData.SLICING_EXORCISM_LAUNCH_DIR_Z),
				direction,
				owner.m_20154_());
			writeDirection(projectile,
				ChosoEntityData.SLICING_EXORCISM_DIR_X,
				ChosoEntityData.SLICING_EXORCISM_DIR_Y,
				ChosoEntityData.SLICING_EXORCISM_DIR_Z,
				direction);
		}

		Rotation baseRotation = rotation(direction);
		// Overwriting these keys is safe for the launch direction because initialize reads them
		// only on its single guarded run.
		data.m_128347_(KEY_YAW, baseRotation.yaw());
		data.m_128347_(KEY_PITCH, baseRotation.pitch());
		// Offsets are added in degrees, e.g. base yaw 30 with yaw_fix -10 gives 20; note the
		// vector is built from pitch first, then yaw.
		float finalYaw = (float) (baseRotation.yaw() + data.m_128459_(KEY_YAW_FIX));
		float finalPitch = (float) (baseRotation.pitch() + data.m_128459_(KEY_PITCH_FIX));
		Vec3 motion = ChosoSlicingExorcismKinematics.motion(Vec3.m_82498_(finalPitch, finalYaw));
		alignRotation(projectile, motion);
		return motion;
	}

	/**
	 * Runs once per projectile, guarded by the initialized flag, which is set last. If the owner
	 * holds branch input at launch, the projectile starts both locked and stopped.
	 */
	private static void initialize(Entity projectile, Entity owner) {
		if (EntityPersistentData.get(projectile, ChosoEntityData.SLICING_EXORCISM_INITIALIZED).booleanValue()) {
			return;
		}
		CompoundTag data = projectile.getPersistentData();
		Vec3 launchDirection = Vec3.m_82498_((float) data.m_128459_(KEY_PITCH), (float) data.m_128459_(KEY_YAW));
		boolean stopped = TechniqueBranchInput.resolve(owner);
		writeDirection(projectile,
			ChosoEntityData.SLICING_EXORCISM_LAUNCH_DIR_X,
			ChosoEntityData.SLICING_EXORCISM_LAUNCH_DIR_Y,
			ChosoEntityData.SLICING_EXORCISM_LAUNCH_DIR_Z,
			launchDirection);
		writeDirection(projectile,
			ChosoEntityData.SLICING_EXORCISM_DIR_X,
			ChosoEntityData.SLICING_EXORCISM_DIR_Y,
			ChosoEntityData.SLICING_EXORCISM_DIR_Z,
			launchDirection);
		EntityPersistentData.set(projectile, ChosoEntityData.SLICING_EXORCISM_STEERING_LOCKED, Boolean.valueOf(stopped));
		EntityPersistentData.set(projectile, ChosoEntityData.SLICING_EXORCISM_STOPPED, Boolean.valueOf(stopped));
		EntityPersistentData.set(projectile, ChosoEntityData.SLICING_EXORCISM_INITIALIZED, Boolean.valueOf(true));
	}

	/**
	 * Not normalized here; every stored direction already went through writeDirection.
	 */
	private static Vec3 readDirection(Entity entity, PersistentDataKey<Double> xKey, PersistentDataKey<Double> yKey, PersistentDataKey<Double> zKey) {
		return new Vec3(
			EntityPersistentData.get(entity, xKey).doubleValue(),
			EntityPersistentData.get(entity, yKey).doubleValue(),
			EntityPersistentData.get(entity, zKey).doubleValue());
	}

	/**
	 * Stores a normalized copy, so steering and rotation always read unit-length directions.
	 */
	private static void writeDirection(Entity entity, PersistentDataKey<Double> xKey, PersistentDataKey<Double> yKey, PersistentDataKey<Double> zKey, Vec3 direction) {
		Vec3 normalized = direction.m_82541_();
		EntityPersistentData.set(entity, xKey, Double.valueOf(normalized.f_82479_));
		EntityPersistentData.set(entity, yKey, Double.valueOf(normalized.f_82480_));
		EntityPersistentData.set(entity, zKey, Double.valueOf(normalized.f_82481_));
	}

	// Converts a direction vector into entity yaw/pitch in degrees.
	private static Rotation rotation(Vec3 direction) {
		Vec3 normalized = direction.m_82541_();
		// Length in the x/z plane, so pitch compares the vertical part against the horizontal one.
		double horizontal = Math.sqrt(normalized.f_82479_ * normalized.f_82479_ + normalized.f_82481_ * normalized.f_82481_);
		// Yaw is atan2 of z over x in degrees, minus 90, e.g. direction (0, 0, 1) gives 90 - 90 =
		// 0.
		float yaw = (float) (Mth.m_14136_(normalized.f_82481_, normalized.f_82479_) * 57.2957763671875) - 90.0F;
		// Negated so upward directions give negative pitch, e.g. straight up gives -90.
		float pitch = (float) (-(Mth.m_14136_(normalized.f_82480_, horizontal) * 57.2957763671875));
		return new Rotation(yaw, pitch);
	}

	/**
	 * Writes the same yaw/pitch into every rotation field set here, including the two extra fields
	 * on living entities, so all of them agree with the new motion.
	 */
	private static void alignRotation(Entity entity, Vec3 motion) {
		Rotation rotation = rotation(motion);
		entity.m_146922_(rotation.yaw());
		entity.m_146926_(rotation.pitch());
		entity.m_5616_(rotation.yaw());
		entity.m_5618_(rotation.yaw());
		entity.f_19859_ = rotation.yaw();
		entity.f_19860_ = rotation.pitch();
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.f_20884_ = rotation.yaw();
			livingEntity.f_20886_ = rotation.yaw();
		}
	}

	private record Rotation(float yaw, float pitch) {}
}
