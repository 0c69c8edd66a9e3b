/*
 * Drives a Kenjaku player's body takeover: skill 8105 toggles the mode, a weakened eligible human
 * mob is marked as a takeover-ready body owned by that player, and the player later swaps into it.
 * A body becomes ready from a qualifying hit that leaves it alive but at or below a small share of
 * its max health, from depletion of its body health core, or from a right-click prepare step.
 * Readiness lives in the target's persistent data as an owner UUID, a creation game time and a
 * right-click flag, together with a stun. Completion checks ownership; a right-click body must
 * also wait a tick and for the player's use lock to clear. A shared set of player UUIDs lets each
 * toggle swallow the next cursed technique effect application once.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.combat.CombatStrength;
import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuPlayerState;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuStateRepository;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.state.PlayerStates;
import com.miravio.jja.world.command.EntityCommands;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityState;
import com.miravio.jja.world.jjc.entity.JjcEntityTechniqueIds;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only service; the private constructor prevents instances.
 */
public final class KenjakuBodyTakeoverService {
	private static final String KEY_TAKEOVER_READY_OWNER = "jjaKenjakuTakeoverReadyOwner";
	private static final String KEY_TAKEOVER_READY_CREATED_GAME_TIME = "jjaKenjakuTakeoverReadyCreatedGameTime";
	private static final String KEY_TAKEOVER_READY_FROM_RIGHT_CLICK = "jjaKenjakuTakeoverReadyFromRightClick";
	private static final String KEY_TAKEOVER_USE_RELEASE_LOCK_TARGET = "jjaKenjakuTakeoverUseReleaseLockTarget";
	/**
	 * Base share of max health for readiness, which isTakeoverReadyHealth scales by
	 * CombatStrength.ratio: with ratio 1 and max health 20 the threshold is 1.0.
	 */
	private static final double TAKEOVER_READY_HEALTH_RATIO = 0.05;
	// Players whose next cursed technique effect application is skipped after toggling body takeover.
	private static final Set<UUID> SUPPRESS_NEXT_CURSED_TECHNIQUE_EFFECT = ConcurrentHashMap.newKeySet();

	private KenjakuBodyTakeoverService() {
	}

	/**
	 * Returns true when it consumed the start of skill 8105: it flips the stored takeover flag
	 * with an announcement, resets the current skill to 0, passes the cursed technique effect to
	 * m_21195_ and queues the player for one suppression.
	 */
	public static boolean onTechniqueStarted(Entity entity) {
		// Skill 8105 toggles body takeover mode instead of running as a normal technique.
		if (entity instanceof ServerPlayer player && JjcTechniqueState.currentSkillId(entity) == 8105) {
			setBodyTakeoverActive(player, !isBodyTakeoverActive(player), true);
			clearStartedSkill(player);
			player.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
			// Set add ignores duplicates, so toggling twice before the effect arrives still
			// suppresses only one application.
			SUPPRESS_NEXT_CURSED_TECHNIQUE_EFFECT.add(player.m_20148_());
			return true;
		}
		return false;
	}

	/**
	 * All three must hold: a server player, an active Kenjaku deck and the stored takeover flag;
	 * the flag alone is not enough while the deck is inactive.
	 */
	public static boolean isBodyTakeoverActive(@Nullable Entity entity) {
		return entity instanceof ServerPlayer player && KenjakuVirtualDeckService.isKenjakuActive(player) && KenjakuStateRepository.bodyTakeoverActive(player);
	}

	/**
	 * True while 8105 is the current skill, so the toggle skill does not run as a normal active
	 * technique.
	 */
	public static boolean shouldCancelActiveTick(@Nullable Entity entity) {
		return entity instanceof ServerPlayer && JjcTechniqueState.currentSkillId(entity) == 8105;
	}

	public static boolean shouldSuppressStartedCursedTechniqueEffect(@Nullable Entity entity, @Nullable MobEffectInstance effectInstance) {
		// remove comes last in the chain, so the one-shot marker is used up only by a matching
		// cursed technique effect; any other effect leaves it in place.
		return entity instanceof ServerPlayer player && effectInstance != null && effectInstance.m_19544_() == JjcEffects.get(JjcEffect.CURSED_TECHNIQUE) && SUPPRESS_NEXT_CURSED_TECHNIQUE_EFFECT.remove(player.m_20148_());
	}

	/**
	 * An already-allowed toggle stays allowed; otherwise the player needs no current skill (id 0),
	 * no cursed technique effect, a selected technique that rounds to 5 and an active Kenjaku
	 * deck.
	 */
	public static boolean shouldAllowPassiveToggle(@Nullable Entity entity, boolean original) {
		if(original) {
			return true;
		}
		if (entity instanceof ServerPlayer player && JjcTechniqueState.currentSkillId(entity) == 0 && !player.m_21023_(Objects.requireNonNull(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE)))) {
			JjcPlayerState variables = JjcPlayerStates.find(entity);
			// Rounding before the cast means a stored 4.6 counts as 5 while 4.4 does not.
			return variables != null && (int) Math.round(variables.PlayerSelectCurseTechnique) == 5 && KenjakuVirtualDeckService.isKenjakuActive(entity);
		}
		return false;
	}

	/**
	 * Hit path: the damage is not applied yet, so health is predicted by subtracting
	 * incomingDamage. For example, effective health 3, damage 2, max 40 and ratio 1 give predicted
	 * 1 against a threshold of 2, so the body is marked.
	 */
	public static boolean tryMarkTakeoverReadyBody(LivingEntity target, DamageSource source, float incomingDamage) {
		if (target == null || source == null || target.m_9236_().m_5776_()) {
			return false;
		}
		if (!(source.m_7639_() instanceof ServerPlayer player) || !isKenjakuPlayer(player) || !isBodyTakeoverActive(player) || !isDirectTakeoverReadyDamage(player, source) || !isEligibleBodyTarget(target)) {
			return false;
		}
		float predictedHealth = KenjakuBodyHealthAccess.effectiveHealth(target) - incomingDamage;
		if (!isTakeoverReadyHealth(predictedHealth, KenjakuBodyHealthAccess.effectiveMaxHealth(target), target, player)) {
			return false;
		}
		// A body owned by another player is never taken over; re-marking by the same owner
		// refreshes the creation time and resets the right-click flag to false.
		UUID existingOwner = getTakeoverReadyOwner(target);
		if (existingOwner != null && !existingOwner.equals(player.m_20148_())) {
			return false;
		}
		markTakeoverReadyBody(target, player, false);
		return true;
	}

	/**
	 * Core-depletion path: it skips the health threshold. An already-ready body is not re-marked,
	 * and the result says only whether this player owns it.
	 */
	public static boolean tryMarkTakeoverReadyBodyFromBodyHealthCoreDepletion(LivingEntity target, DamageSource source) {
		if (target == null || source == null || target.m_9236_().m_5776_()) {
			return false;
		}
		if (!(source.m_7639_() instanceof ServerPlayer player) || !isKenjakuPlayer(player) || !isBodyTakeoverActive(player) || !isDirectTakeoverReadyDamage(player, source) || !isEligibleBodyTarget(target)) {
			return false;
		}
		UUID readyOwner = getTakeoverReadyOwner(target);
		if (readyOwner != null) {
			return readyOwner.equals(player.m_20148_());
		}
		markTakeoverReadyBody(target, player, false);
		return true;
	}

	public static boolean isTakeoverReadyBody(@Nullable LivingEntity target) {
		return target != null && getTakeoverReadyOwner(target) != null;
	}

	/**
	 * Zero or negative predicted health is excluded, so a killing blow never marks a body. The
	 * ceiling grows with the strength ratio: ratio 2 raises 5 percent to 10 percent.
	 */
	private static boolean isTakeoverReadyHealth(float predictedHealth, float maxHealth, LivingEntity target, LivingEntity player) {
		return predictedHealth > 0
				&& predictedHealth <= maxHealth * TAKEOVER_READY_HEALTH_RATIO * CombatStrength.ratio(player, target);
	}

	/**
	 * Writes the stun and the three readiness keys that clearTakeoverReadyBody removes again; only
	 * the right-click path also locks the player's use release on this target.
	 */
	private static void markTakeoverReadyBody(LivingEntity target, ServerPlayer player, boolean fromRightClick) {
		target.m_7292_(new MobEffectInstance(Objects.requireNonNull(JjcEffects.get(JjcEffect.STUN)), -1, 0, false, false));
		EntityPersistentData.set(target, KenjakuEntityData.TAKEOVER_READY_OWNER, player.m_20148_());
		// The stored game time lets canCompleteRightClickReadyBody demand at least one later tick
		// before completion.
		EntityPersistentData.set(target, KenjakuEntityData.TAKEOVER_READY_CREATED_GAME_TIME, target.m_9236_().m_46467_());
		EntityPersistentData.set(target, KenjakuEntityData.TAKEOVER_READY_FROM_RIGHT_CLICK, fromRightClick);
		if (fromRightClick) {
			lockTakeoverUseRelease(player, target);
		}
	}

	/**
	 * Pre-check for the right-click step. Unlike the hit path it tests current health with no
	 * predicted damage, and it refuses any body that already has an owner, even one owned by this
	 * player.
	 */
	public static boolean canPrepareTakeoverReadyBody(ServerPlayer player, Entity target) {
		if (!(target instanceof LivingEntity livingTarget) || livingTarget.m_9236_().m_5776_()) {
			return false;
		}
		return getTakeoverReadyOwner(livingTarget) == null
				&& isKenjakuPlayer(player)
				&& isBodyTakeoverActive(player)
				&& isEligibleBodyTarget(livingTarget)
				&& isTakeoverReadyHealth(KenjakuBodyHealthAccess.effectiveHealth(livingTarget), KenjakuBodyHealthAccess.effectiveMaxHealth(livingTarget), livingTarget, player);
	}

	public static boolean tryPrepareTakeoverReadyBody(ServerPlayer player, Entity target) {
		if (!canPrepareTakeoverReadyBody(player, target) || !(target instanceof LivingEntity livingTarget)) {
			return false;
		}
		// A 0.1 amount from a source built from the player is applied first; if the m_6084_ check
		// then fails, the body is left unmarked and false is returned.
		livingTarget.m_6469_(player.m_269291_().m_269075_(player), 0.1F);
		if (!livingTarget.m_6084_()) {
			return false;
		}
		markTakeoverReadyBody(livingTarget, player, true);
		return true;
	}

	/**
	 * Only the recorded owner can complete. A body marked by a hit needs nothing more; a
	 * right-click body must also pass the tick and lock checks.
	 */
	public static boolean canCompleteTakeoverReadyBody(ServerPlayer player, Entity target) {
		if (!(target instanceof LivingEntity livingTarget)) {
			return false;
		}
		UUID ownerId = getTakeoverReadyOwner(livingTarget);
		return ownerId != null && ownerId.equals(player.m_20148_()) && canCompleteRightClickReadyBody(player, livingTarget);
	}

	public static boolean tryCompleteTakeoverReadyBody(ServerPlayer player, Entity target) {
		if (!canCompleteTakeoverReadyBody(player, target) || !(target instanceof LivingEntity livingTarget)) {
			return false;
		}
		// Returns true even when completeTakeover returns early on missing state or an inventory
		// refusal, so true means only that an attempt was made.
		completeTakeover(player, livingTarget);
		return true;
	}

	/**
	 * Clears the lock whatever target it names. Because preparing sets this lock, completion of a
	 * right-click body is blocked until this runs.
	 */
	public static void markTakeoverUseReleased(ServerPlayer player) {
		if (player != null) {
			EntityPersistentData.clear(player, KenjakuEntityData.TAKEOVER_USE_RELEASE_LOCK_TARGET);
		}
	}

	/**
	 * Players are excluded outright; otherwise the entity type must classify as human, and the
	 * entity must be neither a cursed spirit nor carry any of the three boolean tags checked here.
	 */
	static boolean isEligibleBodyTarget(LivingEntity target) {
		if (target instanceof Player) {
			return false;
		}
		ResourceLocation entityTypeId = GameContentRegistry.id(target.m_6095_());
		if (!KenjakuBodyHumanClassifier.isHumanBody(entityTypeId)) {
			return false;
		}
		return !JjcEntityState.isCursedSpirit(target) && !target.getPersistentData().m_128471_("Shikigami") && !target.getPersistentData().m_128471_("domain_entity") && !target.getPersistentData().m_128471_("DomainAttack");
	}

	private static boolean isKenjakuPlayer(ServerPlayer player) {
		return KenjakuVirtualDeckService.hasKenjakuTechnique(player);
	}

	private static boolean isDirectTakeoverReadyDamage(ServerPlayer player, DamageSource source) {
		return AttackOrigin.canMarkKenjakuTakeoverBody(player, source);
	}

	/**
	 * Every check runs before the inventory replacement, and only a successful replacement goes on
	 * to change state. The technique runtime is reset both before and after the new body and deck
	 * are applied. The player is then moved onto the target, set to 1 health and stunned for 40
	 * ticks, and the target's markers are cleared before m_146870_ is called on it. Syncs and
	 * follow-up services run last so they see the new body.
	 */
	private static void completeTakeover(ServerPlayer player, LivingEntity target) {
		JjcPlayerState variables = JjcPlayerStates.find(player);
		if (!KenjakuStateRepository.hasLifecycleState(player) || variables == null || !KenjakuBodyInventoryService.canReplaceInventoryWithBodyEquipment(player, target)) {
			return;
		}
		ResourceLocation takeoverTargetType = GameContentRegistry.id(target.m_6095_());
		int copiedTechnique = JjcEntityTechniqueIds.resolve(target);
		int copiedLevel = resolvePlayerLevel(target);
		double finalPlayerLevel = resolvePostTakeoverPlayerLevel(player, variables, copiedLevel);
		// Read before setCurrentBody, so recordBodySwap receives both the old and the new entry.
		KenjakuPlayerState.BodyEntry previousBody = KenjakuStateRepository.currentBody(player);
		KenjakuPlayerState.BodyEntry nextBody = KenjakuBodyProfileService.createBodyEntry(target, copiedTechnique, copiedLevel);
		Vec3 originalPlayerPosition = player.m_20182_();
		if (!KenjakuBodyInventoryService.replaceInventoryWithBodyEquipment(player, target, originalPlayerPosition)) {
			return;
		}

		KenjakuTechniqueRuntimeResetService.resetBodyTechniqueRuntime(player);
		KenjakuBodyDisguiseTargetingService.clearPlayer(player);

		// The level is floored for recording: 12.7 becomes 12.
		KenjakuExtraTechniqueRetentionService.recordBodySwap(player, previousBody, nextBody, (int)Math.floor(finalPlayerLevel));
		KenjakuStateRepository.setCurrentBody(player, nextBody);
		variables.PlayerLevel = finalPlayerLevel;
		variables.syncPlayerVariables(player);
		KenjakuVirtualDeckService.applyCurrentDeck(player);
		KenjakuTechniqueRuntimeResetService.resetBodyTechniqueRuntime(player);
		teleportPlayerToBody(player, target);
		setPostTakeoverHealth(player);

		clearStartedSkill(player);
		player.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
		player.m_7292_(new MobEffectInstance(Objects.requireNonNull(JjcEffects.get(JjcEffect.STUN)), 40, 0, false, false));
		clearTakeoverUseReleaseLock(player, target);
		clearTakeoverReadyBody(target);
		target.m_146870_();

		PlayerStates.sync(player);
		KenjakuBodyTraitService.refreshBodyTraits(player);
		KenjakuBodyVisualSyncService.syncTrackingState(player);
		KenjakuGetoCursedSpiritSetService.triggerAfterTakeover(player, takeoverTargetType);
	}

	/**
	 * Level comes from the amplifier of a MobEffects entry, plus one, clamped to 1..30: amplifier
	 * 4 gives 5, 40 gives 30, and no effect gives 1.
	 */
	private static int resolvePlayerLevel(LivingEntity target) {
		if (!target.m_21023_(MobEffects.f_19600_)) {
			return 1;
		}
		MobEffectInstance effect = Objects.requireNonNull(target.m_21124_(MobEffects.f_19600_));
		return Math.max(1, Math.min(30, effect.m_19564_() + 1));
	}

	/**
	 * Never lowers the level: copied 5, current 12.8 and mastery target 10 give 12.0.
	 */
	private static double resolvePostTakeoverPlayerLevel(ServerPlayer player, JjcPlayerState variables, int copiedLevel) {
		double mastery = Math.max(copiedLevel, Math.max(Math.floor(variables.PlayerLevel), JjaMasteryProgressionService.resolvePlayerLevelTarget(player, variables)));
		return mastery;
	}

	/**
	 * Copies the target's coordinates and rotation values onto the player, zeroes its velocity and
	 * sets two flags on it.
	 */
	private static void teleportPlayerToBody(ServerPlayer player, LivingEntity target) {
		player.f_8906_.m_9774_(target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
		player.m_5618_(target.m_146908_());
		player.m_5616_(target.m_6080_());
		player.m_20256_(Vec3.f_82478_);
		player.f_19812_ = true;
		player.f_19864_ = true;
	}

	/**
	 * Sets every body part to 1 first and uses m_21153_ with 1 only when that returns false.
	 */
	private static void setPostTakeoverHealth(ServerPlayer player) {
		if (!KenjakuBodyHealthAccess.setAllPartsHealth(player, 1)) {
			player.m_21153_(1);
		}
	}

	/**
	 * Hit-marked bodies skip both gates. Right-click bodies need the game time to be strictly
	 * after the creation time, so the tick of preparation fails, and the player's lock must not
	 * name this target.
	 */
	private static boolean canCompleteRightClickReadyBody(ServerPlayer player, LivingEntity target) {
		if (!EntityPersistentData.get(target, KenjakuEntityData.TAKEOVER_READY_FROM_RIGHT_CLICK)) {
			return true;
		}
		return target.m_9236_().m_46467_() > EntityPersistentData.get(target, KenjakuEntityData.TAKEOVER_READY_CREATED_GAME_TIME) && !isTakeoverUseReleaseLocked(player, target);
	}

	private static void lockTakeoverUseRelease(ServerPlayer player, LivingEntity target) {
		EntityPersistentData.set(player, KenjakuEntityData.TAKEOVER_USE_RELEASE_LOCK_TARGET, target.m_20148_());
	}

	/**
	 * Only a lock naming this exact target blocks; a lock on another body does not.
	 */
	private static boolean isTakeoverUseReleaseLocked(ServerPlayer player, LivingEntity target) {
		return EntityPersistentData.contains(player, KenjakuEntityData.TAKEOVER_USE_RELEASE_LOCK_TARGET) && EntityPersistentData.get(player, KenjakuEntityData.TAKEOVER_USE_RELEASE_LOCK_TARGET).equals(target.m_20148_());
	}

	/**
	 * Leaves a lock that names a different body in place.
	 */
	private static void clearTakeoverUseReleaseLock(ServerPlayer player, LivingEntity target) {
		if (isTakeoverUseReleaseLocked(player, target)) {
			EntityPersistentData.clear(player, KenjakuEntityData.TAKEOVER_USE_RELEASE_LOCK_TARGET);
		}
	}

	/**
	 * The owner key alone defines readiness; null means not ready.
	 */
	@Nullable
	private static UUID getTakeoverReadyOwner(LivingEntity target) {
		return EntityPersistentData.contains(target, KenjakuEntityData.TAKEOVER_READY_OWNER) ? EntityPersistentData.get(target, KenjakuEntityData.TAKEOVER_READY_OWNER) : null;
	}

	/**
	 * Without Kenjaku lifecycle state nothing happens, not even the sync, although
	 * onTechniqueStarted still reports the skill as consumed.
	 */
	private static void setBodyTakeoverActive(ServerPlayer player, boolean active, boolean announce) {
		if (!KenjakuStateRepository.hasLifecycleState(player)) {
			return;
		}
		KenjakuStateRepository.setBodyTakeoverActive(player, active);
		if (announce) {
			player.m_5661_(buildBodyTakeoverStateMessage(active), false);
			EntityCommands.execute(player, "playsound ui.button.click master @s");
		}
		PlayerStates.sync(player);
	}

	/**
	 * Undoes markTakeoverReadyBody on the target: all three keys plus the stun.
	 */
	private static void clearTakeoverReadyBody(LivingEntity target) {
		EntityPersistentData.clear(target, KenjakuEntityData.TAKEOVER_READY_OWNER);
		EntityPersistentData.clear(target, KenjakuEntityData.TAKEOVER_READY_CREATED_GAME_TIME);
		EntityPersistentData.clear(target, KenjakuEntityData.TAKEOVER_READY_FROM_RIGHT_CLICK);
		target.m_21195_(JjcEffects.get(JjcEffect.STUN));
	}

	private static void clearStartedSkill(Entity entity) {
		JjcTechniqueState.setCurrentSkill(entity, 0);
	}

	/**
	 * A translatable key, then a literal ": ", then true or false.
	 */
	static Component buildBodyTakeoverStateMessage(boolean active) {
		return Component.m_237115_("jujutsu.technique.kenjaku.body_takeover").m_7220_(Component.m_237113_(": ")).m_7220_(Component.m_237113_(Boolean.toString(active)));
	}
}
