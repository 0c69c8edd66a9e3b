/*
 * Exposes the domain-expansion and curtain features to outside callers as one static facade,
 * forwarding each call to services in the de and curtain packages. Most methods hand their
 * arguments straight to one service and return its answer unchanged. Two of the barrier-repair
 * methods run the caller's Runnable between reading stored block-entity data and writing it back,
 * so the order of those steps matters. The continuation, scene-target and battle-build methods
 * translate between the records and enum declared here and the nested types of
 * DomainExpansionImmersivePortalsService, using the private wrap and unwrap helpers at the bottom,
 * so callers only handle this class's own types.
 */
package com.miravio.jja.feature.jja.domain;

import com.miravio.jja.feature.jja.domain.de.DomainActiveSideEffectPolicy;
import com.miravio.jja.feature.jja.domain.de.DomainBarrierHardnessService;
import com.miravio.jja.feature.jja.domain.de.DomainBlockEntitySnapshotService;
import com.miravio.jja.feature.jja.domain.de.DomainClashStrengthService;
import com.miravio.jja.feature.jja.domain.de.DomainExpansionDimensionLinkService;
import com.miravio.jja.feature.jja.domain.de.DomainExpansionHookSupport;
import com.miravio.jja.feature.jja.domain.de.DomainExpansionImmersivePortalsService;
import com.miravio.jja.feature.jja.domain.de.DomainImbueService;
import com.miravio.jja.feature.jja.domain.de.DomainSureHitGuardContextService;
import com.miravio.jja.feature.jja.domain.de.OpenBarrierRadiusPolicy;
import com.miravio.jja.feature.jja.domain.de.curtain.CurtainRuntimeService;
import com.miravio.jja.feature.jja.domain.de.curtain.CurtainSyncService;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Only static members and a private constructor, so the class is never instantiated and keeps no
 * instance state.
 */
public final class JjaDomainApi {
    /**
     * Public constants that this class never reads itself. The three MAP_RADIUS_TO_FINAL_RADIUS
     * values share their naming with the mapRadiusToFinalRadius parameters accepted by
     * adjustOpenBarrierRange, resolveProcedureInputRadius and resolveActiveRangeForState further
     * down.
     */
    public static final double OPEN_BARRIER_RADIUS_MULTIPLIER = 9.0;
    public static final double GENERIC_ACTIVE_MAP_RADIUS_TO_FINAL_RADIUS = 1.0;
    public static final double MALEVOLENT_SHRINE_MAP_RADIUS_TO_FINAL_RADIUS = 9.0;
    public static final double WOMB_PROFUSION_MAP_RADIUS_TO_FINAL_RADIUS = 4.5;

    /**
     * Private so that the facade cannot be instantiated.
     */
    private JjaDomainApi() {
    }

    /**
     * Full-context overload: the level and damage source are forwarded along with both entities,
     * and every argument may be null, so the service must handle any mix of nulls.
     */
    public static boolean isDomainSureHitContext(@Nullable LevelAccessor level, @Nullable DamageSource damageSource, @Nullable Entity source, @Nullable Entity target) {
        return DomainSureHitGuardContextService.isDomainSureHitContext(level, damageSource, source, target);
    }

    /**
     * Entity-only overload, for callers that have no level or damage source available.
     */
    public static boolean isDomainSureHitContext(@Nullable Entity source, @Nullable Entity target) {
        return DomainSureHitGuardContextService.isDomainSureHitContext(source, target);
    }

    /**
     * The cancel checks from here through shouldCancelCommand return
     * DomainActiveSideEffectPolicy's verdict unchanged; the caller decides what cancelling means
     * at its own hook site.
     */
    public static boolean shouldCancelDomainActiveRangeAttack(@Nullable Entity source) {
        return DomainActiveSideEffectPolicy.shouldCancelRangeAttack(source);
    }

    /**
     * The answer comes from DomainImbueService rather than from the side-effect policy used by the
     * neighbouring checks.
     */
    public static boolean shouldRunNativeSureHitEffect(@Nullable Entity owner) {
        return DomainImbueService.shouldRunNativeSureHitEffect(owner);
    }

    public static boolean shouldCancelDomainAttackTargetSelection(@Nullable Entity attacker) {
        return DomainActiveSideEffectPolicy.shouldCancelDomainAttackTargetSelection(attacker);
    }

    public static boolean shouldCancelRangedAmmoSetup(@Nullable Entity shooter, @Nullable Entity projectile) {
        return DomainActiveSideEffectPolicy.shouldCancelRangedAmmoSetup(shooter, projectile);
    }

    public static boolean shouldCancelBlockDestroy(@Nullable Entity breaker) {
        return DomainActiveSideEffectPolicy.shouldCancelBlockDestroy(breaker);
    }

    /**
     * Both the source and the command text may be null and are passed on as they are.
     */
    public static boolean shouldCancelCommand(@Nullable Entity source, @Nullable String command) {
        return DomainActiveSideEffectPolicy.shouldCancelCommand(source, command);
    }

    /**
     * The curtain entry points take a non-null ServerPlayer and forward it directly to
     * CurtainRuntimeService or CurtainSyncService.
     */
    public static boolean useCurtain(ServerPlayer player) {
        return CurtainRuntimeService.use(player);
    }

    public static boolean toggleCurtainShellVisibility(ServerPlayer player) {
        return CurtainRuntimeService.toggleShellVisibility(player);
    }

    public static void syncCurtainToPlayer(ServerPlayer player) {
        CurtainSyncService.syncToPlayer(player);
    }

    /**
     * The server may be null; that case is left to CurtainSyncService.syncAllPlayers.
     */
    public static void syncCurtainToAllPlayers(@Nullable MinecraftServer server) {
        CurtainSyncService.syncAllPlayers(server);
    }

    /**
     * Returns the incoming result untouched and never reads state, level, pos or breaker, so the
     * caller's own breakability decision always stands.
     */
    public static boolean shouldTreatCurtainShellAsBreakableBarrier(boolean result, @Nullable BlockState state, @Nullable LevelAccessor level, @Nullable BlockPos pos, @Nullable Entity breaker) {
        return result;
    }

    /**
     * The Runnable is handed to DomainBarrierHardnessService, which decides when it runs relative
     * to its hardness cache. Callers should put the block-destroy work inside the Runnable rather
     * than run it themselves.
     */
    public static void runWithBlockDestroyHardnessCache(@Nullable LevelAccessor level, Runnable runnable) {
        DomainBarrierHardnessService.runWithBlockDestroyHardnessCache(level, runnable);
    }

    /**
     * result is the threshold the caller already computed; the service may return it unchanged or
     * an adjusted value for this level, position and source.
     */
    public static double resolveBarrierBreakDamageThreshold(double result, @Nullable LevelAccessor level, @Nullable BlockPos pos, @Nullable Entity source) {
        return DomainBarrierHardnessService.resolveBreakDamageThreshold(result, level, pos, source);
    }

    /**
     * Receives both the old and the new block state of the position where a linked barrier has
     * opened.
     */
    public static void recordLinkedBarrierHoleOpen(LevelAccessor level, BlockPos pos, BlockState oldBlock, BlockState newBlock) {
        DomainExpansionDimensionLinkService.recordLinkedBarrierHoleOpen(level, pos, oldBlock, newBlock);
    }

    /**
     * Order matters here: the stored snapshot and the current block state must both be read before
     * the Runnable replaces the block, because the repair would overwrite both of them.
     */
    public static void preserveOriginalBlockEntityAfterDomainHoleRepair(LevelAccessor level, BlockPos pos, Runnable runnable) {
        CompoundTag snapshot = DomainBlockEntitySnapshotService.extractStoredOriginalBlockEntityCarrier(level, pos);
        // The block state from before the repair is captured so the restore can later be recorded
        // as a transition from previous to current.
        BlockState previous = level.m_8055_(pos);
        runnable.run();
        // The snapshot taken before the repair is attached to the barrier block that the Runnable
        // has just placed.
        DomainBlockEntitySnapshotService.attachSnapshotToPlacedBarrier(level, pos, snapshot);
        // The block state is read again after the repair, so the linked-hole record gets the
        // actual before and after states of this position.
        DomainExpansionDimensionLinkService.recordLinkedBarrierHoleRestored(level, pos, previous, level.m_8055_(pos));
    }

    /**
     * The original block entity is extracted before the Runnable restores the barrier block, then
     * written back afterwards, so the restore does not lose the saved data.
     */
    public static void restoreOriginalBlockEntityAfterBarrierRestore(LevelAccessor level, BlockPos pos, Runnable runnable) {
        CompoundTag snapshot = DomainBlockEntitySnapshotService.extractStoredOriginalBlockEntity(level, pos);
        runnable.run();
        DomainBlockEntitySnapshotService.restoreOriginalBlockEntity(level, pos, snapshot);
    }

    public static boolean replaceBlockForDomainReplacement(LevelAccessor level, BlockPos pos, BlockState state, BooleanSupplier supplier) {
        // supplier::getAsBoolean adapts the BooleanSupplier to whatever functional type the
        // service expects; the service decides whether and when to call it.
        return DomainBlockEntitySnapshotService.replaceForDomainReplacement(level, pos, state, supplier::getAsBoolean);
    }

    /**
     * Clears the transient part of the radius runtime, and tolerates a null entity.
     * clearRadiusRuntime further down takes a non-null entity.
     */
    public static void clearTransientRadiusRuntime(@Nullable Entity entity) {
        DomainExpansionHookSupport.clearTransientRadiusRuntime(entity);
    }

    /**
     * The three get*DurationEffect methods each return the service's MobEffectInstance for one
     * effect on the entity. The methods differ only in which service method they call.
     */
    public static MobEffectInstance getCountDurationEffect(LivingEntity entity, MobEffect effect) {
        return DomainExpansionHookSupport.getCountDurationEffect(entity, effect);
    }

    public static MobEffectInstance getClashDurationEffect(LivingEntity entity, MobEffect effect) {
        return DomainExpansionHookSupport.getClashDurationEffect(entity, effect);
    }

    public static MobEffectInstance getThresholdDurationEffect(LivingEntity entity, MobEffect effect) {
        return DomainExpansionHookSupport.getThresholdDurationEffect(entity, effect);
    }

    /**
     * Returns the service's boolean result for adding the instance after its duration has been
     * normalized.
     */
    public static boolean addNormalizedDurationEffect(LivingEntity entity, MobEffectInstance instance) {
        return DomainExpansionHookSupport.addNormalizedDurationEffect(entity, instance);
    }

    /**
     * Both operands go to the service unchanged, and its result is returned in place of the
     * caller's computed value.
     */
    public static double disableDurationDecay(double left, double right) {
        return DomainExpansionHookSupport.disableDurationDecay(left, right);
    }

    /**
     * tickCounter, resetCounter, clearCounter and getCounter all reach the same per-entity counter
     * held by DomainExpansionHookSupport; this facade stores nothing itself.
     */
    public static void tickCounter(Entity entity) {
        DomainExpansionHookSupport.tickCounter(entity);
    }

    public static void resetCounter(Entity entity) {
        DomainExpansionHookSupport.resetCounter(entity);
    }

    public static void clearCounter(Entity entity) {
        DomainExpansionHookSupport.clearCounter(entity);
    }

    public static double getCounter(Entity entity) {
        return DomainExpansionHookSupport.getCounter(entity);
    }

    public static MobEffectInstance normalizeDuration(MobEffectInstance instance) {
        return DomainExpansionHookSupport.normalizeDuration(instance);
    }

    /**
     * Returns the service's boolean; the service decides from the entity and instance whether the
     * effect is added at all.
     */
    public static boolean addEffectUnlessDomainExtension(LivingEntity entity, MobEffectInstance instance) {
        return DomainExpansionHookSupport.addEffectUnlessDomainExtension(entity, instance);
    }

    /**
     * The radius helpers split across two services: range adjustment, active range and current
     * radius go to DomainExpansionHookSupport, while procedure input, effective radius and active
     * diameter go to OpenBarrierRadiusPolicy.
     */
    public static double adjustOpenBarrierRange(LivingEntity entity, double radius, double mapRadiusToFinalRadius) {
        return DomainExpansionHookSupport.adjustOpenBarrierRange(entity, radius, mapRadiusToFinalRadius);
    }

    /**
     * owner may be null; fallbackRadius supplies the value the policy can use when there is no
     * owner to consult.
     */
    public static double resolveProcedureInputRadius(@Nullable LivingEntity owner, double fallbackRadius, double mapRadiusToFinalRadius) {
        return OpenBarrierRadiusPolicy.resolveProcedureInputRadius(owner, fallbackRadius, mapRadiusToFinalRadius);
    }

    public static double resolveEffectiveRadius(@Nullable LivingEntity owner, double fallbackRadius) {
        return OpenBarrierRadiusPolicy.resolveEffectiveRadius(owner, fallbackRadius);
    }

    /**
     * Takes a fallback radius as input and returns a diameter from the policy, rather than a
     * radius.
     */
    public static double resolveActiveDiameter(@Nullable LivingEntity owner, double fallbackRadius) {
        return OpenBarrierRadiusPolicy.resolveActiveDiameter(owner, fallbackRadius);
    }

    /**
     * Uses no entity: the caller supplies the open-barrier flag and both radii, and the service
     * picks the range from them.
     */
    public static double resolveActiveRangeForState(boolean openBarrierActive, double currentRadius, double fallbackRadius, double mapRadiusToFinalRadius) {
        return DomainExpansionHookSupport.resolveActiveRangeForState(openBarrierActive, currentRadius, fallbackRadius, mapRadiusToFinalRadius);
    }

    public static double resolveCurrentRadius(Entity entity, double radius) {
        return DomainExpansionHookSupport.resolveCurrentRadius(entity, radius);
    }

    /**
     * Separate from resolveCurrentRadius, so the first radius set on an entity can be resolved
     * differently from the radius read on later ticks.
     */
    public static double resolveInitialCurrentRadius(Entity entity, double radius) {
        return DomainExpansionHookSupport.resolveInitialCurrentRadius(entity, radius);
    }

    public static void tickClashVisual(Entity entity) {
        DomainExpansionHookSupport.tickClashVisual(entity);
    }

    /**
     * Stores the domain power on the entity through DomainExpansionHookSupport, while
     * adjustRecordedDomainPower goes to DomainClashStrengthService.
     */
    public static void recordClashDomainPower(Entity entity, double domainPower) {
        DomainExpansionHookSupport.recordClashDomainPower(entity, domainPower);
    }

    public static double adjustRecordedDomainPower(@Nullable Entity owner, double domainPower) {
        return DomainClashStrengthService.adjustRecordedDomainPower(owner, domainPower);
    }

    /**
     * Receives both entities and both domain powers, so any further multipliers the service
     * applies can depend on either side of the clash.
     */
    public static double adjustClashThresholdForAdditionalMultipliers(double originalThreshold, @Nullable Entity owner, @Nullable Entity target, double ownerDomainPower, double targetDomainPower) {
        return DomainClashStrengthService.adjustClashThresholdForAdditionalMultipliers(originalThreshold, owner, target, ownerDomainPower, targetDomainPower);
    }

    /**
     * The block name string is passed through as is, and the returned boolean comes from the
     * service.
     */
    public static boolean handleFailedClashRepaintTrigger(Entity entity, String blockName) {
        return DomainExpansionHookSupport.handleFailedClashRepaintTrigger(entity, blockName);
    }

    public static void clearRadiusRuntime(Entity entity) {
        DomainExpansionHookSupport.clearRadiusRuntime(entity);
    }

    public static boolean shouldCancelClashingDomainEnvironment(Entity entity) {
        return DomainExpansionHookSupport.shouldCancelClashingDomainEnvironment(entity);
    }

    /**
     * Returns the service's boolean for the current tick; callers drive this once per tick
     * themselves.
     */
    public static boolean tickAutoShrink(Entity entity) {
        return DomainExpansionHookSupport.tickAutoShrink(entity);
    }

    public static boolean isWithinActiveDomainSpace(Entity entity) {
        return DomainExpansionHookSupport.isWithinActiveDomainSpace(entity);
    }

    /**
     * originalDistance is the caller's value, which the service may replace with its own squared
     * distance between owner and target.
     */
    public static double resolveFeetAnchorDistanceSquared(Entity owner, Entity target, double originalDistance) {
        return DomainExpansionHookSupport.resolveFeetAnchorDistanceSquared(owner, target, originalDistance);
    }

    /**
     * Both resolve methods take the caller's original value and return the service's replacement
     * or the same value.
     */
    public static double resolveOpenBarrierClashStrengthMultiplier(double original) {
        return DomainClashStrengthService.resolveOpenBarrierClashStrengthMultiplier(original);
    }

    public static double resolveOpenClosedFixedDurationDefeatThreshold(double original) {
        return DomainClashStrengthService.resolveOpenClosedFixedDurationDefeatThreshold(original);
    }

    /**
     * Returns the list produced by the service; the caller's list, box and predicate are all
     * handed over, so entities may be added to the list the caller supplied.
     */
    public static <T extends Entity> List<T> appendMappedClashCandidates(LevelAccessor level, Class<T> type, AABB bb, Predicate<? super T> predicate, List<T> list, Entity entity) {
        return DomainExpansionImmersivePortalsService.appendMappedClashCandidates(level, type, bb, predicate, list, entity);
    }

    public static void tickOpenClosedClashErosion(@Nullable Entity entity) {
        DomainExpansionImmersivePortalsService.tickOpenClosedClashErosion(entity);
    }

    public static void releaseProjectedDomainImmediately(@Nullable Entity entity) {
        DomainExpansionImmersivePortalsService.releaseProjectedDomainImmediately(entity);
    }

    /**
     * The key and value are passed to the service unchanged, and the returned boolean tells the
     * caller whether to suppress the barrier break.
     */
    public static boolean shouldSuppressSharedInteriorBarrierBreak(@Nullable LevelAccessor level, @Nullable Entity entity, @Nullable String key, boolean value) {
        return DomainExpansionImmersivePortalsService.shouldSuppressSharedInteriorBarrierBreak(level, entity, key, value);
    }

    /**
     * When this returns true the caller is expected to skip its exterior domain tick for this
     * entity.
     */
    public static boolean shouldSkipNonAuthoritativeExteriorDomainTick(LevelAccessor level, @Nullable Entity entity) {
        return DomainExpansionImmersivePortalsService.shouldSkipNonAuthoritativeExteriorDomainTick(level, entity);
    }

    public static boolean runOpenBarrierInteriorTickInMappedInterior(LevelAccessor level, double x, double y, double z, Entity entity, DomainTickInvoker invoker) {
        // invoker::run converts the public DomainTickInvoker into the service's callback type,
        // which keeps the service's interface out of callers' code.
        return DomainExpansionImmersivePortalsService.runOpenBarrierInteriorTickInMappedInterior(level, x, y, z, entity, invoker::run);
    }

    public static void syncInteriorOverlayOwnerCenter(Entity entity) {
        DomainExpansionImmersivePortalsService.syncInteriorOverlayOwnerCenter(entity);
    }

    public static InteriorContinuation continueClosedInteriorDomainExpansionAfterBarrierCreate(LevelAccessor level, Entity domain) {
        // The service's continuation is copied into this class's record; a null result stays null.
        return wrap(DomainExpansionImmersivePortalsService.continueClosedInteriorDomainExpansionAfterBarrierCreate(level, domain));
    }

    public static void setActiveDomainExpansionContinuation(@Nullable InteriorContinuation continuation) {
        // A null continuation passes through unwrap as null, so the service receives null.
        DomainExpansionImmersivePortalsService.setActiveDomainExpansionContinuation(unwrap(continuation));
    }

    public static void clearActiveDomainExpansionContinuation() {
        DomainExpansionImmersivePortalsService.clearActiveDomainExpansionContinuation();
    }

    /**
     * May return null, for example when no continuation is set or after
     * clearActiveDomainExpansionContinuation.
     */
    @Nullable
    public static InteriorContinuation activeDomainExpansionContinuation() {
        return wrap(DomainExpansionImmersivePortalsService.activeDomainExpansionContinuation());
    }

    /**
     * Overload without a placement policy; the other overload converts the policy by enum name
     * before passing it on.
     */
    public static SceneSpawnTarget resolveContinuationSceneSpawnTarget(ServerLevel level, BlockPos pos, @Nullable InteriorContinuation continuation) {
        return wrap(DomainExpansionImmersivePortalsService.resolveContinuationSceneSpawnTarget(level, pos, unwrap(continuation)));
    }

    public static SceneSpawnTarget resolveContinuationSceneSpawnTarget(ServerLevel level, BlockPos pos, @Nullable InteriorContinuation continuation, ScenePlacementPolicy policy) {
        // The continuation and the policy are both converted to the service's types, and the
        // target that comes back is copied into SceneSpawnTarget.
        return wrap(DomainExpansionImmersivePortalsService.resolveContinuationSceneSpawnTarget(level, pos, unwrap(continuation), unwrap(policy)));
    }

    /**
     * Returns the counter value the service resolves from the entity and key, starting from the
     * caller's original value.
     */
    public static double resolveDelayedIdleDeathGambleSceneCounter(@Nullable Entity entity, String key, double original) {
        return DomainExpansionImmersivePortalsService.resolveDelayedIdleDeathGambleSceneCounter(entity, key, original);
    }

    public static SceneBlockTarget resolveContinuationSceneBlockTarget(LevelAccessor level, BlockPos pos, @Nullable InteriorContinuation continuation) {
        return wrap(DomainExpansionImmersivePortalsService.resolveContinuationSceneBlockTarget(level, pos, unwrap(continuation)));
    }

    public static SceneParticleTarget resolveContinuationSceneParticleTarget(ServerLevel level, Vec3 pos, @Nullable InteriorContinuation continuation) {
        return wrap(DomainExpansionImmersivePortalsService.resolveContinuationSceneParticleTarget(level, pos, unwrap(continuation)));
    }

    public static void alignContinuationDomainVisualSceneEntity(@Nullable Entity entity, @Nullable InteriorContinuation continuation) {
        DomainExpansionImmersivePortalsService.alignContinuationDomainVisualSceneEntity(entity, unwrap(continuation));
    }

    /**
     * Can return null and is not wrapped, since the ServerLevel type is shared with the service.
     */
    @Nullable
    public static ServerLevel resolveContinuationSceneAddLevel(ServerLevel level, @Nullable Entity entity, @Nullable InteriorContinuation continuation) {
        return DomainExpansionImmersivePortalsService.resolveContinuationSceneAddLevel(level, entity, unwrap(continuation));
    }

    public static void syncContinuationExteriorSceneVisual(@Nullable Entity entity, @Nullable InteriorContinuation continuation, ScenePlacementPolicy policy) {
        DomainExpansionImmersivePortalsService.syncContinuationExteriorSceneVisual(entity, unwrap(continuation), unwrap(policy));
    }

    public static boolean hasDomainVisualOwner(LevelAccessor level, @Nullable Entity entity) {
        return DomainExpansionImmersivePortalsService.hasDomainVisualOwner(level, entity);
    }

    @Nullable
    public static Entity resolveDomainVisualOwner(LevelAccessor level, @Nullable Entity entity, @Nullable String ownerUuid) {
        return DomainExpansionImmersivePortalsService.resolveDomainVisualOwner(level, entity, ownerUuid);
    }

    public static void runDomainActiveInExecutionWorld(LevelAccessor level, double x, double y, double z, Entity entity, DomainActiveInvoker invoker) {
        // invoker::run adapts DomainActiveInvoker the same way
        // runOpenBarrierInteriorTickInMappedInterior adapts its invoker.
        DomainExpansionImmersivePortalsService.runDomainActiveInExecutionWorld(level, x, y, z, entity, invoker::run);
    }

    public static Vec3 resolveInteriorOverlayBuildCenter(Entity entity, double x, double y, double z) {
        return DomainExpansionImmersivePortalsService.resolveInteriorOverlayBuildCenter(entity, x, y, z);
    }

    public static BattleBuildState resolveInteriorOverlayBattleBuildState(Entity entity, double x, double y, double z) {
        // The service's battle-build state is copied into this class's record;
        // applyInteriorOverlayBattleBuildState converts it back field by field.
        return wrap(DomainExpansionImmersivePortalsService.resolveInteriorOverlayBattleBuildState(entity, x, y, z));
    }

    public static void applyInteriorOverlayBattleBuildState(Entity entity, BattleBuildState state) {
        DomainExpansionImmersivePortalsService.applyInteriorOverlayBattleBuildState(entity, unwrap(state));
    }

    /**
     * Both barrier-session calls take the same level and domain entity and return nothing; all
     * session state lives in the service.
     */
    public static void ensureSynchronizedBarrierSession(LevelAccessor level, Entity domain) {
        DomainExpansionImmersivePortalsService.ensureSynchronizedBarrierSession(level, domain);
    }

    public static void runSynchronizedSecondaryBarrierBuild(LevelAccessor level, Entity domain) {
        DomainExpansionImmersivePortalsService.runSynchronizedSecondaryBarrierBuild(level, domain);
    }

    /**
     * Returns the service's radius, and fallbackRadius is passed on for cases the service cannot
     * resolve from the barrier.
     */
    public static double resolveBarrierCollapseExteriorBoundaryRadius(@Nullable Entity barrier, double fallbackRadius) {
        return DomainExpansionImmersivePortalsService.resolveBarrierCollapseExteriorBoundaryRadius(barrier, fallbackRadius);
    }

    public static boolean shouldSkipExteriorMirrorDomainHoleRepair(LevelAccessor level, BlockPos pos) {
        return DomainExpansionImmersivePortalsService.shouldSkipExteriorMirrorDomainHoleRepair(level, pos);
    }

    /**
     * Same signature as DomainActiveInvoker, but the two are kept as separate types and each one
     * is adapted to its own service callback.
     */
    @FunctionalInterface
    public interface DomainTickInvoker {
        void run(LevelAccessor level, double x, double y, double z, Entity entity);
    }

    @FunctionalInterface
    public interface DomainActiveInvoker {
        void run(LevelAccessor level, double x, double y, double z, Entity entity);
    }

    /**
     * unwrap maps these constants by name with valueOf, so every constant here needs a counterpart
     * with the same name in the service's enum. Otherwise valueOf throws IllegalArgumentException.
     */
    public enum ScenePlacementPolicy {
        PRIMARY_ONLY,
        PRIMARY_AND_EXTERIOR_VISUAL
    }

    /**
     * Public mirror of the service's continuation, holding the world and entity that the scene
     * methods resolve against.
     */
    public record InteriorContinuation(LevelAccessor world, Entity entity) {
    }

    /**
     * suppressed() is true when either field is null. With level set and pos null, for example, it
     * returns true and the spawn target should not be used.
     */
    public record SceneSpawnTarget(@Nullable ServerLevel level, @Nullable BlockPos pos) {
        public boolean suppressed() {
            return this.level == null || this.pos == null;
        }
    }

    public record SceneBlockTarget(@Nullable LevelAccessor level, @Nullable BlockPos pos) {
        public boolean suppressed() {
            return this.level == null || this.pos == null;
        }
    }

    public record SceneParticleTarget(@Nullable ServerLevel level, @Nullable Vec3 pos) {
        public boolean suppressed() {
            return this.level == null || this.pos == null;
        }
    }

    /**
     * managedInteriorOverlay is copied both ways between this record and the service's record,
     * together with the center and the pattern anchor.
     */
    public record BattleBuildState(Vec3 center, Vec3 patternAnchor, boolean managedInteriorOverlay) {
    }

    /**
     * Builds a new record from the service's world and entity, and maps null to null.
     */
    @Nullable
    private static InteriorContinuation wrap(@Nullable DomainExpansionImmersivePortalsService.InteriorContinuation continuation) {
        return continuation == null ? null : new InteriorContinuation(continuation.world(), continuation.entity());
    }

    @Nullable
    private static DomainExpansionImmersivePortalsService.InteriorContinuation unwrap(@Nullable InteriorContinuation continuation) {
        return continuation == null ? null : new DomainExpansionImmersivePortalsService.InteriorContinuation(continuation.world(), continuation.entity());
    }

    /**
     * Unlike the continuation wrappers, the target wrappers check nothing for null, so a null from
     * the service ends in a NullPointerException here.
     */
    private static SceneSpawnTarget wrap(DomainExpansionImmersivePortalsService.SceneSpawnTarget target) {
        return new SceneSpawnTarget(target.level(), target.pos());
    }

    private static SceneBlockTarget wrap(DomainExpansionImmersivePortalsService.SceneBlockTarget target) {
        return new SceneBlockTarget(target.level(), target.pos());
    }

    private static SceneParticleTarget wrap(DomainExpansionImmersivePortalsService.SceneParticleTarget target) {
        return new SceneParticleTarget(target.level(), target.pos());
    }

    private static BattleBuildState wrap(DomainExpansionImmersivePortalsService.BattleBuildState state) {
        return new BattleBuildState(state.center(), state.patternAnchor(), state.managedInteriorOverlay());
    }

    /**
     * Calls accessors on state without a null check, so callers must pass a non-null
     * BattleBuildState.
     */
    private static DomainExpansionImmersivePortalsService.BattleBuildState unwrap(BattleBuildState state) {
        return new DomainExpansionImmersivePortalsService.BattleBuildState(state.center(), state.patternAnchor(), state.managedInteriorOverlay());
    }

    private static DomainExpansionImmersivePortalsService.ScenePlacementPolicy unwrap(ScenePlacementPolicy policy) {
        // Converts through name() and valueOf, so a null policy ends in a NullPointerException.
        return DomainExpansionImmersivePortalsService.ScenePlacementPolicy.valueOf(policy.name());
    }
}
