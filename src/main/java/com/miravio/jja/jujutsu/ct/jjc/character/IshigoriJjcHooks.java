/*
 * Static hooks that route Ishigori granite calls into four helpers: the output runtime, output
 * scaling, projectile payload and particle resolution. Most methods pass their arguments straight
 * to one helper and return its result. The two-argument addChargeFatigue instead fills in a
 * multiplier, and addFreshEntity adapts the caller's callback for the runtime.
 * exitProjectileContext takes no arguments, so the caller names no projectile when leaving the
 * context it entered with enterProjectileContext.
 */
package com.miravio.jja.jujutsu.ct.jjc.character;

import com.miravio.jja.jujutsu.ct.character.ishigori.IshigoriGraniteOutputScaling;
import com.miravio.jja.jujutsu.ct.character.ishigori.IshigoriGraniteProjectilePayload;
import com.miravio.jja.jujutsu.ct.character.ishigori.IshigoriGraniteRCTOutputRuntime;
import com.miravio.jja.jujutsu.ct.character.ishigori.IshigoriGraniteRCTParticles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class IshigoriJjcHooks {
	private IshigoriJjcHooks() {
	}

	public static void onTechniqueStarted(Entity entity) {
		IshigoriGraniteRCTOutputRuntime.onTechniqueStarted(entity);
	}

	public static void markProjectile(Entity owner, Entity projectile) {
		IshigoriGraniteRCTOutputRuntime.markProjectileIfRctGranite(owner, projectile);
	}

	/**
	 * operation::call turns the caller's AddFreshEntityOperation into the functional type the
	 * runtime method declares, so the spawning step itself stays with the caller. The boolean the
	 * runtime returns is passed back unchanged.
	 */
	public static boolean addFreshEntity(Entity owner, Entity projectile, AddFreshEntityOperation operation) {
		return IshigoriGraniteRCTOutputRuntime.addFreshEntityWithRctGraniteMark(owner, projectile, operation::call);
	}

	public static void enterProjectileContext(Entity owner, Entity projectile) {
		IshigoriGraniteRCTOutputRuntime.enterProjectileContextFromOwner(owner, projectile);
	}

	public static void exitProjectileContext() {
		IshigoriGraniteRCTOutputRuntime.exitProjectileContext();
	}

	public static boolean isReversedOutputProjectile(Entity projectile) {
		return IshigoriGraniteRCTOutputRuntime.isRctGraniteProjectile(projectile);
	}

	public static boolean isGraniteBurst(Entity projectile) {
		return IshigoriGraniteProjectilePayload.isGraniteBurst(projectile);
	}

	/**
	 * Returns the runtime's boolean unchanged so the caller can tell whether the reversed output
	 * was applied for this hit.
	 */
	public static boolean tryApplyReversedOutput(Entity attackSource, Entity target,
			DamageSource damageSource, float amount) {
		return IshigoriGraniteRCTOutputRuntime.tryApplyRctOutputOnly(attackSource, target, damageSource, amount);
	}

	public static boolean suppressNonCursedKnockback(Entity attackSource, Entity target) {
		return IshigoriGraniteRCTOutputRuntime.shouldSuppressNonCursedRctGraniteKnockback(attackSource, target);
	}

	/**
	 * The caller's original flag goes along with the entity and effect, so the result may be that
	 * flag or the runtime's own answer.
	 */
	public static boolean resolveUnstableEffect(LivingEntity entity, MobEffect effect,
			boolean original) {
		return IshigoriGraniteRCTOutputRuntime.shouldTreatDomainAmplificationAsUnstable(
				entity, effect, original);
	}

	public static void addChargeFatigue(Entity entity, double amount, double multiplier) {
		IshigoriGraniteRCTOutputRuntime.addChargeFatigueIfRctGranite(entity, amount, multiplier);
	}

	/**
	 * Defaults the multiplier to 1.0, so addChargeFatigue(e, 5.0) forwards as (e, 5.0, 1.0).
	 */
	public static void addChargeFatigue(Entity entity, double amount) {
		addChargeFatigue(entity, amount, 1.0);
	}

	public static double resolveChargeEnergyChange(Entity entity, double amount) {
		return IshigoriGraniteRCTOutputRuntime.resolveChargeCEChange(entity, amount);
	}

	/**
	 * The value passed in is the stored number read under key, and the scaling helper's return
	 * replaces it.
	 */
	public static double resolveStoredDouble(Entity entity, String key, double value) {
		return IshigoriGraniteOutputScaling.resolveStoredDouble(entity, key, value);
	}

	/**
	 * The double and float overloads let callers keep their own precision. This float version
	 * returns float without a cast, so the scaling helper must offer a float overload of its own.
	 */
	public static double resolveProjectileSpeed(double original) {
		return IshigoriGraniteOutputScaling.resolveProjectileSpeed(original);
	}

	public static float resolveProjectileSpeed(float original) {
		return IshigoriGraniteOutputScaling.resolveProjectileSpeed(original);
	}

	public static double resolveProjectileDamage(Entity owner, Entity projectile, String key,
			double value) {
		return IshigoriGraniteOutputScaling.resolveProjectileDamage(owner, projectile, key, value);
	}

	public static double resolveBlockDamage(Entity owner, Entity projectile, String key,
			double value) {
		return IshigoriGraniteOutputScaling.resolveBlockDamage(owner, projectile, key, value);
	}

	/**
	 * Unlike resolveHitData, this also passes the projectile's CompoundTag, giving the payload
	 * helper the in-flight data along with the key.
	 */
	public static double resolveFlyingData(Entity owner, Entity projectile, CompoundTag data,
			String key, double value) {
		return IshigoriGraniteProjectilePayload.resolveFlyingData(owner, projectile, data, key, value);
	}

	public static double resolveHitData(Entity owner, Entity projectile, String key,
			double value) {
		return IshigoriGraniteProjectilePayload.resolveHitData(owner, projectile, key, value);
	}

	/**
	 * Particle choices are strings keyed by key. original is what the caller would use unchanged,
	 * and the returned string replaces it.
	 */
	public static String resolveBulletParticle(Entity owner, Entity projectile, String key,
			String original) {
		return IshigoriGraniteRCTParticles.resolveBullet(owner, projectile, key, original);
	}

	public static String resolveEnergyBallParticle(Entity entity, String key, String original) {
		return IshigoriGraniteRCTParticles.resolveEnergyBall(entity, key, original);
	}

	/**
	 * Callback that does the actual entity add for the caller and reports whether it succeeded.
	 */
	@FunctionalInterface
	public interface AddFreshEntityOperation {
		boolean call(Entity projectile);
	}
}
