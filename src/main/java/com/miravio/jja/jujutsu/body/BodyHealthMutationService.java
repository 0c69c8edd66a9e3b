/*
 * Gathers the body-health mutation operations behind one class. Damage goes to
 * BodyHealthDamageService and BodyDamageRouter, heals go to BodyHealthHealingService, and
 * redistribution, admin edits, revive recovery, reset transactions, fatal checks and state syncing
 * each go to their own service. No method keeps state or alters its arguments. Results come back
 * as booleans, delegate values, or the DamageApplication and PartMutation records declared at the
 * end. resolveSetHealthHealAmount, syncBodyAndPlayerState and ensureServerBodyHealthState lack
 * public, so only code in this package can call them.
 */
package com.miravio.jja.jujutsu.body;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class BodyHealthMutationService {
	private BodyHealthMutationService() {
	}

	@Nullable
	public static CompoundTag capturePartHealthSnapshot(Entity entity) {
		// Public snapshot capture uses the damage-fallback variant; the existing-part variant is
		// offered separately just below.
		return BodyHealthDamageService.captureDamageFallbackSnapshot(entity);
	}

	@Nullable
	public static CompoundTag captureExistingPartHealthSnapshot(Entity entity) {
		return BodyHealthDamageService.captureExistingPartHealthSnapshot(entity);
	}

	public static boolean handlePostHurt(
			Entity entity,
			DamageSource damageSource,
			float amount,
			@Nullable CompoundTag snapshot,
			boolean hurtSucceeded) {
		return BodyHealthDamageService.handlePostHurt(entity, damageSource, amount, snapshot, hurtSucceeded);
	}

	public static double calculatePartHealthLoss(Entity entity, @Nullable CompoundTag snapshot) {
		return BodyHealthDamageService.calculatePartHealthLoss(entity, snapshot);
	}

	@Nullable
	public static BodyPart resolveImpactPart(LivingEntity entity, DamageSource damageSource) {
		// Impact-part resolution goes to BodyDamageRouter, unlike its neighbours, which use the
		// damage service.
		return BodyDamageRouter.resolveImpactPart(entity, damageSource);
	}

	public static boolean applyFixedPartMaxFractionDamage(
			LivingEntity entity,
			DamageSource damageSource,
			@Nullable BodyPart part,
			float fraction) {
		return BodyHealthDamageService.applyFixedPartMaxFractionDamage(entity, damageSource, part, fraction);
	}

	public static float forceChangedHealthForComparison(
			float currentHealth,
			double oldHealth,
			boolean bodyHealthDamageApplied) {
		return BodyHealthDamageService.forceChangedHealthForComparison(
				currentHealth,
				oldHealth,
				bodyHealthDamageApplied);
	}

	/**
	 * Player-only entry into the external-damage path; there is no LivingEntity overload here.
	 */
	public static DamageApplication applyExternalDamage(Player player, DamageSource damageSource, float amount) {
		return BodyHealthDamageService.applyExternalDamage(player, damageSource, amount);
	}

	/**
	 * There are two overloads, and a Player argument selects this one. Players and other living
	 * entities can therefore take different paths in the damage service.
	 */
	public static DamageApplication applyLivingHurtEventDamage(Player player, DamageSource damageSource, float amount) {
		return BodyHealthDamageService.applyLivingHurtEventDamage(player, damageSource, amount);
	}

	public static DamageApplication applyLivingHurtEventDamage(
			LivingEntity entity,
			DamageSource damageSource,
			float amount) {
		return BodyHealthDamageService.applyLivingHurtEventDamage(entity, damageSource, amount);
	}

	/**
	 * applyEventDamage is an alias: both overloads forward to applyLivingHurtEventDamage. Because
	 * the static type is kept, a Player still reaches the Player overload.
	 */
	public static DamageApplication applyEventDamage(Player player, DamageSource damageSource, float amount) {
		return applyLivingHurtEventDamage(player, damageSource, amount);
	}

	public static DamageApplication applyEventDamage(LivingEntity entity, DamageSource damageSource, float amount) {
		return applyLivingHurtEventDamage(entity, damageSource, amount);
	}

	public static boolean applyDistributedHeal(LivingEntity entity, double amount) {
		return BodyHealthHealingService.applyDistributedHeal(entity, amount);
	}

	/**
	 * Separate entry for the Mahoraga heal variant, with no context argument.
	 */
	public static boolean applyMahoragaDistributedHeal(LivingEntity entity, double amount) {
		return BodyHealthHealingService.applyMahoragaDistributedHeal(entity, amount);
	}

	/**
	 * Heal entries come in pairs, with and without a BodyHealthHealContext. The context-free forms
	 * leave the choice of context to the healing service.
	 */
	public static boolean applyDistributedHeal(LivingEntity entity, double amount, BodyHealthHealContext context) {
		return BodyHealthHealingService.applyDistributedHeal(entity, amount, context);
	}

	public static boolean applyJjcHealthDelta(LivingEntity entity, double amount) {
		return BodyHealthHealingService.applyJjcHealthDelta(entity, amount);
	}

	public static boolean applyJjcHealthDelta(
			LivingEntity entity,
			double amount,
			BodyHealthHealContext context) {
		return BodyHealthHealingService.applyJjcHealthDelta(entity, amount, context);
	}

	public static boolean applyDistributedMaxFractionHeal(LivingEntity entity, double maxHealthFraction) {
		return BodyHealthHealingService.applyDistributedMaxFractionHeal(entity, maxHealthFraction);
	}

	public static boolean applyDistributedMaxFractionHeal(
			LivingEntity entity,
			double maxHealthFraction,
			BodyHealthHealContext context) {
		return BodyHealthHealingService.applyDistributedMaxFractionHeal(entity, maxHealthFraction, context);
	}

	public static boolean applySetHealthHeal(
			LivingEntity entity,
			float targetHealth,
			BodyHealthHealContext context) {
		return BodyHealthHealingService.applySetHealthHeal(entity, targetHealth, context);
	}

	/**
	 * Package-private helper that returns the heal amount for a target health. state may be null,
	 * and the healing service produces the value entirely.
	 */
	static float resolveSetHealthHealAmount(
			float targetHealth,
			@Nullable PlayerBodyHealthState state) {
		return BodyHealthHealingService.resolveSetHealthHealAmount(targetHealth, state);
	}

	static float resolveSetHealthHealAmount(
			float targetHealth,
			@Nullable PlayerBodyHealthState state,
			BodyHealthHealContext context) {
		return BodyHealthHealingService.resolveSetHealthHealAmount(targetHealth, state, context);
	}

	/**
	 * Returns a PartMutation rather than a boolean. part may be null and is passed on unchanged.
	 */
	public static PartMutation applyCommandHeal(ServerPlayer player, @Nullable BodyPart part, float amount) {
		return BodyHealthHealingService.applyCommandHeal(player, part, amount);
	}

	public static boolean setAllPartsHealth(LivingEntity entity, float health) {
		return BodyHealthHealingService.setAllPartsHealth(entity, health);
	}

	public static boolean redistributePartHealth(ServerPlayer player) {
		return BodyHealthRedistributionService.redistributePartHealth(player);
	}

	/**
	 * Admin set and adjust map to setHealth and adjustHealth on the admin service and report
	 * through PartMutation.
	 */
	public static PartMutation setAdminHealth(ServerPlayer player, @Nullable BodyPart part, float health) {
		return BodyHealthAdminMutationService.setHealth(player, part, health);
	}

	public static PartMutation adjustAdminHealth(ServerPlayer player, @Nullable BodyPart part, float delta) {
		return BodyHealthAdminMutationService.adjustHealth(player, part, delta);
	}

	/**
	 * The name changes on the way: this method forwards to restoreExistingZeroParts.
	 */
	public static boolean restoreExistingZeroPartsAfterRevive(LivingEntity entity, float restoredHealth) {
		return BodyHealthReviveRecoveryService.restoreExistingZeroParts(entity, restoredHealth);
	}

	public static boolean applyPlayerPhysicalAbilityHealthBoostRestore(LivingEntity entity) {
		return BodyHealthHealingService.applyPlayerPhysicalAbilityHealthBoostRestore(entity);
	}

	public static void beginResetTransaction(Entity entity) {
		BodyHealthResetTransactionService.beginResetTransaction(entity);
	}

	public static void finishResetTransaction(Entity entity) {
		BodyHealthResetTransactionService.finishResetTransaction(entity);
	}

	/**
	 * There are two preserveDamageModel overloads: the Supplier form returns the action's result,
	 * and the Runnable form returns nothing.
	 */
	public static <T> T preserveDamageModel(Entity entity, Supplier<T> action) {
		return BodyHealthResetTransactionService.preserveDamageModel(entity, action);
	}

	public static void preserveDamageModel(Entity entity, Runnable action) {
		BodyHealthResetTransactionService.preserveDamageModel(entity, action);
	}

	public static boolean clearAllEffectsPreservingDamageModel(LivingEntity entity) {
		return BodyHealthResetTransactionService.clearAllEffectsPreservingDamageModel(entity);
	}

	public static void flushPendingBodyPartDrops(@Nullable LivingEntity livingEntity) {
		BodyHealthDamageService.flushPendingBodyPartDrops(livingEntity);
	}

	public static boolean hasFatalBodyDepletion(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
		return BodyHealthFatalService.hasFatalBodyDepletion(entity, state);
	}

	/**
	 * Both fatal-depletion methods accept a null entity and state and pass them on without
	 * checking.
	 */
	public static boolean enforceFatalBodyDepletion(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
		return BodyHealthFatalService.enforceFatalBodyDepletion(entity, state);
	}

	static void syncBodyAndPlayerState(LivingEntity entity, @Nullable PlayerBodyHealthState state) {
		BodyHealthStateService.syncBodyAndPlayerState(entity, state);
	}

	@Nullable
	static PlayerBodyHealthState ensureServerBodyHealthState(@Nullable LivingEntity entity) {
		return BodyHealthStateService.ensureServerBodyHealthState(entity);
	}

	/**
	 * Result of a damage call: whether it applied, whether it caused fatal body depletion, the
	 * state involved, and the health and absorbed damage amounts.
	 */
	public record DamageApplication(
			boolean applied,
			boolean fatalBodyDepletion,
			@Nullable PlayerBodyHealthState state,
			float healthDamage,
			float absorbedDamage) {
		/**
		 * Package-private sentinel for no effect: nothing applied, not fatal, a null state, and
		 * zero for both damage amounts.
		 */
		static final DamageApplication NONE = new DamageApplication(false, false, null, 0.0F, 0.0F);
	}

	/**
	 * Result of a part mutation; unlike DamageApplication, it carries no damage amounts.
	 */
	public record PartMutation(
			boolean applied,
			boolean fatalBodyDepletion,
			@Nullable PlayerBodyHealthState state) {
		/**
		 * Sentinel for no change. Its state is null, so code that reads state must handle null.
		 */
		static final PartMutation NONE = new PartMutation(false, false, null);
	}
}
