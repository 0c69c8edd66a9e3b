/*
 * Single static entry point that hands technique hooks to per-character services (Choso, Hanami,
 * Megumi, Miguel, Yorozu) and to shared activation, combat, display, menu and summon services.
 * Most methods pass their arguments on unchanged and return the service's result. Several take the
 * value the caller already had as original and return the value to use instead, so the named
 * service can keep it or change it. A few methods do work of their own: a fixed skill-id check,
 * and lifecycle hooks that fan one event out to several services in a set order. Some names exist
 * twice, as aliases that call another method of this class.
 */
package com.miravio.jja.feature.jja.technique;

import com.miravio.jja.feature.jja.domain.de.DomainTypeOption;
import com.miravio.jja.feature.jja.domain.sd.AntiDomainTechniqueOption;
import com.miravio.jja.feature.jja.technique.family.choso.ChosoBloodBallService;
import com.miravio.jja.feature.jja.technique.family.choso.ChosoPiercingBloodBeamService;
import com.miravio.jja.feature.jja.technique.family.hanami.HanamiWoodAttackBlockProtectionService;
import com.miravio.jja.feature.jja.technique.family.megumi.MegumiUntamedSummonService;
import com.miravio.jja.feature.jja.technique.family.miguel.MiguelPrayerSongService;
import com.miravio.jja.feature.jja.technique.family.yorozu.YorozuConstructionMaintenanceCostService;
import com.miravio.jja.feature.jja.technique.shared.activation.TechniqueActivationRules;
import com.miravio.jja.feature.jja.technique.shared.activation.TechniqueChargeInterruptionService;
import com.miravio.jja.feature.jja.technique.shared.activation.TechniqueDisplayCostAdjustmentService;
import com.miravio.jja.feature.jja.technique.shared.combat.EntityRunAttackApproachService;
import com.miravio.jja.feature.jja.technique.shared.display.JjaTechniqueNameKeyResolver;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorRoutingService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueInputSlot;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementAvailability;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.jja.technique.shared.summon.SummonControlService;
import com.miravio.jja.feature.jja.technique.shared.summon.SummonEnhancementService;

import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

@SuppressWarnings("unused")
public final class JjaTechniqueApi {
	private JjaTechniqueApi() {
	}

	/**
	 * Matches only the two skill ids 1405 and 1406; every other value, including 0 and negatives,
	 * returns false.
	 */
	public static boolean isHanamiWoodSkill(int skill) {
		return skill == 1405 || skill == 1406;
	}

	public static void clearPiercingBloodBeamRuntime(LevelAccessor world, @Nullable Entity source) {
		ChosoPiercingBloodBeamService.clearInactiveRuntime(world, source);
	}

	/**
	 * Passes a null source, so the service resolves the step with no entity context; callers that
	 * hold an entity should use the two-argument overload.
	 */
	public static double resolvePiercingBloodFiringStep(double originalStep) {
		return ChosoPiercingBloodBeamService.resolveFiringStep(originalStep, null);
	}

	public static double resolvePiercingBloodFiringStep(double originalStep, @Nullable Entity source) {
		return ChosoPiercingBloodBeamService.resolveFiringStep(originalStep, source);
	}

	/**
	 * Asks the service whether its beam runtime replaces the upstream one for this source;
	 * handlePiercingBloodBeamRuntimeFromUpstreamFlow below hands the upstream firing tick to the
	 * same service.
	 */
	public static boolean shouldReplacePiercingBloodBeamRuntime(LevelAccessor world, @Nullable Entity source) {
		return ChosoPiercingBloodBeamService.shouldReplaceUpstreamBeamRuntime(world, source);
	}

	public static boolean handlePiercingBloodBeamRuntimeFromUpstreamFlow(LevelAccessor world, @Nullable Entity source) {
		return ChosoPiercingBloodBeamService.handleUpstreamFiringTick(world, source);
	}

	/**
	 * Both suppression checks take a nullable source and a nullable particle or sound, and the
	 * boolean they return tells the caller whether to skip emitting that effect.
	 */
	public static boolean shouldSuppressPiercingBloodUpstreamImpactParticle(@Nullable Entity source, @Nullable ParticleOptions particle) {
		return ChosoPiercingBloodBeamService.shouldSuppressUpstreamImpactParticle(source, particle);
	}

	public static boolean shouldSuppressPiercingBloodUpstreamImpactSound(@Nullable Entity source, @Nullable SoundEvent sound) {
		return ChosoPiercingBloodBeamService.shouldSuppressUpstreamImpactSound(source, sound);
	}

	/**
	 * Takes the caller's original passive decision for this technique and skill pair and returns
	 * the decision to use.
	 */
	public static boolean resolveChosoPassiveTechnique(int technique, int skill, boolean original) {
		return ChosoBloodBallService.resolvePassive(technique, skill, original);
	}

	public static boolean shouldUseChosoPassiveConvergenceDecision(int technique, int skill) {
		return ChosoBloodBallService.shouldUsePassiveConvergenceDecision(technique, skill);
	}

	public static void onChosoConvergenceCounterAdvanced(LevelAccessor world, @Nullable Entity entity) {
		ChosoBloodBallService.onConvergenceCounterAdvanced(world, entity);
	}

	public static boolean shouldRunChosoConvergenceStartEffects(@Nullable Entity source) {
		return ChosoBloodBallService.shouldRunConvergenceStartEffects(source);
	}

	/**
	 * The delegate Runnable goes to the service along with the position and source, so the service
	 * alone decides whether and when the caller's own effect code runs.
	 */
	public static void runChosoConvergenceEffect(LevelAccessor world, double x, double y, double z, @Nullable Entity source,
			Runnable delegate) {
		ChosoBloodBallService.runConvergenceEffect(world, x, y, z, source, delegate);
	}

	public static double resolveChosoConvergenceRuntimeCost(@Nullable Entity source, double original) {
		return ChosoBloodBallService.resolveConvergenceRuntimeCost(source, original);
	}

	public static boolean maintainChosoBloodBallBeforeAi(LevelAccessor world, @Nullable Entity entity) {
		return ChosoBloodBallService.maintainBloodBallBeforeAi(world, entity);
	}

	public static Vec3 resolveChosoBloodBallAiPosition(LevelAccessor world, @Nullable Entity entity, double originalX, double originalY,
			double originalZ) {
		return ChosoBloodBallService.resolveBloodBallAiPosition(world, entity, originalX, originalY, originalZ);
	}

	/**
	 * Takes the candidate list the caller built and returns the list to use; callers should
	 * iterate the returned list rather than their original.
	 */
	public static List<Entity> resolvePiercingBloodBloodBallCandidates(LevelAccessor world, @Nullable Entity source,
			List<Entity> original) {
		return ChosoBloodBallService.resolvePiercingBloodCandidates(world, source, original);
	}

	/**
	 * This check and the next three piercing-blood checks share one shape: the caller's boolean
	 * goes in as original and the service's verdict replaces it.
	 */
	public static boolean shouldAllowPiercingBloodChargePress(@Nullable Entity source, boolean original) {
		return ChosoBloodBallService.shouldAllowPiercingBloodChargePress(source, original);
	}

	public static boolean shouldEndPiercingBloodAfterUpstreamDuration(@Nullable Entity source, boolean original) {
		return ChosoBloodBallService.shouldEndPiercingBloodAfterUpstreamDuration(source, original);
	}

	public static boolean shouldContinuePiercingBloodFiringAnimation(@Nullable Entity source, boolean original) {
		return ChosoBloodBallService.shouldContinuePiercingBloodFiringAnimation(source, original);
	}

	public static boolean shouldContinuePiercingBloodFiringSlowness(@Nullable Entity source, boolean original) {
		return ChosoBloodBallService.shouldContinuePiercingBloodFiringSlowness(source, original);
	}

	/**
	 * Looks the value up by NBT key, with the caller's value as original. No entity is passed, so
	 * the result cannot depend on a particular source.
	 */
	public static double resolvePiercingBloodNbtDouble(String key, double original) {
		return ChosoBloodBallService.resolvePiercingBloodNbtDouble(key, original);
	}

	public static List<Entity> resolveSupernovaBloodBallCandidates(LevelAccessor world, @Nullable Entity source,
			List<Entity> original) {
		return ChosoBloodBallService.resolveSupernovaCandidates(world, source, original);
	}

	/**
	 * One prayer-song tick reaches two services in turn, the Miguel service first and then the
	 * Yorozu construction maintenance cost, each receiving the same entity.
	 */
	public static void onPrayerSongActiveTick(Entity entity) {
		MiguelPrayerSongService.onActiveTick(entity);
		YorozuConstructionMaintenanceCostService.onPrayerSongActiveTick(entity);
	}

	/**
	 * The block state, world and source may each be null and are passed through as given; the
	 * caller's original destroy speed goes in, and the caller should use the returned speed.
	 */
	public static float resolveHanamiWoodAttackBlockDestroySpeed(float original, @Nullable BlockState state, @Nullable LevelAccessor world,
			@Nullable Entity source) {
		return HanamiWoodAttackBlockProtectionService.resolveDestroySpeed(original, state, world, source);
	}

	/**
	 * The jja-prefixed resolvers do the forwarding. getKeyOrString and getTechniqueKeyOrString
	 * below are aliases that call them, so both names give identical results.
	 */
	public static String jjaGetKeyOrString(Component component) {
		return JjaTechniqueNameKeyResolver.jjaGetKeyOrString(component);
	}

	public static String getKeyOrString(Component component) {
		return jjaGetKeyOrString(component);
	}

	public static String jjaGetTechniqueKeyOrString(Component component) {
		return JjaTechniqueNameKeyResolver.jjaGetTechniqueKeyOrString(component);
	}

	public static String getTechniqueKeyOrString(Component component) {
		return jjaGetTechniqueKeyOrString(component);
	}

	/**
	 * Despite its name, this overload lands in TechniqueManagementService.resolveEffectiveCrouch,
	 * the same call as the three-argument resolveEffectiveCrouch, with fallback in the raw-crouch
	 * position. Only the varargs overload goes through TechniqueBehaviorRoutingService.
	 */
	public static boolean resolveLegacyCrouchCheck(@Nullable Entity entity, TechniqueBehaviorId primary, boolean fallback) {
		return TechniqueManagementService.resolveEffectiveCrouch(entity, primary, fallback);
	}

	/**
	 * Varargs overload: listing no ids passes an empty array, and the array the caller built goes
	 * to the routing service together with the fallback.
	 */
	public static boolean resolveLegacyCrouchCheck(@Nullable Entity entity, boolean fallback, @Nullable TechniqueBehaviorId... behaviorIds) {
		return TechniqueBehaviorRoutingService.resolveLegacyCrouchCheck(entity, fallback, behaviorIds);
	}

	public static boolean resolveEffectiveCrouch(@Nullable Entity entity, TechniqueBehaviorId behaviorId, boolean rawCrouch) {
		return TechniqueManagementService.resolveEffectiveCrouch(entity, behaviorId, rawCrouch);
	}

	/**
	 * Form with no raw-crouch value; the service works from the entity and the behavior id alone.
	 */
	public static boolean resolveEffectiveCrouch(@Nullable Entity entity, TechniqueBehaviorId behaviorId) {
		return TechniqueManagementService.resolveEffectiveCrouch(entity, behaviorId);
	}

	/**
	 * Form for callers that hold a numeric ctId and a string behavior key instead of a
	 * TechniqueBehaviorId; defaultSlot is passed on together with the raw crouch state.
	 */
	public static boolean resolveEffectiveCrouch(@Nullable Entity entity, int ctId, @Nullable String behaviorKey, boolean rawCrouch,
			TechniqueInputSlot defaultSlot) {
		return TechniqueManagementService.resolveEffectiveCrouch(entity, ctId, behaviorKey, rawCrouch, defaultSlot);
	}

	/**
	 * May return null, and that result can go straight into the nullable behaviorKey of the
	 * five-argument resolveEffectiveCrouch, alongside getoCursedSpiritDefaultSlot.
	 */
	@Nullable
	public static String resolveGetoCursedSpiritBehaviorKey(@Nullable Entity entity) {
		return TechniqueManagementService.resolveGetoCursedSpiritBehaviorKey(entity);
	}

	public static TechniqueInputSlot getoCursedSpiritDefaultSlot() {
		return TechniqueManagementService.getoCursedSpiritDefaultSlot();
	}

	public static boolean shouldUseOpenBarrier(Entity entity) {
		return TechniqueManagementService.shouldUseOpenBarrier(entity);
	}

	/**
	 * Overload resolution picks by static type. A reference typed as ServerPlayer reaches the next
	 * method, while one typed only as Player reaches this one even when the object is a
	 * ServerPlayer at runtime.
	 */
	public static boolean ensureInitialized(Player player) {
		return TechniqueManagementService.ensureInitialized(player);
	}

	public static boolean ensureInitialized(ServerPlayer player) {
		return TechniqueManagementService.ensureInitialized(player);
	}

	public static TechniqueManagementAvailability resolveAvailability(ServerPlayer player) {
		return TechniqueManagementService.resolveAvailability(player);
	}

	public static AntiDomainTechniqueOption resolveCurrentAntiDomainOption(Entity entity) {
		return TechniqueManagementService.resolveCurrentAntiDomainOption(entity);
	}

	public static DomainTypeOption resolveDomainType(Entity entity, TechniqueInputSlot slot) {
		return TechniqueManagementService.resolveDomainType(entity, slot);
	}

	/**
	 * The displayed cost starts from the caller's originalCost. The runtime raw cost below takes
	 * no cost argument and is worked out from the player and the variables object alone.
	 */
	public static double resolveSelectionDisplayedCost(ServerPlayer player, JujutsucraftModVariables.PlayerVariables variables,
			double originalCost) {
		return TechniqueDisplayCostAdjustmentService.resolveSelectionDisplayedCost(player, variables, originalCost);
	}

	public static double resolveSelectionRuntimeRawCost(ServerPlayer player, JujutsucraftModVariables.PlayerVariables variables) {
		return TechniqueDisplayCostAdjustmentService.resolveSelectionRuntimeRawCost(player, variables);
	}

	public static boolean cancelCurrentSkillIfUnavailable(Entity entity) {
		return TechniqueActivationRules.cancelCurrentSkillIfUnavailable(entity);
	}

	public static boolean cancelPhysicalMovementIfMissingLeg(Entity entity) {
		return TechniqueActivationRules.cancelPhysicalMovementIfMissingLeg(entity);
	}

	/**
	 * Paired with resolveEntityRunAttackMovementVelocity: this one reports whether the caller's
	 * own position move should be skipped, and that one returns the velocity to use in place of
	 * original.
	 */
	public static boolean shouldSuppressEntityRunAttackPositionMove(@Nullable Entity entity) {
		return EntityRunAttackApproachService.shouldSuppressUpstreamPositionMove(entity);
	}

	public static Vec3 resolveEntityRunAttackMovementVelocity(LevelAccessor world, @Nullable Entity entity, Vec3 original) {
		return EntityRunAttackApproachService.resolveMovementVelocity(world, entity, original);
	}

	public static boolean shouldTreatItemUseAsUnavailable(Entity entity, boolean original) {
		return TechniqueActivationRules.shouldTreatItemUseAsUnavailable(entity, original);
	}

	public static boolean canResolveAttackImpact(Entity entity, boolean physicalAttackContext) {
		return TechniqueActivationRules.canResolveAttackImpact(entity, physicalAttackContext);
	}

	/**
	 * previousHealth and currentHealth are passed on as raw doubles; no order between them is
	 * enforced here.
	 */
	public static boolean cancelCurrentTechniqueChargeAfterVisibleHealthLoss(@Nullable Entity entity, double previousHealth,
			double currentHealth) {
		return TechniqueChargeInterruptionService.cancelCurrentTechniqueChargeAfterVisibleHealthLoss(entity, previousHealth, currentHealth);
	}

	/**
	 * Records the charge kind through the interruption service; onTechniqueStarted later clears it
	 * through clearStartedTechniqueChargeKind.
	 */
	public static void recordStartedTechniqueChargeKind(@Nullable Entity entity, boolean physicalCombatCharge) {
		TechniqueChargeInterruptionService.recordStartedTechniqueChargeKind(entity, physicalCombatCharge);
	}

	public static void clearStartedTechniqueChargeKind(@Nullable Entity entity) {
		TechniqueChargeInterruptionService.clearStartedTechniqueChargeKind(entity);
	}

	/**
	 * Hands baseCost, playerCt, playerSelect and the technique name to the summon enhancement
	 * service only; no other service sees the decision.
	 */
	public static void onTechniqueDecide(Entity entity, double baseCost, double playerCt, double playerSelect,
			String currentTechniqueName) {
		SummonEnhancementService.onTechniqueDecide(entity, baseCost, playerCt, playerSelect, currentTechniqueName);
	}

	/**
	 * Fans one start event out to five calls in a fixed order. The piercing-beam state is cleared
	 * first, then the blood-ball service is notified, then the recorded charge kind is cleared
	 * through this class's own method, and finally summon control and summon enhancement run.
	 * Every call receives the same entity.
	 */
	public static void onTechniqueStarted(Entity entity) {
		ChosoPiercingBloodBeamService.clear(entity);
		ChosoBloodBallService.onTechniqueStarted(entity);
		clearStartedTechniqueChargeKind(entity);
		SummonControlService.onTechniqueStarted(entity);
		SummonEnhancementService.onTechniqueStarted(entity);
	}

	/**
	 * There are three preparation entry points: one for the owner's current skill, one for a given
	 * skill id, and one for a skill id with an expected summon count. Each goes to the enhancement
	 * service.
	 */
	public static void prepareNonPlayerSummonEnhancementForCurrentSkill(Entity owner) {
		SummonEnhancementService.prepareNonPlayerEnhancementForCurrentSkill(owner);
	}

	public static void prepareNonPlayerSummonEnhancementForSkill(Entity owner, int skillId) {
		SummonEnhancementService.prepareNonPlayerEnhancementForSkill(owner, skillId);
	}

	public static void prepareSummonEnhancementForSkill(Entity owner, int skillId, int expectedCount) {
		SummonEnhancementService.prepareEnhancementForSkill(owner, skillId, expectedCount);
	}

	/**
	 * This is the method that reaches SummonEnhancementService.tryApplyPending.
	 */
	public static void tryApplyPendingSummonEnhancement(Entity owner, Entity summon) {
		SummonEnhancementService.tryApplyPending(owner, summon);
	}

	public static void applyInitialSummonEnhancement(Entity owner, Entity summon) {
		SummonEnhancementService.applyInitialSummonEnhancement(owner, summon);
	}

	/**
	 * Forwards to applyInitialSummonEnhancement, not to SummonEnhancementService.tryApplyPending;
	 * callers that need the pending path use tryApplyPendingSummonEnhancement.
	 */
	public static void tryApplyPending(Entity owner, Entity summon) {
		applyInitialSummonEnhancement(owner, summon);
	}

	/**
	 * Three initializers, one per Dagon summon kind, each passing owner and summon to its own
	 * service method.
	 */
	public static void initializeDagonSmallFishSummon(Entity owner, Entity summon) {
		SummonEnhancementService.initializeDagonSmallFishSummon(owner, summon);
	}

	public static void initializeDagonFishSummon(Entity owner, Entity summon) {
		SummonEnhancementService.initializeDagonFishSummon(owner, summon);
	}

	public static void initializeDagonBathynomusSummon(Entity owner, Entity summon) {
		SummonEnhancementService.initializeDagonBathynomusSummon(owner, summon);
	}

	/**
	 * Garuda hooks on both sides: the strength root is resolved from the owner, and the
	 * damage-boost amplifier below from the Garuda entity itself, each starting from the caller's
	 * value.
	 */
	public static double resolveGarudaStrengthRoot(Entity owner, double original) {
		return SummonEnhancementService.resolveGarudaStrengthRoot(owner, original);
	}

	public static int resolveGarudaDamageBoostAmplifier(Entity garuda, int originalAmplifier) {
		return SummonEnhancementService.resolveGarudaDamageBoostAmplifier(garuda, originalAmplifier);
	}

	public static void onGetoCursedSpiritStored(Entity owner, Entity storedCursedSpirit) {
		SummonEnhancementService.onGetoCursedSpiritStored(owner, storedCursedSpirit);
	}

	/**
	 * isAssignedToOtherPlayer below is an alias that calls this method, so both names give the
	 * same answer.
	 */
	public static boolean isSummonAssignedToOtherPlayer(Entity owner, Entity candidate) {
		return SummonControlService.isAssignedToOtherPlayer(owner, candidate);
	}

	public static boolean isAssignedToOtherPlayer(Entity owner, Entity candidate) {
		return isSummonAssignedToOtherPlayer(owner, candidate);
	}

	public static boolean isAssignedAlly(Entity summon, Entity candidate) {
		return SummonControlService.isAssignedAlly(summon, candidate);
	}

	/**
	 * Both inputs may be null and so may the result, so callers must check the returned entity
	 * before using it.
	 */
	@Nullable
	public static Entity resolveUntamedOwnedSummonInOwnerChain(@Nullable LevelAccessor world,
			@Nullable Entity summonOwnerNode) {
		return MegumiUntamedSummonService.resolveUntamedOwnedSummonInOwnerChain(world, summonOwnerNode);
	}

	/**
	 * Both inputs may be null; the Player the control service resolves is returned as is.
	 */
	public static Player resolveProtectedPlayer(@Nullable Entity summon, @Nullable Player trueOwner) {
		return SummonControlService.resolveProtectedPlayer(summon, trueOwner);
	}

	public static boolean hasSummonEnhancementMarker(@Nullable Entity entity) {
		return SummonEnhancementService.hasEnhancementMarker(entity);
	}

	/**
	 * Takes the caller's follow-attack roll and returns the roll to use for this summon.
	 */
	public static int remapFollowAttackRoll(@Nullable Entity summon, int originalRoll) {
		return SummonControlService.remapFollowAttackRoll(summon, originalRoll);
	}

	/**
	 * The parameter order differs here: original comes before the entity, unlike most hooks in
	 * this class.
	 */
	public static boolean shouldPreventIdleDespawn(boolean original, @Nullable Entity entity) {
		return SummonControlService.shouldPreventIdleDespawn(original, entity);
	}

	/**
	 * Takes the caller's teleport command, which may be null, and returns the command to use for
	 * this summon.
	 */
	public static String remapFollowTeleportInstruction(@Nullable Entity summon, @Nullable String command) {
		return SummonControlService.remapFollowTeleportInstruction(summon, command);
	}

	/**
	 * The X, Y and Z resolvers are called separately, one per axis. Each takes the summon,
	 * coordinateOwner and the caller's coordinate as original.
	 */
	public static double resolveAssignedFollowTargetX(@Nullable Entity summon, @Nullable Entity coordinateOwner, double original) {
		return SummonControlService.resolveAssignedFollowTargetX(summon, coordinateOwner, original);
	}

	public static double resolveAssignedFollowTargetY(@Nullable Entity summon, @Nullable Entity coordinateOwner, double original) {
		return SummonControlService.resolveAssignedFollowTargetY(summon, coordinateOwner, original);
	}

	public static double resolveAssignedFollowTargetZ(@Nullable Entity summon, @Nullable Entity coordinateOwner, double original) {
		return SummonControlService.resolveAssignedFollowTargetZ(summon, coordinateOwner, original);
	}
}
