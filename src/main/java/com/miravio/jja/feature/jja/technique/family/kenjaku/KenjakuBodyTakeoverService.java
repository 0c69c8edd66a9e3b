/*
 * Runs a body-takeover mode for Kenjaku players. Starting skill 8105 turns the mode on or off.
 * While it is on, damage or a right-click can mark a low-health, human, non-player mob as ready,
 * and a later right-click by the marking player completes the takeover. Readiness is stored in the
 * target's persistent data (owner UUID, creation game time, right-click flag) together with a stun
 * effect. A right-click mark also writes a lock onto the player that names the target, and
 * markTakeoverUseReleased removes it. A shared concurrent UUID set passes a one-time suppression
 * from onTechniqueStarted to shouldSuppressStartedCursedTechniqueEffect.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;
import com.miravio.jja.feature.jja.technique.shared.JujutsucraftEntityTechniqueResolver;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;
import com.miravio.jja.feature.player.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;
import com.miravio.jja.util.JjaCommandHelper;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class KenjakuBodyTakeoverService {

	/**
	 * These three keys live on the target's persistent data. clearTakeoverReadyBody removes all
	 * three together.
	 */
	private static final String KEY_TAKEOVER_READY_OWNER = "jjaKenjakuTakeoverReadyOwner";
	private static final String KEY_TAKEOVER_READY_CREATED_GAME_TIME = "jjaKenjakuTakeoverReadyCreatedGameTime";
	private static final String KEY_TAKEOVER_READY_FROM_RIGHT_CLICK = "jjaKenjakuTakeoverReadyFromRightClick";
	/**
	 * Stored on the player, not the target. It holds the UUID of the body that a right-click
	 * prepared.
	 */
	private static final String KEY_TAKEOVER_USE_RELEASE_LOCK_TARGET = "jjaKenjakuTakeoverUseReleaseLockTarget";
	/**
	 * Base share of effective max health, later scaled by the strength ratio. With max health 20
	 * and equal strength levels the threshold is 20 * 0.05 * 1 = 1.0.
	 */
	private static final double TAKEOVER_READY_HEALTH_RATIO = 0.05D;
	/**
	 * Player UUIDs whose next Cursed Technique effect check should be suppressed once. It is a
	 * concurrent set because it is static and shared by callers.
	 */
	private static final Set<UUID> SUPPRESS_NEXT_CURSED_TECHNIQUE_EFFECT = ConcurrentHashMap.newKeySet();

	private KenjakuBodyTakeoverService() {
	}

	/**
	 * Returns true only when it handled skill 8105 for a server player. Otherwise the caller's
	 * normal handling should go on.
	 */
	public static boolean onTechniqueStarted(Entity entity) {
		if (!(entity instanceof ServerPlayer player) || JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) != 8105)
			return false;

		// Flips the current state. The true flag sends the chat message and the click sound.
		setBodyTakeoverActive(player, !isBodyTakeoverActive(player), true);
		clearStartedSkill(player);
		// Removes the effect and queues the player's UUID, so the next CURSED_TECHNIQUE
		// application check for this player reports suppression once.
		player.m_21195_((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		SUPPRESS_NEXT_CURSED_TECHNIQUE_EFFECT.add(player.m_20148_());
		return true;
	}

	/**
	 * Both the deck being active and the stored takeover flag are needed. Any non-server-player
	 * entity reads as inactive.
	 */
	public static boolean isBodyTakeoverActive(@Nullable Entity entity) {
		return entity instanceof ServerPlayer player && KenjakuVirtualDeckService.isKenjakuActive(player)
				&& JjaPlayerStateApi.isKenjakuBodyTakeoverActive(player);
	}

	/**
	 * <p><strong>Effect:</strong></p>
	 * <p>Cancel the active tick of the Kenjaku control button.</p>
	 * <p><strong>Trigger:</strong></p>
	 * <p>Only active on the server when the entity resolves to a ServerPlayer and runtime action resolves to Kenjaku control button.</p>
	 * <p><strong>API:</strong></p>
	 * <p>Kenjaku control button helper</p>
	 */
	public static boolean shouldCancelActiveTick(@Nullable Entity entity) {
		// Looks only at the skill id. Kenjaku state or the takeover flag is not checked.
		return entity instanceof ServerPlayer player
				&& JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) == 8105;
	}

	/**
	 * <p><strong>Effect:</strong></p>
	 * <p>Suppress Cursed Technique start effects for Kenjaku control button.</p>
	 * <p><strong>Trigger:</strong></p>
	 * <p>Only active on the server when the effect instance resolves to active effect for ServerPlayer.</p>
	 * <p><strong>API:</strong></p>
	 * <p>Kenjaku control button helper</p>
	 */
	public static boolean shouldSuppressStartedCursedTechniqueEffect(@Nullable Entity entity, @Nullable MobEffectInstance effectInstance) {
		if (!(entity instanceof ServerPlayer player))
			return false;
		if (effectInstance == null || effectInstance.m_19544_() != JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())
			return false;
		// Set removal returns true only if the UUID was queued, so one queued entry suppresses
		// exactly one matching effect.
		return SUPPRESS_NEXT_CURSED_TECHNIQUE_EFFECT.remove(player.m_20148_());
	}

	/**
	 * <p><strong>Effect:</strong></p>
	 * <p>Allow the passive toggle for an active Kenjaku while no skill runs and no Cursed Technique effect is present.</p>
	 * <p><strong>Trigger:</strong></p>
	 * <p>Only active on the server when the original legality result is false.</p>
	 * <p><strong>API:</strong></p>
	 * <p>Kenjaku control button helper</p>
	 */
	public static boolean shouldAllowPassiveToggle(@Nullable Entity entity, boolean original) {
		// An already legal toggle is passed through unchanged.
		if (original)
			return true;
		// Blocks the override while any skill id other than 0 is running or the Cursed Technique
		// effect is present.
		if (!(entity instanceof ServerPlayer player)
				|| JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) != 0
				|| player.m_21023_(Objects.requireNonNull((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())))
			return false;

		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		// Null variables give false. The selected technique is rounded before it is compared with
		// 5.
		return variables != null
				&& (int) Math.round(variables.PlayerSelectCurseTechnique) == 5
				&& KenjakuVirtualDeckService.isKenjakuActive(entity);
	}

	/**
	 * Meant to run before damage is applied, so the check uses health after the hit. Example: max
	 * 40, target strength level 2, player level 1 gives ratio 0.5 and threshold 1.0. With
	 * effective health 6, a 5.5 hit leaves 0.5 and marks the body, while a 6 hit leaves 0 and does
	 * not.
	 */
	public static boolean tryMarkTakeoverReadyBody(LivingEntity target, DamageSource source, float incomingDamage) {
		// Client-side worlds never mark.
		if (target == null || source == null || target.m_9236_().m_5776_())
			return false;
		if (!(source.m_7639_() instanceof ServerPlayer player)
				|| !isKenjakuPlayer(player)
				|| !isBodyTakeoverActive(player)
				|| !isDirectTakeoverReadyDamage(player, source)
				|| !isEligibleBodyTarget(target))
			return false;

		UUID readyOwner = getTakeoverReadyOwner(target);
		// A mark owned by another player blocks this one. The same owner re-marks, which refreshes
		// the creation time and the stun.
		if (readyOwner != null && !readyOwner.equals(player.m_20148_()))
			return false;

		float predictedHealth = JjaBodyHealthApi.getEffectiveHealth(target) - incomingDamage;
		float maxHealth = JjaBodyHealthApi.getEffectiveMaxHealth(target);
		if (!isTakeoverReadyHealth(predictedHealth, maxHealth, resolveStrengthLevel(target), resolveStrengthLevel(player)))
			return false;

		markTakeoverReadyBody(target, player, false);
		return true;
	}

	/**
	 * Unlike tryMarkTakeoverReadyBody this skips the health threshold. An existing mark is not
	 * rewritten, and the result is whether this player already owns it.
	 */
	public static boolean tryMarkTakeoverReadyBodyFromBodyHealthCoreDepletion(LivingEntity target, DamageSource source) {
		if (target == null || source == null || target.m_9236_().m_5776_())
			return false;
		if (!(source.m_7639_() instanceof ServerPlayer player)
				|| !isKenjakuPlayer(player)
				|| !isBodyTakeoverActive(player)
				|| !isDirectTakeoverReadyDamage(player, source)
				|| !isEligibleBodyTarget(target))
			return false;

		UUID readyOwner = getTakeoverReadyOwner(target);
		if (readyOwner != null)
			return readyOwner.equals(player.m_20148_());

		markTakeoverReadyBody(target, player, false);
		return true;
	}

	public static boolean isTakeoverReadyBody(@Nullable LivingEntity target) {
		return target != null && getTakeoverReadyOwner(target) != null;
	}

	/**
	 * Equal-strength overload that keeps the base 5% threshold.
	 */
	static boolean isTakeoverReadyHealth(float predictedHealth, float maxHealth) {
		return isTakeoverReadyHealth(predictedHealth, maxHealth, 1, 1);
	}

	static boolean isTakeoverReadyHealth(float predictedHealth, float maxHealth, int targetStrengthLevel, int playerStrengthLevel) {
		// The strict greater-than-zero check means a killing hit never marks a body.
		return predictedHealth > 0.0F && predictedHealth <= resolveTakeoverReadyHealthThreshold(maxHealth, targetStrengthLevel, playerStrengthLevel);
	}

	static float resolveTakeoverReadyHealthThreshold(float maxHealth, int targetStrengthLevel, int playerStrengthLevel) {
		return (float) (maxHealth * TAKEOVER_READY_HEALTH_RATIO * resolveStrengthRatio(targetStrengthLevel, playerStrengthLevel));
	}

	static double resolveStrengthRatio(int targetStrengthLevel, int playerStrengthLevel) {
		// Both levels are floored at 1, so the divisor is never zero. Player 3 against target 1
		// gives 3.0, which triples the threshold.
		return (double) Math.max(playerStrengthLevel, 1) / Math.max(targetStrengthLevel, 1);
	}

	/**
	 * Applies a stun with duration -1, amplifier 0, and the ambient and visible flags off. Then it
	 * records owner, game time and origin.
	 */
	private static void markTakeoverReadyBody(LivingEntity target, ServerPlayer player, boolean fromRightClick) {
		target.m_7292_(new MobEffectInstance(Objects.requireNonNull((MobEffect) JujutsucraftModMobEffects.STUN.get()), -1, 0, false, false));
		target.getPersistentData().m_128362_(KEY_TAKEOVER_READY_OWNER, player.m_20148_());
		// Read by canCompleteRightClickReadyBody to stop completion in the same game tick as a
		// right-click mark.
		target.getPersistentData().m_128356_(KEY_TAKEOVER_READY_CREATED_GAME_TIME, target.m_9236_().m_46467_());
		target.getPersistentData().m_128379_(KEY_TAKEOVER_READY_FROM_RIGHT_CLICK, fromRightClick);
		// Only right-click preparation ties a use-release lock to this body.
		if (fromRightClick)
			lockTakeoverUseRelease(player, target);
	}

	/**
	 * Right-click path. It rejects targets that are already marked by anyone and tests current
	 * health, since no incoming damage is involved.
	 */
	public static boolean tryPrepareTakeoverReadyBody(ServerPlayer player, Entity target) {
		if (!(target instanceof LivingEntity livingTarget)
				|| livingTarget.m_9236_().m_5776_()
				|| getTakeoverReadyOwner(livingTarget) != null
				|| !isKenjakuPlayer(player)
				|| !isBodyTakeoverActive(player)
				|| !isEligibleBodyTarget(livingTarget))
			return false;

		float currentHealth = JjaBodyHealthApi.getEffectiveHealth(livingTarget);
		float maxHealth = JjaBodyHealthApi.getEffectiveMaxHealth(livingTarget);
		if (!isTakeoverReadyHealth(currentHealth, maxHealth, resolveStrengthLevel(livingTarget), resolveStrengthLevel(player)))
			return false;

		// Deals a 0.1 player-attack hit first. If that hit kills the target, nothing is marked.
		livingTarget.m_6469_(player.m_269291_().m_269075_(player), 0.1F);
		if (!livingTarget.m_6084_())
			return false;

		markTakeoverReadyBody(livingTarget, player, true);
		return true;
	}

	/**
	 * Only the owning player can complete. Bodies marked from damage complete on the first
	 * right-click, since canCompleteRightClickReadyBody lets them through.
	 */
	public static boolean tryCompleteTakeoverReadyBody(ServerPlayer player, Entity target) {
		if (!(target instanceof LivingEntity livingTarget))
			return false;

		UUID ownerId = getTakeoverReadyOwner(livingTarget);
		if (ownerId == null || !ownerId.equals(player.m_20148_()))
			return false;
		if (!canCompleteRightClickReadyBody(player, livingTarget))
			return false;

		completeTakeover(player, livingTarget);
		return true;
	}

	/**
	 * Clears the lock whatever body it names. A null player is ignored.
	 */
	public static void markTakeoverUseReleased(ServerPlayer player) {
		if (player != null)
			player.getPersistentData().m_128473_(KEY_TAKEOVER_USE_RELEASE_LOCK_TARGET);
	}

	/**
	 * Players are never eligible. Human-type mobs are rejected when any of the four boolean
	 * persistent flags is set.
	 */
	static boolean isEligibleBodyTarget(LivingEntity target) {
		if (target instanceof Player)
			return false;
		ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
		if (!KenjakuBodyHumanClassifier.isHumanBody(entityTypeId))
			return false;
		return !target.getPersistentData().m_128471_("CursedSpirit")
				&& !target.getPersistentData().m_128471_("Shikigami")
				&& !target.getPersistentData().m_128471_("domain_entity")
				&& !target.getPersistentData().m_128471_("DomainAttack");
	}

	private static boolean isKenjakuPlayer(ServerPlayer player) {
		return KenjakuVirtualDeckService.hasKenjakuTechnique(player);
	}

	private static boolean isDirectTakeoverReadyDamage(ServerPlayer player, DamageSource source) {
		return JjaTechniqueAttackContext.canKenjakuMarkTakeoverReadyBody(player, source);
	}

	/**
	 * Every early return here happens before any state change. If
	 * replaceInventoryWithBodyEquipment returns false, body entry, level and position are also
	 * left unchanged.
	 */
	private static void completeTakeover(ServerPlayer player, LivingEntity target) {
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
		if (!JjaPlayerStateApi.hasKenjakuLifecycleState(player) || variables == null)
			return;

		if (!KenjakuBodyInventoryService.canReplaceInventoryWithBodyEquipment(player, target))
			return;

		ResourceLocation takeoverTargetType = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
		int copiedTechnique = JujutsucraftEntityTechniqueResolver.resolveCurseTechniqueId(target);
		int copiedLevel = resolvePlayerLevel(target);
		// Takes the largest of the copied level, the floored current level and the mastery target.
		// Copied 4, current 7.6 and target 5 give 7.0.
		double finalPlayerLevel = resolvePostTakeoverPlayerLevel(player, variables, copiedLevel);
		// Read before setKenjakuCurrentBody so that recordBodySwap receives the old and new
		// entries.
		JjaPlayerStateApi.KenjakuBodyEntry previousBody = JjaPlayerStateApi.getKenjakuCurrentBody(player);
		JjaPlayerStateApi.KenjakuBodyEntry nextBody = KenjakuBodyProfileService.createBodyEntry(target, copiedTechnique, copiedLevel);
		// Captured before the teleport so that the inventory replacement gets the player's
		// pre-takeover position.
		Vec3 originalPlayerPosition = player.m_20182_();
		if (!KenjakuBodyInventoryService.replaceInventoryWithBodyEquipment(player, target, originalPlayerPosition))
			return;

		KenjakuTechniqueRuntimeResetService.resetBodyTechniqueRuntime(player);
		KenjakuBodyDisguiseTargetingService.clearPlayer(player);
		KenjakuExtraTechniqueRetentionService.recordBodySwap(player, previousBody, nextBody, (int) Math.floor(finalPlayerLevel));
		JjaPlayerStateApi.setKenjakuCurrentBody(player, nextBody);
		variables.PlayerLevel = finalPlayerLevel;
		variables.syncPlayerVariables(player);
		KenjakuVirtualDeckService.applyCurrentDeck(player);
		// The runtime reset runs again after applyCurrentDeck, following the first reset before
		// the body change.
		KenjakuTechniqueRuntimeResetService.resetBodyTechniqueRuntime(player);
		teleportPlayerToBody(player, target);
		setPostTakeoverHealth(player);
		clearStartedSkill(player);
		player.m_21195_((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		// Player-side stun of 40 ticks after the swap.
		player.m_7292_(new MobEffectInstance(Objects.requireNonNull((MobEffect) JujutsucraftModMobEffects.STUN.get()), 40, 0, false, false));
		clearTakeoverUseReleaseLock(player, target);
		// Clears the ready keys and the target's stun, then removes the target entity.
		clearTakeoverReadyBody(target);
		target.m_146870_();
		JjaPlayerStateApi.sync(player);
		KenjakuBodyTraitService.refreshBodyTraits(player);
		KenjakuBodyVisualSyncService.syncTrackingState(player);
		// Uses the type id captured before the target was removed.
		KenjakuGetoCursedSpiritSetService.triggerAfterTakeover(player, takeoverTargetType);
	}

	/**
	 * Strength amplifier plus one, clamped to 1..30. No effect gives 1, amplifier 2 gives 3, and
	 * amplifier 40 gives 30.
	 */
	private static int resolvePlayerLevel(LivingEntity target) {
		if (!target.m_21023_(MobEffects.f_19600_))
			return 1;
		return Math.max(1, Math.min(30, Objects.requireNonNull(target.m_21124_(MobEffects.f_19600_)).m_19564_() + 1));
	}

	private static double resolvePostTakeoverPlayerLevel(
			ServerPlayer player,
			JujutsucraftModVariables.PlayerVariables variables,
			int copiedLevel
	) {
		return Math.max(
				copiedLevel,
				Math.max(
						java.lang.Math.floor(variables.PlayerLevel),
						JjaMasteryProgressionService.resolvePlayerLevelTarget(player, variables)
				)
		);
	}

	/**
	 * Same mapping as resolvePlayerLevel but without the upper cap. A null entity gives 1.
	 */
	private static int resolveStrengthLevel(@Nullable LivingEntity entity) {
		if (entity == null || !entity.m_21023_(MobEffects.f_19600_))
			return 1;
		return Math.max(Objects.requireNonNull(entity.m_21124_(MobEffects.f_19600_)).m_19564_() + 1, 1);
	}

	private static void teleportPlayerToBody(ServerPlayer player, LivingEntity target) {
		// Moves the player through the network connection to the target's position, yaw and pitch.
		// It then copies body and head rotation and zeroes velocity.
		player.f_8906_.m_9774_(target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
		player.m_5618_(target.m_146908_());
		player.m_5616_(target.m_6080_());
		player.m_20256_(Vec3.f_82478_);
		player.f_19812_ = true;
		player.f_19864_ = true;
	}

	private static void setPostTakeoverHealth(ServerPlayer player) {
		// Falls back to setting plain health to 1 when the per-part body health could not be set.
		if (!JjaBodyHealthApi.setAllPartsHealth(player, 1.0F))
			player.m_21153_(1.0F);
	}

	private static boolean canCompleteRightClickReadyBody(ServerPlayer player, LivingEntity target) {
		// Marks made by damage skip the right-click guards.
		if (!target.getPersistentData().m_128471_(KEY_TAKEOVER_READY_FROM_RIGHT_CLICK))
			return true;
		// A right-click that prepared the body in this tick cannot also complete it.
		if (target.m_9236_().m_46467_() <= target.getPersistentData().m_128454_(KEY_TAKEOVER_READY_CREATED_GAME_TIME))
			return false;
		// Still blocked until markTakeoverUseReleased clears the player's lock for this target.
		return !isTakeoverUseReleaseLocked(player, target);
	}

	private static void lockTakeoverUseRelease(ServerPlayer player, LivingEntity target) {
		player.getPersistentData().m_128362_(KEY_TAKEOVER_USE_RELEASE_LOCK_TARGET, target.m_20148_());
	}

	private static boolean isTakeoverUseReleaseLocked(ServerPlayer player, LivingEntity target) {
		// Locked only when the stored UUID matches this target.
		return player.getPersistentData().m_128403_(KEY_TAKEOVER_USE_RELEASE_LOCK_TARGET)
				&& player.getPersistentData().m_128342_(KEY_TAKEOVER_USE_RELEASE_LOCK_TARGET).equals(target.m_20148_());
	}

	private static void clearTakeoverUseReleaseLock(ServerPlayer player, LivingEntity target) {
		// A lock naming a different body is left in place.
		if (isTakeoverUseReleaseLocked(player, target))
			player.getPersistentData().m_128473_(KEY_TAKEOVER_USE_RELEASE_LOCK_TARGET);
	}

	@Nullable
	private static UUID getTakeoverReadyOwner(LivingEntity target) {
		return target.getPersistentData().m_128403_(KEY_TAKEOVER_READY_OWNER)
				? target.getPersistentData().m_128342_(KEY_TAKEOVER_READY_OWNER)
				: null;
	}

	private static void setBodyTakeoverActive(ServerPlayer player, boolean active, boolean announce) {
		// Without lifecycle state nothing changes, and no message or sync is sent.
		if (!JjaPlayerStateApi.hasKenjakuLifecycleState(player))
			return;

		JjaPlayerStateApi.setKenjakuBodyTakeoverActive(player, active);
		if (announce) {
			player.m_5661_(buildBodyTakeoverStateMessage(active), false);
			JjaCommandHelper.executeAsEntity(player, "playsound ui.button.click master @s");
		}

		JjaPlayerStateApi.sync(player);
	}

	private static void clearTakeoverReadyBody(LivingEntity target) {
		target.getPersistentData().m_128473_(KEY_TAKEOVER_READY_OWNER);
		target.getPersistentData().m_128473_(KEY_TAKEOVER_READY_CREATED_GAME_TIME);
		target.getPersistentData().m_128473_(KEY_TAKEOVER_READY_FROM_RIGHT_CLICK);
		target.m_21195_((MobEffect) JujutsucraftModMobEffects.STUN.get());
	}

	private static void clearStartedSkill(Entity entity) {
		JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(entity, 0.0D);
	}

	/**
	 * Translatable label followed by ": true" or ": false".
	 */
	static Component buildBodyTakeoverStateMessage(boolean active) {
		return Component.m_237115_("jujutsu.technique.kenjaku.body_takeover")
				.m_7220_(Component.m_237113_(": "))
				.m_7220_(Component.m_237113_(Boolean.toString(active)));
	}
}
