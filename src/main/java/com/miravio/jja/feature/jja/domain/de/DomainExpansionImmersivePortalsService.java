/*
 * Mirrors closed domain expansions into the "jja:domain" dimension. Each owner gets a Session in a
 * static map, and interiors sit on a 1024-block grid whose slots are kept loaded by chunk loaders.
 * A session prepares while its exterior barrier builds, is projected once the build completes and
 * nearby entities are teleported inside, and is released when its owner stops holding a closed
 * domain. Every server tick drives the sessions through these states and keeps barrier shells,
 * radii, holes, boundary portals and scene mirrors matched on both sides. Static hooks, called
 * from the domain code, redirect barrier builds, domain-active logic, clash lookups, sure-hit
 * checks and scene spawns into whichever world holds authority. Thread-locals carry the redirected
 * world and entity through one domain-expansion call.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.curios.JjaCuriosCompat;
import com.miravio.jja.compat.immersiveportals.JjaImmersivePortalsCompat;
import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.config.JjaCommonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.DomainExpansionEntityEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class DomainExpansionImmersivePortalsService {
	/**
	 * Identifier of the dimension that holds every interior slot; every interior coordinate in
	 * this class refers to it.
	 */
	static final ResourceLocation DOMAIN_DIMENSION_ID = ResourceLocation.fromNamespaceAndPath("jja", "domain");
	/**
	 * The key is compared with both == and equals here; == works because resource keys are
	 * interned by their factory, so each dimension key exists once.
	 */
	static final ResourceKey<Level> DOMAIN_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, DOMAIN_DIMENSION_ID);
	/**
	 * Entity types in this tag count as active technique projectiles, so
	 * isActiveInteriorTechniqueEntity exempts them from being pushed back out of an interior.
	 */
	private static final TagKey<EntityType<?>> RANGED_AMMO_TAG = TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));
	/**
	 * isDomainVisualEntity requires this tag, together with the jujutsucraft namespace and an
	 * owner UUID, before a type can count as a domain visual.
	 */
	private static final TagKey<EntityType<?>> NOT_LIVING_TAG = TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("forge", "not_living"));
	/**
	 * Compared with the rounded "skill_domain" and "select" values. A match switches entity
	 * placement to the floor-anchored rule.
	 */
	private static final int MALEVOLENT_SHRINE_DOMAIN_ID = 1;
	/**
	 * This type is explicitly not a domain visual, even though it might otherwise meet the
	 * namespace and tag tests.
	 */
	private static final ResourceLocation LIQUID_METAL_ENTITY_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "liquid_metal");
	/**
	 * Interiors are centred on multiples of this spacing on X and Z at Y 0. For example, the slot
	 * centre (2048, 0, -1024) is grid cell (2, -1); packInteriorCenter and findNextInteriorCenter
	 * both divide by this value.
	 */
	private static final int DOMAIN_SLOT_SPACING = 1024;
	/**
	 * Added on top of the outer placement radius when clearing blocks. With interior radius 20 the
	 * clear radius is (20 + 1) + 2 = 23.
	 */
	private static final double INTERIOR_SLOT_BLOCK_CLEAR_MARGIN = 2.0D;
	/**
	 * Chunk radius passed to the chunk loader created around each newly allocated interior centre.
	 */
	private static final int SESSION_CHUNK_LOADER_RADIUS = 3;
	/**
	 * Half-size of the cube searched for barrier entities, so a barrier must sit within 1.25
	 * blocks of a centre on every axis to be found.
	 */
	private static final double BARRIER_ENTITY_LOOKUP_RADIUS = 1.25D;
	/**
	 * Written onto barrier entities by markBarrierForBreak and read back by
	 * resolveBarrierCollapseExteriorBoundaryRadius, so a collapsing barrier keeps the session
	 * radius.
	 */
	private static final String KEY_COLLAPSE_EXTERIOR_BOUNDARY_RADIUS = "jja_de_collapse_exterior_boundary_radius";
	/**
	 * One-shot flag on the owner. It lets resolveDelayedIdleDeathGambleSceneCounter release the
	 * held counter exactly once; ensurePreparingSession clears it for every new session.
	 */
	private static final String KEY_IDLE_DEATH_GAMBLE_SCENE_SPAWNED = "jja_idle_death_gamble_scene_spawned";
	/**
	 * Marks an exterior mirror entity. Mirrors are never mirrored again, and stale ones are found
	 * by this flag.
	 */
	private static final String KEY_DOMAIN_SCENE_VISUAL = "jja_domain_scene_visual";
	/**
	 * Holds the string UUID of the interior entity a mirror copies, and is used to pair each
	 * mirror with its source.
	 */
	private static final String KEY_DOMAIN_SCENE_PRIMARY_UUID = "jja_domain_scene_primary_uuid";
	/**
	 * Holds the session owner's UUID on a mirror, so that every mirror of one owner can be
	 * discarded together.
	 */
	private static final String KEY_DOMAIN_SCENE_OWNER_UUID = "jja_domain_scene_owner_uuid";
	/**
	 * The only counter key that resolveDelayedIdleDeathGambleSceneCounter rewrites; every other
	 * key passes through unchanged.
	 */
	private static final String KEY_CNT1 = "cnt1";
	/**
	 * Fixed slot order for snapshots taken before a teleport, so all six equipment slots are
	 * captured and restored the same way.
	 */
	private static final List<EquipmentSlot> EQUIPMENT_SNAPSHOT_ORDER = List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
			EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
	/**
	 * One session per owner UUID. Several sessions can share one interior centre when their
	 * domains overlap, so a session's interior is identified by its centre rather than by this
	 * map's key.
	 */
	private static final Map<UUID, Session> SESSIONS = new HashMap<>();
	/**
	 * Keyed by packed grid slot. Only the session that allocated a slot adds an entry, and the
	 * entry is removed when the last session using that interior is discarded.
	 */
	private static final Map<Long, InteriorRuntime> INTERIOR_RUNTIMES = new HashMap<>();
	/**
	 * Increases by one for every Session constructed; the larger value marks the newer session
	 * when choosing which interior session leads a release.
	 */
	private static long nextSessionSequence;
	/**
	 * Continuation pair set for the current thread by setActiveDomainExpansionContinuation and
	 * read through activeDomainExpansionContinuation.
	 */
	private static final ThreadLocal<InteriorContinuation> ACTIVE_CONTINUATION = new ThreadLocal<>();
	/**
	 * Set after a successful projection. While present, it overrides the continuation argument
	 * when scene lookups resolve their session.
	 */
	private static final ThreadLocal<SceneContinuation> ACTIVE_SCENE_CONTINUATION = new ThreadLocal<>();
	/**
	 * Guards runOpenBarrierInteriorTickInMappedInterior against running again from inside its own
	 * invoker.
	 */
	private static final ThreadLocal<Boolean> OPEN_BARRIER_INTERIOR_TICK_REDIRECT = ThreadLocal.withInitial(() -> false);

	private DomainExpansionImmersivePortalsService() {
	}

	/**
	 * Returns true only for a tick arriving from the owner's exterior dimension while that owner's
	 * closed session is projected and not releasing. Ticks inside the domain dimension,
	 * open-barrier sessions and owners without a session are never skipped.
	 */
	public static boolean shouldSkipNonAuthoritativeExteriorDomainTick(final LevelAccessor world, final Entity entity) {
		if (!(world instanceof ServerLevel sourceLevel) || entity == null || DOMAIN_DIMENSION.equals(sourceLevel.m_46472_())) {
			return false;
		}
		final Session session = SESSIONS.get(entity.m_20148_());
		return session != null && session.projected && !session.releasing && !session.openBarrierDomain && session.exteriorDimension.equals(sourceLevel.m_46472_());
	}

	/**
	 * Returns the input list unchanged when nothing maps; otherwise returns a copy with
	 * cross-dimension opponents appended, so the caller's list is never modified.
	 */
	public static <T extends Entity> List<T> appendMappedClashCandidates(final LevelAccessor world, final Class<T> entityClass,
			final AABB bounds, final Predicate<? super T> predicate, final List<T> candidates, final Entity owner) {
		if (!(world instanceof ServerLevel sourceLevel) || !(owner instanceof LivingEntity livingOwner)
				|| !DomainOverlapSureHitService.isActiveDomainOwner(livingOwner) || !JjaImmersivePortalsCompat.isAvailable()) {
			return candidates;
		}
		final MinecraftServer server = sourceLevel.m_7654_();
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return candidates;
		}
		final List<T> result = new ArrayList<>(candidates);
		// A closed owner inside the domain dimension gains open-barrier owners from its exterior,
		// and an open owner outside gains closed owners projected into the interior. No other
		// combination adds candidates.
		if (sourceLevel.m_46472_() == DOMAIN_DIMENSION && DomainExpansionRadiusRuntime.isClosedDomainActive(livingOwner)) {
			appendExteriorOpenClashCandidates(server, livingOwner, entityClass, predicate, result);
		} else if (sourceLevel.m_46472_() != DOMAIN_DIMENSION && isOpenBarrierEffect(livingOwner)) {
			appendInteriorClosedClashCandidates(server, sourceLevel, livingOwner, entityClass, predicate, result);
		}
		return result;
	}

	/**
	 * Yields 0 when a projected closed owner and an exterior open owner overlap in exterior
	 * coordinates, and positive infinity when they do not. NaN means the pair is not a mapped
	 * cross-dimension clash, checked in both owner/target orders.
	 */
	public static double resolveMappedClashDistanceSquared(final Entity owner, final Entity target) {
		if (!(owner instanceof LivingEntity livingOwner) || !(target instanceof LivingEntity livingTarget) || owner.m_20194_() == null
				|| !JjaImmersivePortalsCompat.isAvailable()) {
			return Double.NaN;
		}
		if (owner.m_9236_().m_46472_() == DOMAIN_DIMENSION && target.m_9236_().m_46472_() != DOMAIN_DIMENSION) {
			final Session ownerSession = SESSIONS.get(owner.m_20148_());
			if (isProjectedClosedSession(ownerSession) && target.m_9236_().m_46472_() == ownerSession.exteriorDimension
					&& isOpenBarrierEffect(livingTarget) && DomainOverlapSureHitService.isActiveDomainOwner(livingTarget)) {
				return domainsOverlap(livingTarget, ownerSession) ? 0.0D : Double.POSITIVE_INFINITY;
			}
		}
		if (owner.m_9236_().m_46472_() != DOMAIN_DIMENSION && target.m_9236_().m_46472_() == DOMAIN_DIMENSION) {
			final Session targetSession = SESSIONS.get(target.m_20148_());
			if (isProjectedClosedSession(targetSession) && owner.m_9236_().m_46472_() == targetSession.exteriorDimension
					&& isOpenBarrierEffect(livingOwner) && DomainOverlapSureHitService.isActiveDomainOwner(livingOwner)) {
				return domainsOverlap(livingOwner, targetSession) ? 0.0D : Double.POSITIVE_INFINITY;
			}
		}
		return Double.NaN;
	}

	/**
	 * Only an active open-barrier owner that passes canErodeClosedBarrier erodes anything; the
	 * side it stands on decides which closed domains are examined.
	 */
	public static void tickOpenClosedClashErosion(final Entity owner) {
		if (!(owner instanceof LivingEntity openOwner) || !isOpenBarrierEffect(openOwner)
				|| !DomainOverlapSureHitService.isActiveDomainOwner(openOwner) || !canErodeClosedBarrier(openOwner)
				|| !(owner.m_9236_() instanceof ServerLevel sourceLevel)) {
			return;
		}
		if (sourceLevel.m_46472_() == DOMAIN_DIMENSION) {
			tickInteriorOpenClosedClashErosion(sourceLevel, openOwner);
		} else {
			tickExteriorOpenClosedClashErosion(sourceLevel, openOwner);
		}
	}

	/**
	 * Walks every entity of the session's exterior level each call and keeps the open-barrier
	 * owners whose mapped influence sphere overlaps the session's exterior boundary.
	 */
	private static <T extends Entity> void appendExteriorOpenClashCandidates(final MinecraftServer server, final LivingEntity closedOwner,
			final Class<T> entityClass, final Predicate<? super T> predicate, final List<T> result) {
		final Session session = SESSIONS.get(closedOwner.m_20148_());
		if (!isProjectedClosedSession(session)) {
			return;
		}
		final ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
		if (exteriorLevel == null) {
			return;
		}
		for (final Entity candidate : exteriorLevel.m_8583_()) {
			if (candidate instanceof LivingEntity openOwner && isOpenBarrierEffect(openOwner)
					&& DomainOverlapSureHitService.isActiveDomainOwner(openOwner) && domainsOverlap(openOwner, session)) {
				appendIfAbsent(result, entityClass, predicate, openOwner);
			}
		}
	}

	/**
	 * Looks up each matching session's owner inside the domain level by UUID; sessions whose owner
	 * is missing or no longer holds a closed domain add nothing.
	 */
	private static <T extends Entity> void appendInteriorClosedClashCandidates(final MinecraftServer server, final ServerLevel exteriorLevel,
			final LivingEntity openOwner, final Class<T> entityClass, final Predicate<? super T> predicate, final List<T> result) {
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return;
		}
		for (final Session session : SESSIONS.values()) {
			if (!isProjectedClosedSession(session)
					|| session.exteriorDimension != exteriorLevel.m_46472_()
					|| !domainsOverlap(openOwner, session)) {
				continue;
			}
			final LivingEntity closedOwner = findLivingEntity(domainLevel, session.ownerId);
			if (closedOwner != null && DomainExpansionRadiusRuntime.isClosedDomainActive(closedOwner)) {
				appendIfAbsent(result, entityClass, predicate, closedOwner);
			}
		}
	}

	/**
	 * The cast is checked by isInstance first, so the unchecked warning cannot surface as a
	 * failure. Duplicates are rejected by identity or equal UUID with a linear scan, so the list
	 * holds each entity once.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Entity> void appendIfAbsent(final List<T> result, final Class<T> entityClass,
			final Predicate<? super T> predicate, final Entity candidate) {
		if (!entityClass.isInstance(candidate)) {
			return;
		}
		final T typedCandidate = (T) entityClass.cast(candidate);
		if (predicate != null && !predicate.test(typedCandidate)) {
			return;
		}
		final UUID candidateId = candidate.m_20148_();
		for (final T existing : result) {
			if (existing == candidate || Objects.equals(existing.m_20148_(), candidateId)) {
				return;
			}
		}
		result.add(typedCandidate);
	}

	/**
	 * Two passes. Closed owners still standing in the same exterior level use their live radius,
	 * and owners with a projected session are skipped there so they are not counted twice. The
	 * second pass charges projected sessions using the stored exterior boundary radius.
	 */
	private static void tickExteriorOpenClosedClashErosion(final ServerLevel exteriorLevel, final LivingEntity openOwner) {
		for (final Entity candidate : exteriorLevel.m_8583_()) {
			if (!(candidate instanceof LivingEntity closedOwner)
					|| closedOwner == openOwner || !DomainExpansionRadiusRuntime.isClosedDomainActive(closedOwner)
					|| isProjectedClosedSession(SESSIONS.get(closedOwner.m_20148_()))) {
				continue;
			}
			final double closedRadius = resolveClosedCurrentRadius(closedOwner);
			if (domainsOverlap(openOwner, closedOwner, closedRadius)) {
				applyOpenClosedClashErosion(openOwner, closedOwner, closedRadius);
			}
		}
		final MinecraftServer server = exteriorLevel.m_7654_();
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return;
		}
		for (final Session session : SESSIONS.values()) {
			if (!isProjectedClosedSession(session)
					|| session.exteriorDimension != exteriorLevel.m_46472_()
					|| !domainsOverlap(openOwner, session)) {
				continue;
			}
			final LivingEntity closedOwner = findLivingEntity(domainLevel, session.ownerId);
			if (closedOwner != null && DomainExpansionRadiusRuntime.isClosedDomainActive(closedOwner)) {
				applyOpenClosedClashErosion(openOwner, closedOwner, session.exteriorBoundaryRadius);
			}
		}
	}

	/**
	 * An open owner inside the domain dimension erodes every projected closed session whose
	 * exterior boundary its mapped influence overlaps, except its own.
	 */
	private static void tickInteriorOpenClosedClashErosion(final ServerLevel domainLevel, final LivingEntity openOwner) {
		for (final Session session : SESSIONS.values()) {
			if (!isProjectedClosedSession(session) || !domainsOverlap(openOwner, session)) {
				continue;
			}
			final LivingEntity closedOwner = findLivingEntity(domainLevel, session.ownerId);
			if (closedOwner == null || closedOwner == openOwner
					|| !DomainExpansionRadiusRuntime.isClosedDomainActive(closedOwner)) {
				continue;
			}
			applyOpenClosedClashErosion(openOwner, closedOwner, session.exteriorBoundaryRadius);
		}
	}

	/**
	 * Non-player owners can always erode; a player must have a sure-kill imbue candidate assigned.
	 */
	private static boolean canErodeClosedBarrier(final LivingEntity openOwner) {
		return !(openOwner instanceof final ServerPlayer player) || DomainImbueService.findAssignedCandidate(player, DomainImbueMode.SURE_KILL) != null;
	}

	/**
	 * Damage is added to the closed owner's persistent "totalDamage" every call, so the value
	 * accumulates tick after tick; NaN, infinite, zero or negative results leave it unchanged.
	 */
	private static void applyOpenClosedClashErosion(final LivingEntity openOwner, final LivingEntity closedOwner,
			final double closedCurrentRadius) {
		final double totalDamage = DomainClashStrengthService.computeOpenClosedErosionTotalDamage(
				DomainClashStrengthService.resolveBaseClashStrength(openOwner),
				DomainClashStrengthService.resolveBaseClashStrength(closedOwner),
				closedCurrentRadius,
				closedOwner.m_21233_());
		if (!Double.isFinite(totalDamage) || totalDamage <= 0.0D) {
			return;
		}
		final CompoundTag data = closedOwner.getPersistentData();
		data.m_128347_("totalDamage", data.m_128459_("totalDamage") + totalDamage);
	}

	/**
	 * The open centre is mapped out of the interior first, so both spheres are compared in the
	 * closed session's exterior coordinates.
	 */
	private static boolean domainsOverlap(final LivingEntity openOwner, final Session closedSession) {
		final Vec3 openCenter = resolveOpenBarrierExteriorCenter(openOwner, closedSession);
		final double openRadius = resolveOpenInfluenceRadius(openOwner);
		return DomainOverlapSureHitService.domainsOverlap(openCenter, openRadius, closedSession.exteriorCenter,
				closedSession.exteriorBoundaryRadius);
	}

	private static boolean domainsOverlap(final LivingEntity openOwner, final LivingEntity closedOwner, final double closedRadius) {
		return DomainOverlapSureHitService.domainsOverlap(JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(openOwner),
				resolveOpenInfluenceRadius(openOwner), JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(closedOwner), closedRadius);
	}

	/**
	 * Passes true for the open flag, so the shared influence rule for open barriers is applied to
	 * the owner's live radius.
	 */
	private static double resolveOpenInfluenceRadius(final LivingEntity openOwner) {
		return DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(true,
				DomainExpansionRadiusRuntime.resolveCurrentRadius(openOwner, DomainExpansionConfiguredRadiusSync.getConfiguredRadius()));
	}

	/**
	 * For a projected owner standing in the domain dimension this yields the session's exterior
	 * boundary radius; otherwise it yields the live radius.
	 */
	private static double resolveClosedCurrentRadius(final LivingEntity closedOwner) {
		final double currentRadius = DomainExpansionRadiusRuntime.resolveCurrentRadius(closedOwner, DomainExpansionConfiguredRadiusSync.getConfiguredRadius());
		return resolveExteriorBoundaryRadius(closedOwner, currentRadius);
	}

	/**
	 * True only for a projected, non-releasing session of a closed domain.
	 */
	private static boolean isProjectedClosedSession(final Session session) {
		return session != null && session.projected && !session.releasing && !session.openBarrierDomain;
	}

	/**
	 * Where an open barrier should be drawn: the dimension, centre and radius in that dimension's
	 * coordinates.
	 */
	public record OpenBarrierVisualState(ResourceKey<Level> dimension, Vec3 center, double radius) {
	}

	/**
	 * An open barrier cast inside a non-releasing interior is reported in the exterior dimension,
	 * at its centre mapped out of the slot; anywhere else the inputs come back as given.
	 */
	public static OpenBarrierVisualState resolveOpenBarrierVisualState(final Entity owner, final Vec3 center, final double radius) {
		if (owner.m_9236_().m_46472_() != DOMAIN_DIMENSION) {
			return new OpenBarrierVisualState(owner.m_9236_().m_46472_(), center, radius);
		}
		final Session containingSession = findContainingInteriorSession(owner);
		if (containingSession == null || containingSession.releasing) {
			return new OpenBarrierVisualState(owner.m_9236_().m_46472_(), center, radius);
		}
		return new OpenBarrierVisualState(containingSession.exteriorDimension,
				mapInteriorPositionToExteriorIfNeeded(center, containingSession), radius);
	}

	/**
	 * Always contains the owner's current dimension first, since the set keeps insertion order. An
	 * owner inside an interior also gets that session's exterior dimension, whether or not the
	 * session is releasing.
	 */
	public static Set<ResourceKey<Level>> resolveOpenBarrierVisualClearDimensions(final Entity owner) {
		final Set<ResourceKey<Level>> dimensions = new LinkedHashSet<>();
		dimensions.add(owner.m_9236_().m_46472_());
		if (owner.m_9236_().m_46472_() == DOMAIN_DIMENSION) {
			final Session containingSession = findContainingInteriorSession(owner);
			if (containingSession != null) {
				dimensions.add(containingSession.exteriorDimension);
			}
		}
		return dimensions;
	}

	/**
	 * Returns true only after the invoker has run with the owner's state temporarily moved to
	 * interior coordinates. Any failed precondition returns false without running it.
	 */
	public static boolean runOpenBarrierInteriorTickInMappedInterior(@Nullable final LevelAccessor world,
			final double x, final double y, final double z, @Nullable final Entity entity,
			final DomainTickInvoker invoker) {
		if (OPEN_BARRIER_INTERIOR_TICK_REDIRECT.get()
				|| !(world instanceof ServerLevel sourceLevel)
				|| sourceLevel.m_46472_() != DOMAIN_DIMENSION
				|| !(entity instanceof LivingEntity owner)
				|| !isOpenBarrierEffect(owner)) {
			return false;
		}
		final Session containingSession = findContainingInteriorSession(owner);
		if (containingSession == null || !containingSession.projected || containingSession.releasing) {
			return false;
		}
		final Vec3 currentCenter = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(owner);
		// The centre is first normalised to exterior coordinates: a centre still inside the slot
		// is mapped out, and a missing centre falls back to the owner's position. It is then
		// mapped back in, so an exterior-space centre also ends up inside this interior.
		final Vec3 exteriorCenter = currentCenter == null
				? mapRelativePosition(owner.m_20182_(), containingSession.interiorCenter, containingSession.exteriorCenter)
				: mapInteriorPositionToExteriorIfNeeded(currentCenter, containingSession);
		final Vec3 interiorCenter = mapRelativePosition(exteriorCenter, containingSession.exteriorCenter, containingSession.interiorCenter);
		final Vec3 currentPatternAnchor = resolveDomainPatternAnchor(owner, currentCenter == null ? owner.m_20182_() : currentCenter);
		final Vec3 exteriorPatternAnchor = mapInteriorPositionToExteriorIfNeeded(currentPatternAnchor, containingSession);
		final Vec3 interiorPatternAnchor = mapRelativePosition(exteriorPatternAnchor, containingSession.exteriorCenter,
				containingSession.interiorCenter);
		// Set for the duration of the invoker, so a nested call reaching this method returns false
		// instead of redirecting again; finally resets it even if the invoker throws.
		OPEN_BARRIER_INTERIOR_TICK_REDIRECT.set(true);
		try {
			runWithTemporaryDomainExecutionState(owner, interiorCenter, interiorPatternAnchor,
					resolveDomainBaseRadius(owner), resolveDomainRadius(owner),
					() -> invoker.run(world, interiorCenter.f_82479_, interiorCenter.f_82480_, interiorCenter.f_82481_, owner));
		} finally {
			OPEN_BARRIER_INTERIOR_TICK_REDIRECT.set(false);
		}
		return true;
	}

	/**
	 * Iterates a copy because discardSession removes entries from SESSIONS. Runtimes left behind
	 * are released afterwards; releaseInteriorRuntime does nothing for loaders already removed.
	 */
	public static void onServerStopping(final MinecraftServer server) {
		for (final Session session : new ArrayList<>(SESSIONS.values())) {
			discardSession(server, session, true, true);
		}
		SESSIONS.clear();
		for (final InteriorRuntime runtime : new ArrayList<>(INTERIOR_RUNTIMES.values())) {
			releaseInteriorRuntime(runtime);
		}
		INTERIOR_RUNTIMES.clear();
	}

	/**
	 * Quietly does nothing for a null entity, an entity with no server or an owner without a
	 * session.
	 */
	public static void releaseProjectedDomainImmediately(@Nullable final Entity entity) {
		if (entity == null) {
			return;
		}
		final MinecraftServer server = entity.m_20194_();
		if (server == null) {
			return;
		}
		final Session session = SESSIONS.get(entity.m_20148_());
		if (session == null) {
			return;
		}
		releaseManagedDomainSession(server, session);
	}

	/**
	 * Order matters. Queued linked barrier edits are flushed first, stray interior entities are
	 * returned, then each session advances by state from a snapshot list (ticks may remove
	 * sessions), and portal syncs marked pending during the pass run last.
	 */
	public static void tick(@Nullable final MinecraftServer server) {
		if (server == null || !JjaImmersivePortalsCompat.isAvailable()) {
			return;
		}
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return;
		}
		DomainExpansionDimensionLinkService.flushQueuedLinkedBarrierMutations(server);
		if (hasProjectedSessions()) {
			restoreEntitiesOutsideKnownInteriors(server);
		}
		final List<Session> sessions = new ArrayList<>(SESSIONS.values());
		for (final Session session : sessions) {
			if (session.releasing) {
				tickReleasingSession(server, session);
				continue;
			}
			if (session.projected) {
				tickProjectedSession(server, session);
				continue;
			}
			tickPreparingSession(server, session);
		}
		flushPendingBoundaryPortalSyncs(server);
	}

	public static boolean areBoundaryPortalsEnabled() {
		return JjaCommonConfig.DOMAIN_BOUNDARY_PORTALS.get();
	}

	/**
	 * Moves a player out of a projected interior before logging off, placing them just outside the
	 * exterior boundary. When that player is the session owner, the restored copy also gets the
	 * exterior centre, anchor and radii.
	 */
	public static void onPlayerLoggedOut(final Entity player) {
		if (!(player instanceof LivingEntity livingEntity) || !JjaImmersivePortalsCompat.isAvailable()) {
			return;
		}
		final Session session = findContainingInteriorSession(livingEntity);
		if (session == null) {
			return;
		}
		final ServerLevel exteriorLevel = livingEntity.m_20194_() == null ? null : livingEntity.m_20194_().m_129880_(session.exteriorDimension);
		if (exteriorLevel == null) {
			return;
		}
		final Entity restored = relocateRelativeToCenter(livingEntity, exteriorLevel, session.interiorCenter, resolveOuterPlacementRadius(session.interiorRadius),
				session.exteriorCenter, resolveOuterPlacementRadius(session.exteriorBoundaryRadius), session.usesMalevolentShrineEntityFloorAnchor());
		if (Objects.equals(livingEntity.m_20148_(), session.ownerId)) {
			final Entity exteriorOwner = findEntity(exteriorLevel, restored.m_20148_());
			if (exteriorOwner != null) {
				applyDomainState(exteriorOwner, session.exteriorCenter, session.exteriorPatternAnchor);
				DomainExpansionRadiusRuntime.setRuntimeRadii(exteriorOwner, session.baseExteriorBoundaryRadius, session.exteriorBoundaryRadius);
			}
		}
	}

	/**
	 * An active owner inside someone else's projected interior gets its own projected session on
	 * first call. After that, the owner's centre, anchor and radii are rewritten to interior
	 * values on every call while the session is projected and not releasing.
	 */
	public static void syncInteriorOverlayOwnerCenter(final Entity entity) {
		if (entity == null || entity.m_9236_().m_46472_() != DOMAIN_DIMENSION) {
			return;
		}
		Session session = SESSIONS.get(entity.m_20148_());
		if (session == null && entity instanceof final LivingEntity livingEntity
				&& DomainOverlapSureHitService.isActiveDomainOwner(livingEntity)
				&& entity.m_9236_() instanceof ServerLevel
				&& entity.m_20194_() != null) {
			final Session containingSession = findContainingInteriorSession(entity);
			if (containingSession != null) {
				session = ensureProjectedInteriorSessionForActiveOwner(entity.m_20194_(), (ServerLevel) entity.m_9236_(), livingEntity, containingSession);
			}
		}
		if (session != null && session.projected && !session.releasing) {
			applyDomainState(entity, session.interiorCenter, session.interiorPatternAnchor());
			DomainExpansionRadiusRuntime.setRuntimeRadii(entity, session.baseExteriorBoundaryRadius, session.interiorRadius);
		}
	}

	/**
	 * World and entity that one domain-expansion call should run against; after a projection this
	 * is the domain level and the projected owner.
	 */
	public record InteriorContinuation(LevelAccessor world, Entity entity) {
	}

	/**
	 * A null level or null position means the scene spawn must be dropped.
	 */
	public record SceneSpawnTarget(@Nullable ServerLevel level, @Nullable BlockPos pos) {
		/**
		 * Both fields null, so suppressed() is true.
		 */
		private static SceneSpawnTarget disabled() {
			return new SceneSpawnTarget(null, null);
		}

		public boolean suppressed() {
			return this.level == null || this.pos == null;
		}
	}

	/**
	 * Same shape as the spawn target, but keyed by LevelAccessor so a non-server world can pass
	 * through untouched.
	 */
	public record SceneBlockTarget(@Nullable LevelAccessor level, @Nullable BlockPos pos) {
		public boolean suppressed() {
			return this.level == null || this.pos == null;
		}
	}

	/**
	 * Particle counterpart: a null level or position suppresses the particle.
	 */
	public record SceneParticleTarget(@Nullable ServerLevel level, @Nullable Vec3 pos) {
		private static SceneParticleTarget disabled() {
			return new SceneParticleTarget(null, null);
		}

		public boolean suppressed() {
			return this.level == null || this.pos == null;
		}
	}

	/**
	 * PRIMARY_AND_EXTERIOR_VISUAL also mirrors the primary scene entity into the exterior;
	 * PRIMARY_ONLY leaves it alone.
	 */
	public enum ScenePlacementPolicy {
		PRIMARY_ONLY,
		PRIMARY_AND_EXTERIOR_VISUAL
	}

	@FunctionalInterface
	public interface DomainActiveInvoker {
		void run(LevelAccessor world, double x, double y, double z, Entity entity);
	}

	@FunctionalInterface
	public interface DomainTickInvoker {
		void run(LevelAccessor world, double x, double y, double z, Entity entity);
	}

	/**
	 * Stores only the owner id, so every lookup reads the session as it is at that moment and sees
	 * it released or removed.
	 */
	private record SceneContinuation(UUID ownerId) {
	}

	/**
	 * The target level holds the scene. The two centres give the offset between the exterior and
	 * the interior slot.
	 */
	private record SceneSpace(ServerLevel targetLevel, ResourceKey<Level> exteriorDimension, Vec3 exteriorCenter, Vec3 interiorCenter) {
	}

	/**
	 * A direct target only swaps the world, centre and owner. A temporary one also carries an
	 * anchor and radii that are applied around the call and then reverted.
	 */
	private record DomainActiveExecutionTarget(ServerLevel level, Vec3 center, LivingEntity owner, Vec3 patternAnchor,
			double baseRadius, double currentRadius, boolean temporaryDomainState) {
		/**
		 * Radii are zero and temporaryDomainState is false; the anchor is set to the centre but is
		 * not read on this path.
		 */
		private static DomainActiveExecutionTarget direct(final ServerLevel level, final Vec3 center, final LivingEntity owner) {
			return new DomainActiveExecutionTarget(level, center, owner, center, 0.0D, 0.0D, false);
		}

		private static DomainActiveExecutionTarget temporary(final ServerLevel level, final Vec3 center, final LivingEntity owner,
				final Vec3 patternAnchor, final double baseRadius, final double currentRadius) {
			return new DomainActiveExecutionTarget(level, center, owner, patternAnchor, baseRadius, currentRadius, true);
		}
	}

	/**
	 * Centre and anchor are nullable so restore can clear values that were absent before, instead
	 * of leaving the temporary ones behind.
	 */
	private record DomainExecutionStateSnapshot(@Nullable Vec3 center, @Nullable Vec3 patternAnchor,
			DomainExpansionRadiusRuntime.RuntimeRadiusSnapshot radiusSnapshot) {
		private static DomainExecutionStateSnapshot capture(final Entity entity) {
			return new DomainExecutionStateSnapshot(JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(entity),
					JjaJujutsucraftRuntimeApi.jjaGetDomainPatternOrigin(entity),
					DomainExpansionRadiusRuntime.captureRuntimeRadii(entity));
		}

		private void restore(final Entity entity) {
			if (this.center == null) {
				JjaJujutsucraftRuntimeApi.jjaClearDomainCenter(entity);
			} else {
				JjaJujutsucraftRuntimeApi.jjaSetDomainCenter(entity, this.center);
			}
			if (this.patternAnchor == null) {
				JjaJujutsucraftRuntimeApi.jjaClearDomainPatternOrigin(entity);
			} else {
				JjaJujutsucraftRuntimeApi.jjaSetDomainPatternOrigin(entity, this.patternAnchor);
			}
			DomainExpansionRadiusRuntime.restoreRuntimeRadii(entity, this.radiusSnapshot);
		}
	}

	/**
	 * Returns the unchanged pair whenever projection is not possible. On success it returns the
	 * domain level and projected owner, and sets the scene continuation, which stays on this
	 * thread until a null continuation is set or clearActiveDomainExpansionContinuation runs.
	 */
	public static InteriorContinuation continueClosedInteriorDomainExpansionAfterBarrierCreate(final LevelAccessor world, final Entity entity) {
		final InteriorContinuation original = new InteriorContinuation(world, entity);
		if (!(world instanceof ServerLevel exteriorLevel) || !(entity instanceof LivingEntity)) {
			return original;
		}
		final LivingEntity owner = (LivingEntity) entity;
		if (!isExteriorClosedInteriorContinuationCandidate(exteriorLevel, owner)) {
			return original;
		}
		final MinecraftServer server = exteriorLevel.m_7654_();
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return original;
		}
		final Session session = ensurePreparingSession(server, exteriorLevel, owner);
		if (session == null) {
			return original;
		}
		final LivingEntity projectedOwner = projectClosedInteriorSession(server, exteriorLevel, domainLevel, owner, session);
		if (projectedOwner == null) {
			// The exterior snapshot is refreshed even when projection is not ready yet, so the
			// session follows the still-building barrier.
			session.updateExteriorState(owner);
			return original;
		}
		ACTIVE_SCENE_CONTINUATION.set(new SceneContinuation(session.ownerId));
		return new InteriorContinuation(domainLevel, projectedOwner);
	}

	/**
	 * A non-null argument replaces only the interior continuation; the scene continuation set
	 * during projection stays until a null argument or the clear method removes both.
	 */
	public static void setActiveDomainExpansionContinuation(@Nullable final InteriorContinuation continuation) {
		if (continuation == null) {
			ACTIVE_CONTINUATION.remove();
			ACTIVE_SCENE_CONTINUATION.remove();
		} else {
			ACTIVE_CONTINUATION.set(continuation);
		}
	}

	public static void clearActiveDomainExpansionContinuation() {
		ACTIVE_CONTINUATION.remove();
		ACTIVE_SCENE_CONTINUATION.remove();
	}

	@Nullable
	public static InteriorContinuation activeDomainExpansionContinuation() {
		return ACTIVE_CONTINUATION.get();
	}

	public static SceneSpawnTarget resolveContinuationSceneSpawnTarget(final ServerLevel originalLevel,
			final BlockPos originalPos, @Nullable final InteriorContinuation continuation) {
		return resolveContinuationSceneSpawnTarget(originalLevel, originalPos, continuation, ScenePlacementPolicy.PRIMARY_ONLY);
	}

	/**
	 * With a projected session, a position already in the domain dimension is snapped into the
	 * slot, and a position in the session's exterior dimension is mapped into the interior. Any
	 * other dimension falls through unchanged unless a live session exists.
	 */
	public static SceneSpawnTarget resolveContinuationSceneSpawnTarget(final ServerLevel originalLevel,
			final BlockPos originalPos, @Nullable final InteriorContinuation continuation,
			final ScenePlacementPolicy placementPolicy) {
		if (originalLevel == null || originalPos == null) {
			return SceneSpawnTarget.disabled();
		}
		final SceneSpace sceneSpace = resolveContinuationSceneSpace(continuation);
		if (sceneSpace != null) {
			if (originalLevel.m_46472_() == DOMAIN_DIMENSION) {
				return new SceneSpawnTarget(sceneSpace.targetLevel(), resolveInteriorSceneSpawnBlock(originalPos, sceneSpace.exteriorCenter(), sceneSpace.interiorCenter()));
			}
			if (originalLevel.m_46472_() == sceneSpace.exteriorDimension()) {
				return new SceneSpawnTarget(sceneSpace.targetLevel(), mapRelativeBlock(originalPos, sceneSpace.exteriorCenter(), sceneSpace.interiorCenter()));
			}
		}
		// A session that is still preparing (not releasing) suppresses the scene entirely, so
		// nothing spawns in the exterior before the interior exists.
		if (resolveAnySceneContinuationSession(continuation) != null) {
			return SceneSpawnTarget.disabled();
		}
		return new SceneSpawnTarget(originalLevel, originalPos);
	}

	/**
	 * Rewrites only "cnt1" while a non-releasing scene session exists. Before projection and
	 * barrier completion, a value of exactly 1 reads as 2, so that step is held back. Afterwards
	 * it returns 1 once and sets the flag; later calls return the input unchanged.
	 */
	public static double resolveDelayedIdleDeathGambleSceneCounter(@Nullable final Entity entity, final String key,
			final double original) {
		if (entity == null || !KEY_CNT1.equals(key)) {
			return original;
		}
		final Session session = resolveAnySceneContinuationSession(activeDomainExpansionContinuation());
		if (session == null) {
			return original;
		}
		final CompoundTag data = entity.getPersistentData();
		if (data.m_128471_(KEY_IDLE_DEATH_GAMBLE_SCENE_SPAWNED)) {
			return original;
		}
		if (!session.projected || !session.barrierBuildComplete) {
			return Double.compare(original, 1.0D) == 0 ? 2.0D : original;
		}
		data.m_128379_(KEY_IDLE_DEATH_GAMBLE_SCENE_SPAWNED, true);
		return 1.0D;
	}

	public static SceneBlockTarget resolveContinuationSceneBlockTarget(final LevelAccessor originalWorld,
			final BlockPos originalPos, @Nullable final InteriorContinuation continuation) {
		// Non-server worlds and null positions are passed through as given, without any mapping.
		if (!(originalWorld instanceof final ServerLevel originalLevel) || originalPos == null) {
			return new SceneBlockTarget(originalWorld, originalPos);
		}
		final SceneSpawnTarget target = resolveContinuationSceneSpawnTarget(originalLevel, originalPos, continuation);
		if (target.suppressed()) {
			return new SceneBlockTarget(null, null);
		}
		return new SceneBlockTarget(target.level(), target.pos());
	}

	/**
	 * Same three cases as the spawn target, using exact positions: snapped inside the slot, mapped
	 * from the exterior, or suppressed while the session is preparing.
	 */
	public static SceneParticleTarget resolveContinuationSceneParticleTarget(final ServerLevel originalLevel,
			final Vec3 originalPos, @Nullable final InteriorContinuation continuation) {
		if (originalLevel == null || originalPos == null) {
			return new SceneParticleTarget(originalLevel, originalPos);
		}
		final SceneSpace sceneSpace = resolveContinuationSceneSpace(continuation);
		if (sceneSpace != null) {
			if (originalLevel.m_46472_() == DOMAIN_DIMENSION) {
				return new SceneParticleTarget(sceneSpace.targetLevel(), resolveInteriorSceneSpawnPosition(originalPos,
						sceneSpace.exteriorCenter(), sceneSpace.interiorCenter()));
			}
			if (originalLevel.m_46472_() == sceneSpace.exteriorDimension()) {
				return new SceneParticleTarget(sceneSpace.targetLevel(),
						mapRelativePosition(originalPos, sceneSpace.exteriorCenter(), sceneSpace.interiorCenter()));
			}
		}
		if (resolveAnySceneContinuationSession(continuation) != null) {
			return SceneParticleTarget.disabled();
		}
		return new SceneParticleTarget(originalLevel, originalPos);
	}

	/**
	 * Only domain visual entities already in the domain dimension are moved, and they keep their
	 * rotation. The teleport is skipped when the snapped position equals the current one.
	 */
	public static void alignContinuationDomainVisualSceneEntity(@Nullable final Entity sceneEntity,
			@Nullable final InteriorContinuation continuation) {
		if (sceneEntity == null || !isDomainVisualEntity(sceneEntity) || !(sceneEntity.m_9236_() instanceof ServerLevel sceneLevel)
				|| sceneLevel.m_46472_() != DOMAIN_DIMENSION) {
			return;
		}
		final SceneSpace sceneSpace = resolveContinuationSceneSpace(sceneLevel, continuation);
		if (sceneSpace == null) {
			return;
		}
		final Vec3 resolvedPosition = resolveInteriorSceneSpawnPosition(sceneEntity.m_20182_(), sceneSpace.exteriorCenter(), sceneSpace.interiorCenter());
		if (!resolvedPosition.equals(sceneEntity.m_20182_())) {
			sceneEntity.m_7678_(resolvedPosition.f_82479_, resolvedPosition.f_82480_, resolvedPosition.f_82481_,
					sceneEntity.m_146908_(), sceneEntity.m_146909_());
		}
	}

	/**
	 * Returns null to drop the entity while a preparing session exists. With a projected session,
	 * entities already in the domain dimension keep their level and all others go to the domain
	 * level; with no session or no entity, the given level is used.
	 */
	@Nullable
	public static ServerLevel resolveContinuationSceneAddLevel(final ServerLevel originalLevel,
			@Nullable final Entity sceneEntity, @Nullable final InteriorContinuation continuation) {
		final Session session = resolveSceneContinuationSession(continuation);
		if (session == null) {
			return resolveAnySceneContinuationSession(continuation) == null ? originalLevel : null;
		}
		if (sceneEntity != null && sceneEntity.m_9236_() instanceof final ServerLevel entityLevel) {
			return entityLevel.m_46472_() == DOMAIN_DIMENSION ? entityLevel : sessionInteriorLevel(entityLevel, session);
		}
		return originalLevel;
	}

	/**
	 * Mirrors the primary only under PRIMARY_AND_EXTERIOR_VISUAL and only for a projected session.
	 */
	public static void syncContinuationExteriorSceneVisual(@Nullable final Entity primarySceneEntity,
			@Nullable final InteriorContinuation continuation, final ScenePlacementPolicy placementPolicy) {
		if (placementPolicy != ScenePlacementPolicy.PRIMARY_AND_EXTERIOR_VISUAL) {
			return;
		}
		final Session session = resolveSceneContinuationSession(continuation);
		if (session == null) {
			return;
		}
		syncExteriorSceneVisual(primarySceneEntity, session);
	}

	/**
	 * Runs only for sessions whose domain id qualifies. Every qualifying interior entity gets its
	 * mirror updated, and mirrors whose primary UUID was not seen this pass are discarded.
	 */
	private static void syncExteriorSceneVisuals(final ServerLevel exteriorLevel, final ServerLevel domainLevel,
			final Session session) {
		if (!session.usesExteriorSceneVisuals()) {
			return;
		}
		final Set<String> activePrimaryIds = new HashSet<>();
		for (final Entity entity : domainLevel.m_8583_()) {
			if (!shouldMirrorExteriorSceneVisual(entity, session)) {
				continue;
			}
			activePrimaryIds.add(entity.m_20149_());
			syncExteriorSceneVisual(entity, session);
		}
		discardStaleExteriorSceneVisuals(exteriorLevel, session, activePrimaryIds);
	}

	/**
	 * A missing mirror is created from the primary's entity type and added to the exterior level
	 * only after its state is synced, so it enters at the mapped position with the mirror tags
	 * already set.
	 */
	private static void syncExteriorSceneVisual(@Nullable final Entity primarySceneEntity, final Session session) {
		if (!shouldMirrorExteriorSceneVisual(primarySceneEntity, session)
				|| !(primarySceneEntity.m_9236_() instanceof final ServerLevel domainLevel)
				|| domainLevel.m_46472_() != DOMAIN_DIMENSION) {
			return;
		}
		final ServerLevel exteriorLevel = domainLevel.m_7654_().m_129880_(session.exteriorDimension);
		if (exteriorLevel == null) {
			return;
		}
		Entity mirror = findExteriorSceneVisualMirror(exteriorLevel, primarySceneEntity);
		boolean newMirror = false;
		if (mirror == null) {
			mirror = primarySceneEntity.m_6095_().m_20615_(exteriorLevel);
			newMirror = true;
		}
		if (mirror == null) {
			return;
		}
		syncExteriorSceneVisualState(primarySceneEntity, mirror, session);
		if (newMirror) {
			exteriorLevel.m_7967_(mirror);
		}
	}

	/**
	 * Mirrors themselves are excluded so mirrors are never chained. The entity must sit in the
	 * session's slot, carry the session owner's UUID string, and be either a domain visual or
	 * tagged "domain_entity".
	 */
	private static boolean shouldMirrorExteriorSceneVisual(@Nullable final Entity entity, final Session session) {
		if (entity == null || entity.m_213877_() || entity.getPersistentData().m_128471_(KEY_DOMAIN_SCENE_VISUAL)
				|| !(entity.m_9236_() instanceof final ServerLevel level)
				|| level.m_46472_() != DOMAIN_DIMENSION
				|| !session.usesExteriorSceneVisuals()
				|| !isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
			return false;
		}
		final String ownerUuid = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity);
		if (!session.ownerId.toString().equals(ownerUuid)) {
			return false;
		}
		return isDomainVisualEntity(entity) || entity.getPersistentData().m_128471_("domain_entity");
	}

	/**
	 * Linear scan of the exterior level. A mirror matches by its stored primary UUID string and
	 * the same entity type, so one primary maps to at most the first such mirror.
	 */
	@Nullable
	private static Entity findExteriorSceneVisualMirror(final ServerLevel exteriorLevel, final Entity primarySceneEntity) {
		final String primaryId = primarySceneEntity.m_20149_();
		for (final Entity candidate : exteriorLevel.m_8583_()) {
			final CompoundTag data = candidate.getPersistentData();
			if (data.m_128471_(KEY_DOMAIN_SCENE_VISUAL)
					&& primaryId.equals(data.m_128461_(KEY_DOMAIN_SCENE_PRIMARY_UUID))
					&& candidate.m_6095_() == primarySceneEntity.m_6095_()) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * The position is mapped from interior to exterior. Mirrors are tagged with the primary and
	 * owner ids, copy a few scene values, are made invulnerable, and mobs get no AI so the mirror
	 * only shows the primary.
	 */
	private static void syncExteriorSceneVisualState(final Entity primarySceneEntity, final Entity mirror,
			final Session session) {
		final Vec3 mirrorPos = mapRelativePosition(primarySceneEntity.m_20182_(), session.interiorCenter, session.exteriorCenter);
		final CompoundTag sourceData = primarySceneEntity.getPersistentData();
		final CompoundTag mirrorData = mirror.getPersistentData();
		mirrorData.m_128379_(KEY_DOMAIN_SCENE_VISUAL, true);
		mirrorData.m_128359_(KEY_DOMAIN_SCENE_PRIMARY_UUID, primarySceneEntity.m_20149_());
		mirrorData.m_128359_(KEY_DOMAIN_SCENE_OWNER_UUID, session.ownerId.toString());
		mirrorData.m_128359_("OWNER_UUID", session.ownerId.toString());
		copySceneVisualDouble(sourceData, mirrorData, "NameRanged");
		copySceneVisualDouble(sourceData, mirrorData, "NameRanged_ranged");
		copySceneVisualBoolean(sourceData, mirrorData, "domain_entity");
		mirror.m_7678_(mirrorPos.f_82479_, mirrorPos.f_82480_, mirrorPos.f_82481_,
				primarySceneEntity.m_146908_(), primarySceneEntity.m_146909_());
		mirror.m_20256_(primarySceneEntity.m_20184_());
		mirror.m_5618_(primarySceneEntity.m_146908_());
		mirror.m_5616_(primarySceneEntity.m_146908_());
		mirror.m_20331_(true);
		if (mirror instanceof final Mob mirrorMob) {
			mirrorMob.m_21557_(true);
		}
	}

	/**
	 * Copies the value only when the key is present, so an absent key is not written as 0.
	 */
	private static void copySceneVisualDouble(final CompoundTag sourceData, final CompoundTag targetData, final String key) {
		if (sourceData.m_128441_(key)) {
			targetData.m_128347_(key, sourceData.m_128459_(key));
		}
	}

	/**
	 * Copies the value only when the key is present, so an absent key is not written as false.
	 */
	private static void copySceneVisualBoolean(final CompoundTag sourceData, final CompoundTag targetData, final String key) {
		if (sourceData.m_128441_(key)) {
			targetData.m_128379_(key, sourceData.m_128471_(key));
		}
	}

	/**
	 * Entities are collected first and discarded afterwards, so the level's entity iteration is
	 * not changed while it is running.
	 */
	private static void discardStaleExteriorSceneVisuals(final ServerLevel exteriorLevel, final Session session,
			final Set<String> activePrimaryIds) {
		final List<Entity> entities = new ArrayList<>();
		final String ownerUuid = session.ownerId.toString();
		for (final Entity entity : exteriorLevel.m_8583_()) {
			final CompoundTag data = entity.getPersistentData();
			if (!data.m_128471_(KEY_DOMAIN_SCENE_VISUAL)
					|| !ownerUuid.equals(data.m_128461_(KEY_DOMAIN_SCENE_OWNER_UUID))
					|| activePrimaryIds.contains(data.m_128461_(KEY_DOMAIN_SCENE_PRIMARY_UUID))) {
				continue;
			}
			entities.add(entity);
		}
		for (final Entity entity : entities) {
			entity.m_146870_();
		}
	}

	/**
	 * True only when resolveDomainVisualOwner finds a living owner for the entity's own owner
	 * UUID.
	 */
	public static boolean hasDomainVisualOwner(final LevelAccessor world, @Nullable final Entity sceneEntity) {
		return resolveDomainVisualOwner(world, sceneEntity, JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(sceneEntity)) instanceof LivingEntity;
	}

	/**
	 * Both the scene entity and the queried world must be the domain dimension. The slot's session
	 * must belong to the parsed owner; the owner is searched in the domain level first, then in
	 * the session's exterior.
	 */
	@Nullable
	public static Entity resolveDomainVisualOwner(final LevelAccessor world, @Nullable final Entity sceneEntity,
			@Nullable final String ownerUuid) {
		if (sceneEntity == null
				|| !(sceneEntity.m_9236_() instanceof final ServerLevel domainLevel)
				|| domainLevel.m_46472_() != DOMAIN_DIMENSION
				|| !(world instanceof final ServerLevel worldLevel)
				|| worldLevel.m_46472_() != DOMAIN_DIMENSION
				|| !isDomainVisualEntity(sceneEntity)) {
			return null;
		}
		final UUID ownerId = parseUuid(ownerUuid);
		if (ownerId == null) {
			return null;
		}
		final Session session = findContainingDomainVisualInteriorSession(sceneEntity);
		if (session == null || !Objects.equals(session.ownerId, ownerId)) {
			return null;
		}
		final LivingEntity domainOwner = findLivingEntity(domainLevel, ownerId);
		if (domainOwner != null) {
			return domainOwner;
		}
		final ServerLevel exteriorLevel = domainLevel.m_7654_().m_129880_(session.exteriorDimension);
		return exteriorLevel == null ? null : findLivingEntity(exteriorLevel, ownerId);
	}

	/**
	 * The continuation's world only supplies the server used to reach the domain level; the
	 * session itself may come from the thread-local scene continuation.
	 */
	@Nullable
	private static SceneSpace resolveContinuationSceneSpace(@Nullable final InteriorContinuation continuation) {
		final Session session = resolveSceneContinuationSession(continuation);
		if (session == null || continuation == null || !(continuation.world() instanceof final ServerLevel continuationLevel)) {
			return null;
		}
		final ServerLevel domainLevel = continuationLevel.m_7654_().m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return null;
		}
		return new SceneSpace(domainLevel, session.exteriorDimension, session.exteriorCenter, session.interiorCenter);
	}

	/**
	 * Uses the given level directly, so it needs no continuation world, only a projected session
	 * and a domain-dimension level.
	 */
	@Nullable
	private static SceneSpace resolveContinuationSceneSpace(final ServerLevel sceneLevel,
			@Nullable final InteriorContinuation continuation) {
		final Session session = resolveSceneContinuationSession(continuation);
		if (session == null || sceneLevel.m_46472_() != DOMAIN_DIMENSION) {
			return null;
		}
		return new SceneSpace(sceneLevel, session.exteriorDimension, session.exteriorCenter, session.interiorCenter);
	}

	/**
	 * Delegates the snap into the interior slot to the shared coordinate mapping rules.
	 */
	static BlockPos resolveInteriorSceneSpawnBlock(final BlockPos position, final Vec3 exteriorCenter,
			final Vec3 interiorCenter) {
		return DomainExpansionCoordinateMapping.resolveInteriorSceneSpawnBlock(position, exteriorCenter, interiorCenter);
	}

	/**
	 * Exact-position counterpart of the block snap, delegated to the same rules.
	 */
	static Vec3 resolveInteriorSceneSpawnPosition(final Vec3 position, final Vec3 exteriorCenter,
			final Vec3 interiorCenter) {
		return DomainExpansionCoordinateMapping.resolveInteriorSceneSpawnPosition(position, exteriorCenter, interiorCenter);
	}

	/**
	 * Resolves a session only when the continuation points at the domain dimension and its entity
	 * owns a projected, non-releasing session.
	 */
	@Nullable
	private static Session resolveOverlayContinuationSession(@Nullable final InteriorContinuation continuation) {
		if (continuation == null
				|| !(continuation.world() instanceof final ServerLevel targetLevel)
				|| targetLevel.m_46472_() != DOMAIN_DIMENSION
				|| continuation.entity() == null) {
			return null;
		}
		final Session session = SESSIONS.get(continuation.entity().m_20148_());
		if (session == null || !session.projected || session.releasing) {
			return null;
		}
		return session;
	}

	/**
	 * The thread-local scene continuation takes precedence over the argument; only a projected,
	 * non-releasing session is returned.
	 */
	@Nullable
	private static Session resolveSceneContinuationSession(@Nullable final InteriorContinuation continuation) {
		final SceneContinuation sceneContinuation = ACTIVE_SCENE_CONTINUATION.get();
		if (sceneContinuation != null) {
			return resolveProjectedSceneSession(SESSIONS.get(sceneContinuation.ownerId()));
		}
		if (continuation != null && continuation.entity() != null) {
			return resolveProjectedSceneSession(SESSIONS.get(continuation.entity().m_20148_()));
		}
		return null;
	}

	/**
	 * Same lookup order as resolveSceneContinuationSession but accepts preparing sessions, which
	 * callers use to decide suppression.
	 */
	@Nullable
	private static Session resolveAnySceneContinuationSession(@Nullable final InteriorContinuation continuation) {
		final SceneContinuation sceneContinuation = ACTIVE_SCENE_CONTINUATION.get();
		if (sceneContinuation != null) {
			return resolveNonReleasingSceneSession(SESSIONS.get(sceneContinuation.ownerId()));
		}
		if (continuation != null && continuation.entity() != null) {
			return resolveNonReleasingSceneSession(SESSIONS.get(continuation.entity().m_20148_()));
		}
		return null;
	}

	@Nullable
	private static Session resolveProjectedSceneSession(@Nullable final Session session) {
		if (session == null || !session.projected || session.releasing) {
			return null;
		}
		return session;
	}

	@Nullable
	private static Session resolveNonReleasingSceneSession(@Nullable final Session session) {
		if (session == null || session.releasing) {
			return null;
		}
		return session;
	}

	/**
	 * Returns the server's domain level; null when that dimension is not loaded.
	 */
	@Nullable
	private static ServerLevel sessionInteriorLevel(final ServerLevel fallbackLevel, final Session session) {
		final ServerLevel domainLevel = fallbackLevel.m_7654_().m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return null;
		}
		return domainLevel;
	}

	/**
	 * With no redirect target the invoker runs as given, unless a redirect was required, in which
	 * case the call is dropped. Temporary targets revert the owner's domain state after the
	 * invoker returns.
	 */
	public static void runDomainActiveInExecutionWorld(final LevelAccessor world, final double x, final double y,
			final double z, final Entity entity, final DomainActiveInvoker invoker) {
		final DomainActiveExecutionTarget target = resolveDomainActiveExecutionTarget(world, entity);
		if (target == null) {
			if (!requiresDomainActiveExecutionRedirect(world, entity)) {
				invoker.run(world, x, y, z, entity);
			}
			return;
		}
		if (target.temporaryDomainState()) {
			runWithTemporaryDomainExecutionState(target.owner(), target.center(), target.patternAnchor(),
					target.baseRadius(), target.currentRadius(),
					() -> invoker.run(target.level(), target.center().f_82479_, target.center().f_82480_,
							target.center().f_82481_, target.owner()));
		} else {
			invoker.run(target.level(), target.center().f_82479_, target.center().f_82480_, target.center().f_82481_, target.owner());
		}
	}

	/**
	 * Three cases: an exterior owner is projected and run at the interior centre; an open-barrier
	 * owner inside an interior runs in the exterior; any other owner in the domain dimension runs
	 * in place with interior state.
	 */
	@Nullable
	private static DomainActiveExecutionTarget resolveDomainActiveExecutionTarget(final LevelAccessor world, final Entity entity) {
		if (!(world instanceof ServerLevel sourceLevel) || !(entity instanceof LivingEntity owner)) {
			return null;
		}
		final MinecraftServer server = sourceLevel.m_7654_();
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null || !JjaImmersivePortalsCompat.isAvailable()) {
			return null;
		}
		Session session = SESSIONS.get(owner.m_20148_());
		// The exterior path may create and project a session here, which teleports nearby entities
		// as a side effect.
		if (sourceLevel.m_46472_() != DOMAIN_DIMENSION) {
			session = session == null ? ensurePreparingSession(server, sourceLevel, owner) : session;
			if (session == null || session.releasing) {
				return null;
			}
			final LivingEntity projectedOwner = projectClosedInteriorSession(server, sourceLevel, domainLevel, owner, session);
			if (projectedOwner == null) {
				return null;
			}
			return DomainActiveExecutionTarget.direct(domainLevel, session.interiorCenter, projectedOwner);
		}
		// Open barriers inside an interior are evaluated in the exterior world, so their effects
		// land where the barrier is drawn.
		if (isOpenBarrierEffect(owner)) {
			return resolveOpenBarrierExteriorExecutionTarget(server, owner);
		}
		// An active owner standing in someone else's projected interior gets its own projected
		// session sharing that slot.
		if (session == null) {
			final Session containingSession = findContainingInteriorSession(owner);
			if (containingSession != null) {
				session = ensureProjectedInteriorSessionForActiveOwner(server, sourceLevel, owner, containingSession);
			}
		}
		if (session == null || !session.projected || session.releasing) {
			return null;
		}
		// Unlike the temporary path, these writes stay on the owner after the call returns.
		applyDomainState(owner, session.interiorCenter, session.interiorPatternAnchor());
		DomainExpansionRadiusRuntime.setRuntimeRadii(owner, session.baseExteriorBoundaryRadius, session.interiorRadius);
		return DomainActiveExecutionTarget.direct(sourceLevel, session.interiorCenter, owner);
	}

	/**
	 * Returns null for releasing or missing sessions and unloaded exteriors; otherwise the centre
	 * and anchor are mapped out of the slot and the live radii are carried along.
	 */
	@Nullable
	private static DomainActiveExecutionTarget resolveOpenBarrierExteriorExecutionTarget(final MinecraftServer server,
			final LivingEntity owner) {
		final Session containingSession = findContainingInteriorSession(owner);
		if (containingSession == null || containingSession.releasing) {
			return null;
		}
		final ServerLevel exteriorLevel = server.m_129880_(containingSession.exteriorDimension);
		if (exteriorLevel == null) {
			return null;
		}
		final Vec3 currentCenter = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(owner);
		final Vec3 exteriorCenter = currentCenter == null
				? mapRelativePosition(owner.m_20182_(), containingSession.interiorCenter, containingSession.exteriorCenter)
				: mapInteriorPositionToExteriorIfNeeded(currentCenter, containingSession);
		final Vec3 currentPatternAnchor = resolveDomainPatternAnchor(owner, currentCenter == null ? owner.m_20182_() : currentCenter);
		final Vec3 exteriorPatternAnchor = mapInteriorPositionToExteriorIfNeeded(currentPatternAnchor, containingSession);
		final double baseRadius = resolveDomainBaseRadius(owner);
		final double currentRadius = resolveDomainRadius(owner);
		return DomainActiveExecutionTarget.temporary(exteriorLevel, exteriorCenter, owner, exteriorPatternAnchor, baseRadius, currentRadius);
	}

	/**
	 * Positions outside the slot are treated as already exterior and returned unchanged.
	 */
	private static Vec3 mapInteriorPositionToExteriorIfNeeded(final Vec3 position, final Session containingSession) {
		return isInInteriorSlot(position, containingSession.interiorCenter)
				? mapRelativePosition(position, containingSession.interiorCenter, containingSession.exteriorCenter)
				: position;
	}

	/**
	 * True when the call comes from inside the domain dimension, or when the owner's state says it
	 * should run in an interior.
	 */
	private static boolean requiresDomainActiveExecutionRedirect(final LevelAccessor world, final Entity entity) {
		if (!(world instanceof ServerLevel sourceLevel) || !(entity instanceof LivingEntity owner)) {
			return false;
		}
		return sourceLevel.m_46472_() == DOMAIN_DIMENSION || DomainExecutionWorldResolver.shouldUseInterior(DomainStateView.of(owner));
	}

	/**
	 * Returns only the centre part of the battle build state.
	 */
	public static Vec3 resolveInteriorOverlayBuildCenter(final Entity entity, final double x, final double y, final double z) {
		final Vec3 originalCenter = new Vec3(x, y, z);
		return resolveInteriorOverlayBattleBuildState(entity, x, y, z).center();
	}

	/**
	 * Outside the domain dimension the given coordinates serve as both centre and anchor. Inside
	 * it, a projected session supplies the interior centre and anchor and marks the state as
	 * managed.
	 */
	public static BattleBuildState resolveInteriorOverlayBattleBuildState(final Entity entity, final double x, final double y,
			final double z) {
		final Vec3 originalCenter = new Vec3(x, y, z);
		if (entity == null || entity.m_9236_().m_46472_() != DOMAIN_DIMENSION) {
			return new BattleBuildState(originalCenter, originalCenter, false);
		}
		final Session session = SESSIONS.get(entity.m_20148_());
		final boolean managedInteriorOverlay = session != null && session.projected;
		final Vec3 center = resolveInteriorOverlayBuildCenter(managedInteriorOverlay, originalCenter,
				session == null ? null : session.interiorCenter);
		final Vec3 patternAnchor = managedInteriorOverlay && session != null
				? session.interiorPatternAnchor()
				: originalCenter;
		return new BattleBuildState(center, patternAnchor, managedInteriorOverlay);
	}

	public record BattleBuildState(Vec3 center, Vec3 patternAnchor, boolean managedInteriorOverlay) {
	}

	/**
	 * Only managed states are applied, so unmanaged builds never have their centre written.
	 */
	public static void applyInteriorOverlayBattleBuildState(final Entity entity, final BattleBuildState state) {
		if (entity == null || !state.managedInteriorOverlay()) {
			return;
		}
		applyDomainState(entity, state.center(), state.patternAnchor());
	}

	public static void ensureSynchronizedBarrierSession(final LevelAccessor world, final Entity entity) {
		ensureSessionForBuild(world, entity);
	}

	/**
	 * A build from inside the domain dimension builds the exterior shell, and a build from the
	 * exterior builds the interior. Completion is checked before and after; once complete, both
	 * shells are synchronised, which happens only once per session.
	 */
	public static void runSynchronizedSecondaryBarrierBuild(final LevelAccessor world, final Entity entity) {
		if (!(world instanceof ServerLevel sourceLevel) || !(entity instanceof LivingEntity source)) {
			return;
		}
		final Session session = ensureSessionForBuild(world, source);
		if (session == null) {
			return;
		}
		final MinecraftServer server = sourceLevel.m_7654_();
		updateSessionBarrierBuildComplete(session, source);
		if (session.barrierBuildComplete) {
			synchronizeCompletedBarrierShells(server, session, source);
			return;
		}
		if (sourceLevel.m_46472_() == DOMAIN_DIMENSION) {
			runExteriorBarrierBuild(server, session, source);
		} else if (sourceLevel.m_46472_() == session.exteriorDimension) {
			runInteriorBarrierBuild(server, session, source);
		}
		updateSessionBarrierBuildComplete(session, source);
		synchronizeCompletedBarrierShells(server, session, source);
	}

	/**
	 * Returns false when no session applies. Otherwise the radius is clamped to at least 1 (0.5
	 * becomes 1.0), holes and portals are reset because the shell changed, entities are pushed
	 * outside the new wall, the changed band is rebuilt, and portals are re-synced.
	 */
	public static boolean onRadiusChanged(final Entity owner, final double oldRadius, final double newRadius) {
		if (owner == null || !JjaImmersivePortalsCompat.isAvailable()) {
			return false;
		}
		final MinecraftServer server = owner.m_20194_();
		final Session session = SESSIONS.get(owner.m_20148_());
		if (server == null || session == null) {
			return false;
		}
		final ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
		if (exteriorLevel == null) {
			return false;
		}
		session.exteriorBoundaryRadius = Math.max(newRadius, 1.0D);
		session.updateBarrierBuildComplete(owner, session.exteriorBoundaryRadius);
		resetShellDamage(session);
		DomainExpansionRadiusEntityDisplacementService.pushCapturableEntitiesOutsideExpandedWall(
				exteriorLevel,
				session.exteriorCenter,
				oldRadius,
				session.exteriorBoundaryRadius,
				session.ownerId);
		// An owner in the interior holds interior-space state, so exterior coordinates are lent to
		// it while the band rebuild runs.
		if (owner.m_9236_().m_46472_() == DOMAIN_DIMENSION && owner instanceof final LivingEntity livingOwner) {
			session.updateExteriorStateFromInterior(livingOwner);
			withMappedBarrierState(livingOwner, session.exteriorCenter, session.exteriorPatternAnchor,
					session.baseExteriorBoundaryRadius, session.exteriorBoundaryRadius,
					() -> DomainBarrierCleanup.rebuildChangedBand(exteriorLevel, livingOwner, session.exteriorCenter, oldRadius, newRadius));
		} else {
			DomainBarrierCleanup.rebuildChangedBand(exteriorLevel, owner, session.exteriorCenter, oldRadius, newRadius);
		}
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (domainLevel != null) {
			syncBoundaryPortals(exteriorLevel, domainLevel, session);
		}
		return true;
	}

	/**
	 * Returns the session value only for a projected owner standing in the domain dimension;
	 * otherwise the fallback is returned.
	 */
	public static double resolveExteriorBoundaryRadius(final Entity owner, final double fallbackRadius) {
		final Session session = owner == null ? null : SESSIONS.get(owner.m_20148_());
		if (session == null || !session.projected || owner.m_9236_().m_46472_() != DOMAIN_DIMENSION) {
			return fallbackRadius;
		}
		return session.exteriorBoundaryRadius;
	}

	/**
	 * Same rule as resolveExteriorBoundaryRadius, for the base radius.
	 */
	public static double resolveBaseExteriorBoundaryRadius(final Entity owner, final double fallbackRadius) {
		final Session session = owner == null ? null : SESSIONS.get(owner.m_20148_());
		if (session == null || !session.projected || owner.m_9236_().m_46472_() != DOMAIN_DIMENSION) {
			return fallbackRadius;
		}
		return session.baseExteriorBoundaryRadius;
	}

	/**
	 * A missing tag reads as 0, so any non-positive stored radius falls back to the caller's
	 * value.
	 */
	public static double resolveBarrierCollapseExteriorBoundaryRadius(@Nullable final Entity barrierEntity, final double fallbackRadius) {
		if (barrierEntity == null) {
			return fallbackRadius;
		}
		final double radius = barrierEntity.getPersistentData().m_128459_(KEY_COLLAPSE_EXTERIOR_BOUNDARY_RADIUS);
		return radius > 0.0D ? radius : fallbackRadius;
	}

	/**
	 * Takes the largest multiplier among sessions whose linked range holds the position, and NaN
	 * when none does. A base radius of 20 with current 10 gives 2.0.
	 */
	public static double resolveLinkedBarrierHardnessMultiplier(final LevelAccessor world, final BlockPos pos) {
		if (!(world instanceof ServerLevel level) || pos == null) {
			return Double.NaN;
		}
		double multiplier = Double.NaN;
		for (final Session session : SESSIONS.values()) {
			final double sessionMultiplier = resolveSessionBarrierHardnessMultiplier(level, pos, session);
			if (Double.isFinite(sessionMultiplier)) {
				multiplier = Double.isFinite(multiplier) ? Math.max(multiplier, sessionMultiplier) : sessionMultiplier;
			}
		}
		return multiplier;
	}

	/**
	 * Applies only when both entities are in the domain dimension. Cancels when another active
	 * exterior domain overlaps the session's exterior sphere, or when an open barrier inside the
	 * same interior covers the target.
	 */
	public static boolean shouldCancelInteriorSureHitForExteriorOverlap(final Entity interiorOwner, final Entity interiorTarget) {
		if (!(interiorOwner instanceof LivingEntity interiorLiving) || interiorTarget == null
				|| !(interiorOwner.m_9236_() instanceof ServerLevel domainLevel)
				|| interiorOwner.m_9236_().m_46472_() != DOMAIN_DIMENSION
				|| interiorTarget.m_9236_().m_46472_() != DOMAIN_DIMENSION) {
			return false;
		}
		final Session session = SESSIONS.get(interiorOwner.m_20148_());
		if (session == null || !session.projected || interiorOwner.m_20194_() == null) {
			return false;
		}
		final ServerLevel exteriorLevel = interiorOwner.m_20194_().m_129880_(session.exteriorDimension);
		if (exteriorLevel == null) {
			return false;
		}
		final double ownerRadius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(
				isOpenBarrierEffect(interiorLiving), session.exteriorBoundaryRadius);
		for (final Entity exteriorEntity : exteriorLevel.m_8583_()) {
			if (!(exteriorEntity instanceof LivingEntity exteriorOwner)
					|| exteriorOwner.m_20148_().equals(session.ownerId)
					|| !DomainOverlapSureHitService.isActiveDomainOwner(exteriorOwner)) {
				continue;
			}
			final Vec3 exteriorCenter = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(exteriorOwner);
			if (exteriorCenter == null) {
				continue;
			}
			final double radius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(isOpenBarrierEffect(exteriorOwner),
					DomainExpansionRadiusRuntime.resolveCurrentRadius(exteriorOwner, DomainExpansionConfiguredRadiusSync.getConfiguredRadius()));
			if (DomainOverlapSureHitService.domainsOverlap(session.exteriorCenter, ownerRadius, exteriorCenter, radius)) {
				return true;
			}
		}
		return shouldCancelInteriorSureHitForInteriorOpenOverlap(domainLevel, session, interiorTarget);
	}

	/**
	 * The owner must be an open-barrier caster in the domain dimension and the target in a server
	 * level of the containing session's exterior dimension. Cancels when the target is within that
	 * session's exterior boundary.
	 */
	public static boolean shouldCancelExteriorSureHitForInteriorOverlap(final Entity exteriorOwner, final Entity exteriorTarget) {
		if (!(exteriorOwner instanceof LivingEntity openOwner) || exteriorTarget == null
				|| exteriorOwner.m_9236_().m_46472_() != DOMAIN_DIMENSION
				|| !(exteriorTarget.m_9236_() instanceof final ServerLevel exteriorLevel)
				|| !isOpenBarrierEffect(openOwner)) {
			return false;
		}
		final Session containingSession = findContainingInteriorSession(openOwner);
		if (containingSession == null || !containingSession.projected || containingSession.releasing
				|| containingSession.exteriorDimension != exteriorLevel.m_46472_()) {
			return false;
		}
		return DomainExpansionContainmentHelper.isWithinSourceRadius(containingSession.exteriorCenter, exteriorTarget,
				containingSession.exteriorBoundaryRadius);
	}

	/**
	 * Open owners are searched in a box around the target grown by the inner placement radius, and
	 * each must belong to the same interior. The target's feet are mapped out and compared against
	 * each open owner's exterior sphere.
	 */
	private static boolean shouldCancelInteriorSureHitForInteriorOpenOverlap(final ServerLevel domainLevel,
			final Session session, final Entity interiorTarget) {
		final Vec3 targetFeet = DomainExpansionContainmentHelper.resolveFeetAnchor(interiorTarget);
		if (targetFeet == null) {
			return false;
		}
		final Vec3 exteriorTargetFeet = mapRelativePosition(targetFeet, session.interiorCenter, session.exteriorCenter);
		for (final LivingEntity openOwner : domainLevel.m_6443_(LivingEntity.class,
				interiorTarget.m_20191_().m_82400_(resolveInnerPlacementRadius(session.interiorRadius)), LivingEntity::m_6084_)) {
			if (Objects.equals(openOwner.m_20148_(), session.ownerId) || !isOpenBarrierEffect(openOwner)
					|| findContainingInteriorSession(openOwner) != session) {
				continue;
			}
			final Vec3 exteriorCenter = resolveOpenBarrierExteriorCenter(openOwner, session);
			final double radius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(true,
					DomainExpansionRadiusRuntime.resolveCurrentRadius(openOwner, DomainExpansionConfiguredRadiusSync.getConfiguredRadius()));
			if (DomainExpansionContainmentHelper.isWithinRadius(exteriorCenter, exteriorTargetFeet, radius)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the owner has no domain centre.
	 */
	@Nullable
	private static Vec3 resolveOpenBarrierExteriorCenter(final LivingEntity openOwner, final Session containingSession) {
		final Vec3 center = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(openOwner);
		return center == null ? null : mapInteriorPositionToExteriorIfNeeded(center, containingSession);
	}

	/**
	 * Delegates the centre choice to the shared interior build rules.
	 */
	static Vec3 resolveInteriorOverlayBuildCenter(final boolean managedInteriorOverlay, final Vec3 originalCenter,
			@Nullable final Vec3 interiorCenter) {
		return DomainExpansionInteriorBuildCenterRules.resolveInteriorOverlayBuildCenter(managedInteriorOverlay,
				originalCenter, interiorCenter);
	}

	/**
	 * Requires the compat layer, a loaded domain dimension, a non-domain source level, and an
	 * owner whose state asks to run in an interior.
	 */
	private static boolean isExteriorClosedInteriorAuthorityCandidate(final ServerLevel exteriorLevel, final LivingEntity owner) {
		if (!JjaImmersivePortalsCompat.isAvailable()
				|| exteriorLevel.m_7654_().m_129880_(DOMAIN_DIMENSION) == null
				|| exteriorLevel.m_46472_() == DOMAIN_DIMENSION) {
			return false;
		}
		return DomainExecutionWorldResolver.shouldUseInterior(DomainStateView.of(owner));
	}

	/**
	 * Either the owner already runs in an interior, or it is in the middle of building a closed
	 * barrier.
	 */
	private static boolean isExteriorClosedInteriorContinuationCandidate(final ServerLevel exteriorLevel, final LivingEntity owner) {
		return isExteriorClosedInteriorAuthorityCandidate(exteriorLevel, owner)
				|| isExteriorClosedInteriorBarrierBuildCandidate(exteriorLevel, owner);
	}

	private static boolean isExteriorClosedInteriorBarrierBuildCandidate(final ServerLevel exteriorLevel, final LivingEntity owner) {
		return JjaImmersivePortalsCompat.isAvailable()
				&& exteriorLevel.m_7654_().m_129880_(DOMAIN_DIMENSION) != null
				&& exteriorLevel.m_46472_() != DOMAIN_DIMENSION
				&& isClosedBarrierBuildCandidate(owner);
	}

	/**
	 * Inside the domain dimension, an existing session is reused, or an active owner in a
	 * projected slot joins it. Outside, a preparing session is created.
	 */
	@Nullable
	private static Session ensureSessionForBuild(final LevelAccessor world, final Entity entity) {
		if (!(world instanceof ServerLevel sourceLevel) || !(entity instanceof LivingEntity livingEntity)) {
			return null;
		}
		if (!JjaImmersivePortalsCompat.isAvailable() || sourceLevel.m_7654_().m_129880_(DOMAIN_DIMENSION) == null) {
			return null;
		}
		if (sourceLevel.m_46472_() == DOMAIN_DIMENSION) {
			final Session session = SESSIONS.get(entity.m_20148_());
			if (session != null) {
				return session;
			}
			final Session containingSession = findContainingInteriorSession(entity);
			if (containingSession == null) {
				return null;
			}
			return ensureProjectedInteriorSessionForActiveOwner(sourceLevel.m_7654_(), sourceLevel, livingEntity, containingSession);
		}
		return ensurePreparingSession(sourceLevel.m_7654_(), sourceLevel, livingEntity);
	}

	/**
	 * Reuses an existing session. A new one needs a closed domain or an in-progress closed build;
	 * it shares the interior of an overlapping session or else allocates a slot. The chunk loader
	 * is registered only after the session is stored.
	 */
	@Nullable
	private static Session ensurePreparingSession(final MinecraftServer server, final ServerLevel exteriorLevel,
			final LivingEntity owner) {
		if (exteriorLevel.m_46472_() == DOMAIN_DIMENSION) {
			return null;
		}
		final Session existing = SESSIONS.get(owner.m_20148_());
		if (existing != null) {
			return existing;
		}
		final boolean closedDomainActive = DomainExpansionHookSupport.isClosedDomainActive(owner);
		if (!closedDomainActive && !isClosedBarrierBuildCandidate(owner)) {
			return null;
		}
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return null;
		}
		final Session overlappingSession = findOverlappingSession(exteriorLevel, owner);
		// A slot is allocated only when nothing overlaps, and a failed chunk loader creation
		// leaves no centre, so no session is created.
		final InteriorRuntime allocatedRuntime = overlappingSession == null ? allocateInteriorRuntime(domainLevel) : null;
		final Vec3 interiorCenter = overlappingSession == null
				? allocatedRuntime == null ? null : allocatedRuntime.center()
				: overlappingSession.interiorCenter;
		if (interiorCenter == null) {
			return null;
		}
		owner.getPersistentData().m_128473_(KEY_IDLE_DEATH_GAMBLE_SCENE_SPAWNED);
		final Session session = new Session(owner.m_20148_(), exteriorLevel.m_46472_(), resolveDomainCenter(owner, owner.m_20182_()),
				resolveDomainPatternAnchor(owner, owner.m_20182_()), resolveDomainBaseRadius(owner),
				interiorCenter, resolveDomainRadius(owner), resolveDomainId(owner), isMalevolentShrineDomain(owner),
				isOpenBarrierEffect(owner));
		session.updateBarrierBuildComplete(owner, session.exteriorBoundaryRadius);
		SESSIONS.put(owner.m_20148_(), session);
		if (allocatedRuntime != null) {
			INTERIOR_RUNTIMES.put(packInteriorCenter(interiorCenter), allocatedRuntime);
			registerInteriorRuntime(allocatedRuntime);
		}
		return session;
	}

	/**
	 * Open-barrier owners and owners without a centre get no session. The centre and anchor are
	 * mapped out of the slot to give exterior values, and the session starts projected in the
	 * shared interior without a runtime of its own.
	 */
	@Nullable
	private static Session ensureProjectedInteriorSessionForActiveOwner(final MinecraftServer server,
			final ServerLevel domainLevel, final LivingEntity owner, final Session containingSession) {
		final Session existing = SESSIONS.get(owner.m_20148_());
		if (existing != null) {
			return existing;
		}
		if (!DomainOverlapSureHitService.isActiveDomainOwner(owner)) {
			return null;
		}
		if (isOpenBarrierEffect(owner)) {
			return null;
		}
		final Vec3 currentCenter = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(owner);
		if (currentCenter == null) {
			return null;
		}
		final Vec3 currentPatternAnchor = resolveDomainPatternAnchor(owner, currentCenter);
		final Vec3 exteriorCenter = isInInteriorSlot(currentCenter, containingSession.interiorCenter)
				? mapRelativePosition(currentCenter, containingSession.interiorCenter, containingSession.exteriorCenter)
				: currentCenter;
		final Vec3 exteriorPatternAnchor = isInInteriorSlot(currentPatternAnchor, containingSession.interiorCenter)
				? mapRelativePosition(currentPatternAnchor, containingSession.interiorCenter, containingSession.exteriorCenter)
				: currentPatternAnchor;
		final Session session = new Session(owner.m_20148_(), containingSession.exteriorDimension, exteriorCenter, exteriorPatternAnchor,
				resolveDomainBaseRadius(owner), containingSession.interiorCenter, resolveDomainRadius(owner),
				resolveDomainId(owner), isMalevolentShrineDomain(owner), isOpenBarrierEffect(owner));
		session.projected = true;
		session.updateBarrierBuildComplete(owner, session.exteriorBoundaryRadius);
		SESSIONS.put(owner.m_20148_(), session);
		return session;
	}

	/**
	 * Uses effective influence radii on both sides and returns the first overlapping session in
	 * the same exterior dimension, in map iteration order.
	 */
	@Nullable
	private static Session findOverlappingSession(final ServerLevel exteriorLevel, final LivingEntity owner) {
		final Vec3 ownerCenter = resolveDomainCenter(owner, owner.m_20182_());
		final double ownerRadius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(isOpenBarrierEffect(owner),
				resolveDomainRadius(owner));
		for (final Session session : SESSIONS.values()) {
			if (session.exteriorDimension != exteriorLevel.m_46472_()) {
				continue;
			}
			final double sessionRadius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(session.openBarrierDomain,
					session.exteriorBoundaryRadius);
			if (DomainOverlapSureHitService.domainsOverlap(ownerCenter, ownerRadius, session.exteriorCenter, sessionRadius)) {
				return session;
			}
		}
		return null;
	}

	/**
	 * Runs only before projection: the interior shell is built from the exterior owner using
	 * interior coordinates and the base radius.
	 */
	private static void runInteriorBarrierBuild(final MinecraftServer server, final Session session,
			final LivingEntity owner) {
		if (session.projected || session.barrierBuildComplete) {
			return;
		}
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return;
		}
		session.updateExteriorState(owner);
		runMappedBarrierBuild(domainLevel, owner, session.interiorCenter, session.interiorPatternAnchor(),
				session.baseExteriorBoundaryRadius, session.interiorRadius);
	}

	/**
	 * Runs only after projection: the exterior shell is built from the interior owner with
	 * exterior coordinates.
	 */
	private static void runExteriorBarrierBuild(final MinecraftServer server, final Session session,
			final LivingEntity interiorOwner) {
		if (!session.projected || session.barrierBuildComplete) {
			return;
		}
		final ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
		if (exteriorLevel == null) {
			return;
		}
		session.updateExteriorStateFromInterior(interiorOwner);
		runMappedBarrierBuild(exteriorLevel, interiorOwner, session.exteriorCenter, session.exteriorPatternAnchor,
				session.baseExteriorBoundaryRadius, session.exteriorBoundaryRadius);
	}

	/**
	 * Inside the domain dimension the live radius is interior-sized, so the stored exterior radius
	 * is used instead.
	 */
	private static void updateSessionBarrierBuildComplete(final Session session, final LivingEntity owner) {
		final double currentRadius = owner.m_9236_().m_46472_() == DOMAIN_DIMENSION
				? session.exteriorBoundaryRadius
				: resolveDomainRadius(owner);
		session.updateBarrierBuildComplete(owner, currentRadius);
	}

	/**
	 * Runs once per session after the build completes, rebuilding the completed shell in the
	 * exterior and then the interior with each side's centre and radius.
	 */
	private static void synchronizeCompletedBarrierShells(final MinecraftServer server, final Session session,
			final LivingEntity owner) {
		if (!session.barrierBuildComplete || session.completedBarrierShellSynchronized) {
			return;
		}
		final ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (exteriorLevel == null || domainLevel == null) {
			return;
		}
		if (owner.m_9236_().m_46472_() == DOMAIN_DIMENSION) {
			session.updateExteriorStateFromInterior(owner);
		} else {
			session.updateExteriorState(owner);
		}
		runCompletedBarrierBuild(exteriorLevel, owner, session.exteriorCenter, session.exteriorPatternAnchor,
				session.baseExteriorBoundaryRadius, session.exteriorBoundaryRadius);
		runCompletedBarrierBuild(domainLevel, owner, session.interiorCenter, session.interiorPatternAnchor(),
				session.baseExteriorBoundaryRadius, session.interiorRadius);
		session.completedBarrierShellSynchronized = true;
	}

	/**
	 * A missing level, a missing owner, or an owner with neither a closed domain nor a closed
	 * build in progress discards the session with both barriers broken. A build still in progress
	 * simply waits.
	 */
	private static void tickPreparingSession(final MinecraftServer server, final Session session) {
		final ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (exteriorLevel == null || domainLevel == null) {
			discardSession(server, session, true, true);
			return;
		}
		final LivingEntity owner = findLivingEntity(exteriorLevel, session.ownerId);
		if (owner == null) {
			discardSession(server, session, true, true);
			return;
		}
		final boolean closedDomainActive = DomainExpansionHookSupport.isClosedDomainActive(owner);
		if (!closedDomainActive && !isClosedBarrierBuildCandidate(owner)) {
			discardSession(server, session, true, true);
			return;
		}
		if (!closedDomainActive) {
			return;
		}
		projectClosedInteriorSession(server, exteriorLevel, domainLevel, owner, session);
	}

	/**
	 * The order is required: refresh state, require a completed build, sync shells and portals,
	 * then move entities with the owner last. If the owner did not arrive in the domain level, the
	 * session is discarded.
	 */
	@Nullable
	private static LivingEntity projectClosedInteriorSession(final MinecraftServer server, final ServerLevel exteriorLevel,
			final ServerLevel domainLevel, final LivingEntity owner, final Session session) {
		if (session.projected) {
			return findLivingEntity(domainLevel, session.ownerId);
		}
		if (!DomainExecutionWorldResolver.shouldUseInterior(DomainStateView.of(owner))) {
			return null;
		}
		session.updateExteriorState(owner);
		if (!session.barrierBuildComplete) {
			return null;
		}
		synchronizeCompletedBarrierShells(server, session, owner);
		syncBoundaryPortals(exteriorLevel, domainLevel, session);
		placeEntitiesIntoInterior(exteriorLevel, domainLevel, session);
		final LivingEntity projectedOwner = findLivingEntity(domainLevel, session.ownerId);
		if (projectedOwner == null) {
			discardSession(server, session, true, true);
			return null;
		}
		applyDomainState(projectedOwner, session.interiorCenter, session.interiorPatternAnchor());
		DomainExpansionRadiusRuntime.setRuntimeRadii(projectedOwner, session.baseExteriorBoundaryRadius, session.interiorRadius);
		// Set last, so every earlier failure leaves the session preparing and the next tick
		// retries.
		session.projected = true;
		return projectedOwner;
	}

	/**
	 * Each tick: release if the owner left or lost its closed domain, return escaped entities,
	 * refresh state and keep both barriers alive, expire portals, pull newly arrived entities in,
	 * and update scene mirrors.
	 */
	private static void tickProjectedSession(final MinecraftServer server, final Session session) {
		final ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (exteriorLevel == null || domainLevel == null) {
			discardSession(server, session, true, true);
			return;
		}
		final LivingEntity interiorOwner = findLivingEntity(domainLevel, session.ownerId);
		if (interiorOwner == null || !DomainExpansionHookSupport.isClosedDomainActive(interiorOwner)) {
			releaseProjectedSession(server, session);
			return;
		}
		restoreEscapedInteriorEntities(exteriorLevel, domainLevel, session);
		session.updateExteriorStateFromInterior(interiorOwner);
		applyDomainState(interiorOwner, session.interiorCenter, session.interiorPatternAnchor());
		DomainExpansionRadiusRuntime.setRuntimeRadii(interiorOwner, session.baseExteriorBoundaryRadius, session.interiorRadius);
		refreshLinkedBarrierKeepalive(exteriorLevel, session.exteriorCenter);
		DomainBoundaryPortalSyncService.discardExpiredBoundaryPortals(session.boundaryPortals, session.expiredBoundaryPortalKeys, exteriorLevel.m_46467_());
		placeEntitiesIntoInterior(exteriorLevel, domainLevel, session);
		syncExteriorSceneVisuals(exteriorLevel, domainLevel, session);
	}

	/**
	 * The collection radius and the source reference radius are both the exterior boundary minus
	 * 1; the target reference is the interior radius minus 1.
	 */
	private static void placeEntitiesIntoInterior(final ServerLevel exteriorLevel, final ServerLevel domainLevel,
			final Session session) {
		placeNearbyEntities(exteriorLevel, domainLevel, session.exteriorCenter, session.interiorCenter,
				resolveInnerPlacementRadius(session.exteriorBoundaryRadius),
				resolveInnerPlacementRadius(session.exteriorBoundaryRadius),
				resolveInnerPlacementRadius(session.interiorRadius), session.ownerId,
				session.usesMalevolentShrineEntityFloorAnchor());
	}

	/**
	 * Portals exist only after the build completes. With portals disabled in config, existing ones
	 * are cleared along with their expiry keys.
	 */
	private static void syncBoundaryPortals(final ServerLevel exteriorLevel, final ServerLevel domainLevel,
			final Session session) {
		if (!session.barrierBuildComplete) {
			return;
		}
		if (!areBoundaryPortalsEnabled()) {
			DomainBoundaryPortalSyncService.clearBoundaryPortals(session.boundaryPortals);
			session.expiredBoundaryPortalKeys.clear();
			return;
		}
		DomainBoundaryPortalSyncService.syncBoundaryPortals(exteriorLevel, domainLevel, session.ownerId, session.exteriorCenter,
				session.interiorCenter, session.exteriorBoundaryRadius, session.interiorRadius,
				session.domainBoundaryHoles, session.expiredBoundaryPortalKeys,
				session.boundaryPortals);
	}

	/**
	 * Handles sessions flagged by hole changes. The flag is cleared before syncing, so a sync that
	 * marks it again is kept for the next tick.
	 */
	private static void flushPendingBoundaryPortalSyncs(final MinecraftServer server) {
		if (!areBoundaryPortalsEnabled()) {
			return;
		}
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return;
		}
		for (final Session session : SESSIONS.values()) {
			if (!session.boundaryPortalSyncPending || !session.barrierBuildComplete) {
				continue;
			}
			final ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
			if (exteriorLevel == null) {
				continue;
			}
			session.boundaryPortalSyncPending = false;
			syncBoundaryPortals(exteriorLevel, domainLevel, session);
		}
	}

	/**
	 * Target and hurt-by links are captured before any entity moves, and re-linked by UUID once
	 * everything is in the target level.
	 */
	private static void placeNearbyEntities(final ServerLevel sourceLevel, final ServerLevel targetLevel,
			final Vec3 sourceCenter, final Vec3 targetCenter, final double placementRadius,
			final double sourceReferenceRadius, final double targetReferenceRadius, final UUID ownerId,
			final boolean exteriorFloorAnchored) {
		final List<Entity> entities = collectOverlayPlaceableEntities(sourceLevel, sourceCenter, placementRadius);
		final List<TargetMemory> targetMemories = captureTargetMemories(entities);
		Entity owner = null;
		for (final Entity entity : entities) {
			if (Objects.equals(entity.m_20148_(), ownerId)) {
				owner = entity;
				continue;
			}
			relocateRelativeToCenter(entity, targetLevel, sourceCenter, sourceReferenceRadius, targetCenter,
					targetReferenceRadius, useExteriorFloorAnchorForEntity(exteriorFloorAnchored, entity));
		}
		// The owner moves last so the others are already in place around it.
		if (owner != null) {
			relocateRelativeToCenter(owner, targetLevel, sourceCenter, sourceReferenceRadius, targetCenter,
					targetReferenceRadius, useExteriorFloorAnchorForEntity(exteriorFloorAnchored, owner));
		}
		restoreTargetMemories(targetLevel, targetMemories);
	}

	/**
	 * Every placeable entity in the slot is moved out relative to this session's centres, placed
	 * just outside the boundary.
	 */
	private static void restoreInteriorSlotEntities(final ServerLevel exteriorLevel, final ServerLevel domainLevel,
			final Session session) {
		final List<Entity> entities = collectInteriorSlotEntities(domainLevel, session);
		final List<TargetMemory> targetMemories = captureTargetMemories(entities);
		for (final Entity entity : entities) {
			relocateRelativeToCenter(entity, exteriorLevel, session.interiorCenter,
					resolveOuterPlacementRadius(session.interiorRadius), session.exteriorCenter,
					resolveOuterPlacementRadius(session.exteriorBoundaryRadius),
					useExteriorFloorAnchorForEntity(session.usesMalevolentShrineEntityFloorAnchor(), entity));
		}
		restoreTargetMemories(exteriorLevel, targetMemories);
	}

	/**
	 * One block inside the boundary, never negative: 10 gives 9, and 0.5 gives 0.
	 */
	private static double resolveInnerPlacementRadius(final double boundaryRadius) {
		return Math.max(0.0D, boundaryRadius - 1.0D);
	}

	/**
	 * One block outside the boundary, at least 1: 10 gives 11, and -5 gives 1.
	 */
	private static double resolveOuterPlacementRadius(final double boundaryRadius) {
		return Math.max(1.0D, boundaryRadius + 1.0D);
	}

	/**
	 * A no-op for releasing sessions. Projected sessions release through the interior path;
	 * preparing ones are discarded with both barriers broken.
	 */
	private static void releaseManagedDomainSession(final MinecraftServer server, final Session session) {
		if (session.releasing) {
			return;
		}
		if (session.projected) {
			releaseProjectedSession(server, session);
		} else {
			discardSession(server, session, true, true);
		}
	}

	/**
	 * Missing levels discard at once. When another closed domain still holds the interior, only
	 * this session's exterior shell and its own interior visuals go, and the slot stays open.
	 */
	private static void releaseProjectedSession(final MinecraftServer server, final Session session) {
		final ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (exteriorLevel == null || domainLevel == null) {
			discardSession(server, session, true, true);
			return;
		}
		if (session.releasing) {
			return;
		}
		final LivingEntity interiorOwner = findLivingEntity(domainLevel, session.ownerId);
		if (interiorOwner != null) {
			session.updateExteriorStateFromInterior(interiorOwner);
		}
		// Another closed domain still holds this interior: only drop this session's exterior shell.
		if (hasOtherClosedProjectedSessionInInterior(domainLevel, session)) {
			releaseExteriorSessionShell(exteriorLevel, session);
			discardInteriorDomainVisualEntitiesForOwner(domainLevel, session);
			SESSIONS.remove(session.ownerId);
			return;
		}
		releaseInteriorSlot(server, domainLevel, session);
	}

	/**
	 * The newest session whose owner is still active (else the newest overall) decides where
	 * interior entities return. Every projected session in the slot then drops its exterior shell,
	 * gets exterior state back on its owner and is marked releasing; the interior barrier breaks
	 * once.
	 */
	private static void releaseInteriorSlot(final MinecraftServer server, final ServerLevel domainLevel,
			final Session session) {
		final List<Session> interiorSessions = collectProjectedSessionsInInterior(session);
		final Session restoreTargetSession = resolveInteriorReleaseTargetSession(domainLevel, interiorSessions, session);
		final ServerLevel restoreExteriorLevel = server.m_129880_(restoreTargetSession.exteriorDimension);
		if (restoreExteriorLevel != null) {
			final LivingEntity restoreTargetOwner = findLivingEntity(domainLevel, restoreTargetSession.ownerId);
			if (restoreTargetOwner != null) {
				restoreTargetSession.updateExteriorStateFromInterior(restoreTargetOwner);
			}
			restoreInteriorSlotEntities(restoreExteriorLevel, domainLevel, restoreTargetSession);
			discardInteriorDomainVisualEntities(domainLevel, restoreTargetSession);
		}
		for (final Session interiorSession : interiorSessions) {
			final ServerLevel sessionExteriorLevel = server.m_129880_(interiorSession.exteriorDimension);
			if (sessionExteriorLevel == null) {
				continue;
			}
			releaseExteriorSessionShell(sessionExteriorLevel, interiorSession);
			final Entity restoredOwner = findEntity(sessionExteriorLevel, interiorSession.ownerId);
			if (restoredOwner != null) {
				applyDomainState(restoredOwner, interiorSession.exteriorCenter, interiorSession.exteriorPatternAnchor);
				DomainExpansionRadiusRuntime.setRuntimeRadii(restoredOwner, interiorSession.baseExteriorBoundaryRadius,
						interiorSession.exteriorBoundaryRadius);
			}
			interiorSession.releasing = true;
		}
		markBarrierForBreak(domainLevel, restoreTargetSession.interiorCenter, restoreTargetSession.interiorRadius);
	}

	/**
	 * Removes the scene mirrors, clears the boundary portals, and marks the exterior barrier to
	 * collapse at the session radius.
	 */
	private static void releaseExteriorSessionShell(final ServerLevel exteriorLevel, final Session session) {
		discardExteriorSceneVisualMirrors(exteriorLevel, session);
		DomainBoundaryPortalSyncService.clearBoundaryPortals(session.boundaryPortals);
		markBarrierForBreak(exteriorLevel, session.exteriorCenter, session.exteriorBoundaryRadius);
	}

	/**
	 * Returns true only when a "Break" flag is being set to true in the domain dimension for a
	 * projected owner whose interior another active closed session still holds.
	 */
	public static boolean shouldSuppressSharedInteriorBarrierBreak(@Nullable final LevelAccessor world,
			@Nullable final Entity entity, @Nullable final String key, final boolean value) {
		if (!value || !"Break".equals(key) || !(world instanceof ServerLevel domainLevel)
				|| domainLevel.m_46472_() != DOMAIN_DIMENSION || entity == null) {
			return false;
		}
		final Session session = SESSIONS.get(entity.m_20148_());
		return session != null && session.projected && !session.releasing
				&& hasOtherClosedProjectedSessionInInterior(domainLevel, session);
	}

	/**
	 * Counts only projected sessions sharing the centre whose owner is present in the domain level
	 * and still holds a closed domain.
	 */
	private static boolean hasOtherClosedProjectedSessionInInterior(final ServerLevel domainLevel, final Session session) {
		for (final Session candidate : SESSIONS.values()) {
			if (candidate == session || !candidate.projected || !isSameInterior(candidate, session)) {
				continue;
			}
			final LivingEntity owner = findLivingEntity(domainLevel, candidate.ownerId);
			if (owner != null && DomainExpansionHookSupport.isClosedDomainActive(owner)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The given session is always included, even when it is not projected or has already left the
	 * map.
	 */
	private static List<Session> collectProjectedSessionsInInterior(final Session session) {
		final List<Session> result = new ArrayList<>();
		for (final Session candidate : SESSIONS.values()) {
			if (candidate.projected && isSameInterior(candidate, session)) {
				result.add(candidate);
			}
		}
		if (!result.contains(session)) {
			result.add(session);
		}
		return result;
	}

	/**
	 * Newest is decided by sequence id. When no owner is still active, the search starts from the
	 * fallback, so it wins any tie.
	 */
	private static Session resolveInteriorReleaseTargetSession(final ServerLevel domainLevel, final List<Session> interiorSessions,
			final Session fallback) {
		Session newestActiveSession = null;
		for (final Session candidate : interiorSessions) {
			final LivingEntity owner = findLivingEntity(domainLevel, candidate.ownerId);
			if (owner == null || !DomainOverlapSureHitService.isActiveDomainOwner(owner)) {
				continue;
			}
			if (newestActiveSession == null || candidate.sequenceId > newestActiveSession.sequenceId) {
				newestActiveSession = candidate;
			}
		}
		if (newestActiveSession != null) {
			return newestActiveSession;
		}
		Session newestSession = fallback;
		for (final Session candidate : interiorSessions) {
			if (candidate.sequenceId > newestSession.sequenceId) {
				newestSession = candidate;
			}
		}
		return newestSession;
	}

	/**
	 * Slot centres are grid points, so a squared distance under 1e-6 means the same slot.
	 */
	private static boolean isSameInterior(final Session left, final Session right) {
		return left.interiorCenter.m_82557_(right.interiorCenter) < 1.0E-6D;
	}

	/**
	 * Technique projectiles are left inside even past the radius. Target memories are restored
	 * only when at least one entity moved.
	 */
	private static void restoreEscapedInteriorEntities(final ServerLevel exteriorLevel, final ServerLevel domainLevel,
			final Session session) {
		final List<Entity> entities = collectInteriorSlotEntities(domainLevel, session);
		final List<TargetMemory> targetMemories = captureTargetMemories(entities);
		boolean restoredAny = false;
		for (final Entity entity : entities) {
			if (isActiveInteriorTechniqueEntity(entity)
					|| !isOutsideInteriorRadius(entity, session.interiorCenter, session.interiorRadius)) {
				continue;
			}
			relocateRelativeToCenter(entity, exteriorLevel, session.interiorCenter,
					resolveOuterPlacementRadius(session.interiorRadius), session.exteriorCenter,
					resolveOuterPlacementRadius(session.exteriorBoundaryRadius),
					useExteriorFloorAnchorForEntity(session.usesMalevolentShrineEntityFloorAnchor(), entity));
			restoredAny = true;
		}
		if (restoredAny) {
			restoreTargetMemories(exteriorLevel, targetMemories);
		}
	}

	/**
	 * The entity list is copied because relocation changes the level while iterating. Visuals
	 * outside every slot are discarded; other entities outside any projected slot go to the
	 * nearest projected session, and entities past their slot's radius go back out.
	 */
	private static void restoreEntitiesOutsideKnownInteriors(final MinecraftServer server) {
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null || SESSIONS.isEmpty()) {
			return;
		}
		final List<Entity> domainEntities = new ArrayList<>();
		for (final Entity entity : domainLevel.m_8583_()) {
			domainEntities.add(entity);
		}
		for (final Entity entity : domainEntities) {
			if (isDomainVisualEntity(entity)) {
				final Session containingSession = findContainingDomainVisualInteriorSession(entity);
				if (containingSession == null) {
					entity.m_146870_();
				}
				continue;
			}
			if (!isOverlayPlaceableEntity(entity)) {
				continue;
			}
			final Session containingSession = findContainingInteriorSession(entity);
			if (containingSession == null) {
				final Session nearestSession = findNearestProjectedSession(entity.m_20182_());
				if (nearestSession == null) {
					continue;
				}
				final ServerLevel exteriorLevel = server.m_129880_(nearestSession.exteriorDimension);
				if (exteriorLevel == null) {
					continue;
				}
				relocateRelativeToCenter(entity, exteriorLevel, nearestSession.interiorCenter,
						resolveOuterPlacementRadius(nearestSession.interiorRadius), nearestSession.exteriorCenter,
						resolveOuterPlacementRadius(nearestSession.exteriorBoundaryRadius),
						useExteriorFloorAnchorForEntity(nearestSession.usesMalevolentShrineEntityFloorAnchor(), entity));
				continue;
			}
			if (!isOutsideInteriorRadius(entity, containingSession.interiorCenter, containingSession.interiorRadius)
					|| isActiveInteriorTechniqueEntity(entity)) {
				continue;
			}
			final ServerLevel exteriorLevel = server.m_129880_(containingSession.exteriorDimension);
			if (exteriorLevel == null) {
				continue;
			}
			relocateRelativeToCenter(entity, exteriorLevel, containingSession.interiorCenter,
					resolveOuterPlacementRadius(containingSession.interiorRadius), containingSession.exteriorCenter,
					resolveOuterPlacementRadius(containingSession.exteriorBoundaryRadius),
					useExteriorFloorAnchorForEntity(containingSession.usesMalevolentShrineEntityFloorAnchor(), entity));
		}
	}

	/**
	 * Waits, without breaking anything, until neither barrier entity remains near either centre;
	 * only then is the session removed.
	 */
	private static void tickReleasingSession(final MinecraftServer server, final Session session) {
		final ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
		final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
		if (exteriorLevel == null || domainLevel == null) {
			discardSession(server, session, false, false);
			return;
		}
		final DomainExpansionEntityEntity interiorBarrier = findBarrierEntity(domainLevel, session.interiorCenter);
		final DomainExpansionEntityEntity exteriorBarrier = findBarrierEntity(exteriorLevel, session.exteriorCenter);
		if (interiorBarrier == null && exteriorBarrier == null) {
			discardSession(server, session, false, false);
		}
	}

	/**
	 * Nearest by squared distance among barriers in the lookup cube; null when none are found.
	 */
	@Nullable
	private static DomainExpansionEntityEntity findBarrierEntity(final ServerLevel level, final Vec3 center) {
		DomainExpansionEntityEntity nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (final DomainExpansionEntityEntity barrier : findBarrierEntities(level, center)) {
			final double distance = barrier.m_20182_().m_82557_(center);
			if (distance < nearestDistance) {
				nearest = barrier;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/**
	 * True as soon as one session in the map is projected.
	 */
	private static boolean hasProjectedSessions() {
		for (final Session session : SESSIONS.values()) {
			if (session.projected) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether this is the last session in its interior is decided before removal. Only the last
	 * one breaks the interior barrier, clears slot blocks, removes visuals and releases the chunk
	 * loader.
	 */
	private static void discardSession(@Nullable final MinecraftServer server, final Session session,
			final boolean breakInteriorBarrier, final boolean breakExteriorBarrier) {
		final boolean lastSessionInInterior = !hasOtherSessionInInterior(session);
		DomainBoundaryPortalSyncService.clearBoundaryPortals(session.boundaryPortals);
		if (server != null) {
			final ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
			final ServerLevel domainLevel = server.m_129880_(DOMAIN_DIMENSION);
			if (exteriorLevel != null) {
				discardExteriorSceneVisualMirrors(exteriorLevel, session);
			}
			if (breakExteriorBarrier && exteriorLevel != null) {
				markBarrierForBreak(exteriorLevel, session.exteriorCenter, session.exteriorBoundaryRadius);
			}
			if (breakInteriorBarrier && domainLevel != null && lastSessionInInterior) {
				markBarrierForBreak(domainLevel, session.interiorCenter, session.interiorRadius);
				clearInteriorSlotBlocks(domainLevel, session);
			}
			if (domainLevel != null && lastSessionInInterior) {
				discardInteriorDomainVisualEntities(domainLevel, session);
				final InteriorRuntime runtime = INTERIOR_RUNTIMES.remove(packInteriorCenter(session.interiorCenter));
				if (runtime != null) {
					releaseInteriorRuntime(runtime);
				}
			}
		}
		SESSIONS.remove(session.ownerId);
	}

	private static boolean hasOtherSessionInInterior(final Session session) {
		for (final Session candidate : SESSIONS.values()) {
			if (candidate != session && isSameInterior(candidate, session)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The domain-expansion effect with an amplifier above 0 marks an open barrier; amplifier 0 or
	 * no effect counts as closed.
	 */
	private static boolean isOpenBarrierEffect(final LivingEntity entity) {
		final MobEffectInstance effect = entity.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
		return effect != null && effect.m_19564_() > 0;
	}

	/**
	 * Never true inside the domain dimension or once the closed domain is active. Otherwise it
	 * reads the owner's persistent counters and requires each to hold the exact values tested.
	 */
	private static boolean isClosedBarrierBuildCandidate(final LivingEntity livingEntity) {
		if (livingEntity.m_9236_().m_46472_() == DOMAIN_DIMENSION) {
			return false;
		}
		if (DomainExpansionHookSupport.isClosedDomainActive(livingEntity)) {
			return false;
		}
		final CompoundTag data = livingEntity.getPersistentData();
		return data.m_128459_("select") != 0.0D && data.m_128459_("skill_domain") == 0.0D && data.m_128459_("cnt7") > 0.0D
				&& data.m_128459_("cnt1") > 0.0D
				&& data.m_128459_("cnt2") == 0.0D;
	}

	/**
	 * A positive "skill_domain" wins; otherwise "select" is used. For example, skill_domain 0 with
	 * select 5 gives 5.
	 */
	private static double resolveDomainId(final Entity entity) {
		final CompoundTag data = entity.getPersistentData();
		final double skillDomain = data.m_128459_("skill_domain");
		return skillDomain > 0.0D ? skillDomain : data.m_128459_("select");
	}

	/**
	 * Clamped to at least 1, so session radii never reach zero.
	 */
	private static double resolveDomainRadius(final Entity entity) {
		return Math.max(DomainExpansionHookSupport.resolveCurrentRadius(entity, DomainExpansionConfiguredRadiusSync.getConfiguredRadius()), 1.0D);
	}

	/**
	 * Clamped to at least 1, like the current radius.
	 */
	private static double resolveDomainBaseRadius(final Entity entity) {
		return Math.max(DomainExpansionHookSupport.resolveBaseRadius(entity, DomainExpansionConfiguredRadiusSync.getConfiguredRadius()), 1.0D);
	}

	private static Vec3 resolveDomainCenter(final Entity entity, final Vec3 fallback) {
		final Vec3 domainCenter = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(entity);
		return domainCenter != null ? domainCenter : fallback;
	}

	private static Vec3 resolveDomainPatternAnchor(final Entity entity, final Vec3 fallback) {
		final Vec3 patternAnchor = JjaJujutsucraftRuntimeApi.jjaGetDomainPatternOrigin(entity);
		return patternAnchor != null ? patternAnchor : fallback;
	}

	/**
	 * Domain visuals and non-placeable entities are skipped; the rest must lie within the closed
	 * interior radius of the centre.
	 */
	private static List<Entity> collectOverlayPlaceableEntities(final ServerLevel level, final Vec3 center, final double radius) {
		final List<Entity> result = new ArrayList<>();
		for (final Entity entity : level.m_8583_()) {
			if (isDomainVisualEntity(entity) || !isOverlayPlaceableEntity(entity) || !DomainExpansionContainmentHelper.isWithinClosedInterior(center, entity, radius)) {
				continue;
			}
			result.add(entity);
		}
		return result;
	}

	/**
	 * Scene visuals of this session are excluded; the test is slot membership, not the radius.
	 */
	private static List<Entity> collectInteriorSlotEntities(final ServerLevel level, final Session session) {
		final List<Entity> result = new ArrayList<>();
		for (final Entity entity : level.m_8583_()) {
			if (isSessionSceneVisualEntity(entity, session) || !isOverlayPlaceableEntity(entity)
					|| !isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
				continue;
			}
			result.add(entity);
		}
		return result;
	}

	/**
	 * Mirror candidates count as scene visuals even when isDomainVisualEntity rejects them.
	 */
	private static boolean isSessionSceneVisualEntity(@Nullable final Entity entity, final Session session) {
		if (isDomainVisualEntity(entity)) {
			return true;
		}
		return shouldMirrorExteriorSceneVisual(entity, session);
	}

	/**
	 * Slot membership is decided by the shared rules using the grid spacing.
	 */
	static boolean isInInteriorSlot(final Vec3 position, final Vec3 interiorCenter) {
		return DomainExpansionInteriorSlotRules.isInInteriorSlot(position, interiorCenter, DOMAIN_SLOT_SPACING);
	}

	static boolean isOutsideInteriorRadius(final Vec3 position, final Vec3 interiorCenter, final double radius) {
		return DomainExpansionInteriorSlotRules.isOutsideInteriorRadius(position, interiorCenter, radius);
	}

	static boolean isOutsideInteriorRadius(final Entity entity, final Vec3 interiorCenter, final double radius) {
		return DomainExpansionContainmentHelper.isOutsideInterior(interiorCenter, entity, radius);
	}

	/**
	 * Stays true once the build has latched complete, until the session starts releasing.
	 */
	static boolean isLatchedClosedInteriorBarrierBuildComplete(@Nullable final Entity entity) {
		final Session session = entity == null ? null : SESSIONS.get(entity.m_20148_());
		return session != null && session.barrierBuildComplete && !session.releasing;
	}

	/**
	 * Removed entities, barrier entities, portal entities and domain visuals are never moved; the
	 * entity's own final check decides the rest.
	 */
	private static boolean isOverlayPlaceableEntity(final Entity entity) {
		if (entity.m_213877_() || entity instanceof DomainExpansionEntityEntity || isImmersivePortalsPortalEntity(entity)) {
			return false;
		}
		if (isDomainVisualEntity(entity)) {
			return false;
		}
		return entity.m_6072_();
	}

	/**
	 * Any entity type registered under the "immersive_portals" namespace counts as a portal.
	 */
	private static boolean isImmersivePortalsPortalEntity(final Entity entity) {
		final ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		return key != null && "immersive_portals".equals(key.m_135827_());
	}

	/**
	 * Ranged ammo types, entities with a non-zero "NameRanged_ranged", and entities flagged
	 * "DomainAttack" count as techniques; domain visuals never do.
	 */
	static boolean isActiveInteriorTechniqueEntity(@Nullable final Entity entity) {
		if (entity == null || isDomainVisualEntity(entity)) {
			return false;
		}
		final CompoundTag data = entity.getPersistentData();
		return entity.m_6095_().m_204039_(RANGED_AMMO_TAG)
				|| data.m_128459_("NameRanged_ranged") != 0.0D
				|| data.m_128471_("DomainAttack")
				|| !JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity).isBlank() && entity.m_6095_().m_204039_(RANGED_AMMO_TAG);
	}

	/**
	 * Values are rounded first, so a skill_domain of 0.6 matches but 1.5 (which rounds to 2) does
	 * not.
	 */
	static boolean isMalevolentShrineDomain(final double skillDomain, final double selectedDomain) {
		return Math.round(skillDomain) == MALEVOLENT_SHRINE_DOMAIN_ID
				|| Math.round(selectedDomain) == MALEVOLENT_SHRINE_DOMAIN_ID;
	}

	private static boolean isMalevolentShrineDomain(final Entity entity) {
		final CompoundTag data = entity.getPersistentData();
		return isMalevolentShrineDomain(data.m_128459_("skill_domain"), data.m_128459_("select"));
	}

	/**
	 * Domain visuals never use the floor anchor, even in floor-anchored sessions.
	 */
	private static boolean useExteriorFloorAnchorForEntity(final boolean exteriorFloorAnchored, final Entity entity) {
		return exteriorFloorAnchored && !isDomainVisualEntity(entity);
	}

	/**
	 * The mirror flag alone qualifies an entity. Otherwise it must be a jujutsucraft not_living
	 * type with an owner UUID and either an "entity_domain_" path or ranged data; liquid metal is
	 * always excluded.
	 */
	static boolean isDomainVisualEntity(@Nullable final Entity entity) {
		if (entity == null) {
			return false;
		}
		final CompoundTag data = entity.getPersistentData();
		if (data.m_128471_(KEY_DOMAIN_SCENE_VISUAL)) {
			return true;
		}
		final ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		if (LIQUID_METAL_ENTITY_ID.equals(key)) {
			return false;
		}
		final String ownerUuid = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity);
		return key != null
				&& "jujutsucraft".equals(key.m_135827_())
				&& entity.m_6095_().m_204039_(NOT_LIVING_TAG)
				&& !ownerUuid.isBlank()
				&& hasDomainVisualIdentity(key, data);
	}

	private static boolean hasDomainVisualIdentity(final ResourceLocation key, final CompoundTag data) {
		return key.m_135815_().startsWith("entity_domain_")
				|| data.m_128459_("NameRanged_ranged") != 0.0D;
	}

	/**
	 * Null, blank or malformed strings all give null instead of throwing.
	 */
	@Nullable
	private static UUID parseUuid(@Nullable final String uuid) {
		if (uuid == null || uuid.isBlank()) {
			return null;
		}
		try {
			return UUID.fromString(uuid);
		} catch (IllegalArgumentException exception) {
			return null;
		}
	}

	private static Entity relocateRelativeToCenter(final Entity entity, final ServerLevel targetLevel, final Vec3 sourceCenter,
			final double sourceReferenceRadius, final Vec3 targetCenter, final double targetReferenceRadius) {
		return relocateRelativeToCenter(entity, targetLevel, sourceCenter, sourceReferenceRadius, targetCenter,
				targetReferenceRadius, false);
	}

	/**
	 * The snapshot is taken before teleporting. A failed teleport, or no entity with that UUID in
	 * the target level, returns the entity given; otherwise the arrived entity gets the snapshot
	 * applied at the target position.
	 */
	private static Entity relocateRelativeToCenter(final Entity entity, final ServerLevel targetLevel, final Vec3 sourceCenter,
			final double sourceReferenceRadius, final Vec3 targetCenter, final double targetReferenceRadius,
			final boolean exteriorFloorAnchored) {
		final Vec3 targetPos = DomainInteriorEntityPlacementRules.resolveEntityPlacementPosition(entity.m_20182_(), sourceCenter,
				entity.m_9236_().m_46472_() == DOMAIN_DIMENSION, sourceReferenceRadius, targetCenter,
				targetLevel.m_46472_() == DOMAIN_DIMENSION, targetReferenceRadius, exteriorFloorAnchored);
		final UUID entityId = entity.m_20148_();
		final RelocatedEntitySnapshot snapshot = RelocatedEntitySnapshot.capture(entity);
		if (!JjaImmersivePortalsCompat.teleportEntity(entity, targetLevel, targetPos)) {
			return entity;
		}
		final Entity projected = findEntity(targetLevel, entityId);
		if (projected == null) {
			return entity;
		}
		snapshot.restore(projected, targetPos);
		return projected;
	}

	/**
	 * Entities with no target and no hurt links produce no memory.
	 */
	private static List<TargetMemory> captureTargetMemories(final List<Entity> entities) {
		final List<TargetMemory> memories = new ArrayList<>();
		for (final Entity entity : entities) {
			final TargetMemory memory = TargetMemory.capture(entity);
			if (memory != null) {
				memories.add(memory);
			}
		}
		return memories;
	}

	/**
	 * Each memory looks its entity up again by UUID in the given level.
	 */
	private static void restoreTargetMemories(final ServerLevel level, final List<TargetMemory> memories) {
		for (final TargetMemory memory : memories) {
			memory.restore(level);
		}
	}

	/**
	 * Builds a barrier in the target level while the owner temporarily carries that level's
	 * centre, anchor and radii.
	 */
	private static void runMappedBarrierBuild(final ServerLevel targetLevel, final LivingEntity owner, final Vec3 center,
			final Vec3 patternAnchor, final double baseRadius, final double currentRadius) {
		withMappedBarrierState(owner, center, patternAnchor, baseRadius, currentRadius,
				() -> DomainBarrierBuildService.tryExecute(targetLevel, center.f_82479_, center.f_82480_, center.f_82481_, owner));
	}

	/**
	 * Like runMappedBarrierBuild but triggers the completed-shell build.
	 */
	private static void runCompletedBarrierBuild(final ServerLevel targetLevel, final LivingEntity owner, final Vec3 center,
			final Vec3 patternAnchor, final double baseRadius, final double currentRadius) {
		withMappedBarrierState(owner, center, patternAnchor, baseRadius, currentRadius,
				() -> DomainBarrierBuildService.tryExecuteCompleted(targetLevel, center.f_82479_, center.f_82480_, center.f_82481_, owner));
	}

	// Runs the action with the owner's domain state moved to the given center, then puts the persistent data back.
	private static void withMappedBarrierState(final LivingEntity owner, final Vec3 center, final Vec3 patternAnchor,
			final double baseRadius, final double currentRadius, final Runnable action) {
		// A full copy, so every persistent write made by the action is undone, not only the domain
		// keys.
		final CompoundTag originalData = owner.getPersistentData().m_6426_();
		final DomainExpansionRadiusRuntime.RuntimeRadiusSnapshot radiusSnapshot = DomainExpansionRadiusRuntime.captureRuntimeRadii(owner);
		try {
			applyDomainState(owner, center, patternAnchor);
			DomainExpansionRadiusRuntime.setRuntimeRadii(owner, baseRadius, currentRadius);
			action.run();
		} finally {
			replacePersistentData(owner, originalData);
			DomainExpansionRadiusRuntime.restoreRuntimeRadii(owner, radiusSnapshot);
		}
	}

	/**
	 * Unlike withMappedBarrierState, only centre, anchor and radii are reverted; other persistent
	 * writes made by the action stay.
	 */
	private static void runWithTemporaryDomainExecutionState(final LivingEntity owner, final Vec3 center, final Vec3 patternAnchor,
			final double baseRadius, final double currentRadius, final Runnable action) {
		final DomainExecutionStateSnapshot snapshot = DomainExecutionStateSnapshot.capture(owner);
		try {
			applyDomainState(owner, center, patternAnchor);
			DomainExpansionRadiusRuntime.setRuntimeRadii(owner, baseRadius, currentRadius);
			action.run();
		} finally {
			snapshot.restore(owner);
		}
	}

	/**
	 * Every key is removed and then the source copy is merged in, while the latched imbue session
	 * is carried across so the swap cannot drop it.
	 */
	private static void replacePersistentData(final Entity target, final CompoundTag sourceData) {
		final CompoundTag activeDomainImbueSession = DomainImbueService.copyLatchedDomainImbueSession(target);
		for (final String key : Set.copyOf(target.getPersistentData().m_128431_())) {
			target.getPersistentData().m_128473_(key);
		}
		target.getPersistentData().m_128391_(sourceData.m_6426_());
		DomainImbueService.restoreLatchedDomainImbueSession(target, activeDomainImbueSession);
	}

	/**
	 * Uses the centre as the pattern anchor as well.
	 */
	private static void applyDomainCenters(final Entity entity, final Vec3 center) {
		applyDomainState(entity, center, center);
	}

	private static void applyDomainState(final Entity entity, final Vec3 center, final Vec3 patternAnchor) {
		JjaJujutsucraftRuntimeApi.jjaSetDomainCenter(entity, center);
		JjaJujutsucraftRuntimeApi.jjaSetDomainPatternOrigin(entity, patternAnchor);
	}

	private static Vec3 mapRelativePosition(final Vec3 position, final Vec3 sourceCenter, final Vec3 targetCenter) {
		return DomainExpansionCoordinateMapping.mapRelativePosition(position, sourceCenter, targetCenter);
	}

	/**
	 * Clears recorded holes, live portals and expiry keys, so they rebuild against the new shell.
	 */
	private static void resetShellDamage(final Session session) {
		session.domainBoundaryHoles.clear();
		DomainBoundaryPortalSyncService.clearBoundaryPortals(session.boundaryPortals);
		session.expiredBoundaryPortalKeys.clear();
	}

	/**
	 * "cnt_break" is reset only when the barrier was not already breaking, so a running collapse
	 * keeps its count. The collapse radius is stored clamped to at least 1.
	 */
	private static void markBarrierForBreak(final ServerLevel level, final Vec3 center, final double exteriorBoundaryRadius) {
		for (final DomainExpansionEntityEntity barrier : findBarrierEntities(level, center)) {
			final CompoundTag data = barrier.getPersistentData();
			if (!data.m_128471_("Break")) {
				data.m_128347_("cnt_break", 0.0D);
			}
			data.m_128379_("Break", true);
			data.m_128347_(KEY_COLLAPSE_EXTERIOR_BOUNDARY_RADIUS, Math.max(exteriorBoundaryRadius, 1.0D));
		}
	}

	/**
	 * Called every projected tick: clears "Break" and the counters, and refreshes a 5-tick effect,
	 * so the keepalive lapses if ticking stops.
	 */
	private static void refreshLinkedBarrierKeepalive(final ServerLevel level, final Vec3 center) {
		for (final DomainExpansionEntityEntity barrier : findBarrierEntities(level, center)) {
			barrier.getPersistentData().m_128379_("Break", false);
			barrier.getPersistentData().m_128347_("cnt_life2", 0.0D);
			barrier.getPersistentData().m_128347_("cnt_break", 0.0D);
			barrier.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.NEUTRALIZATION.get(), 5, 0, false, false));
		}
	}

	/**
	 * Axis-aligned cube of half-size 1.25 around the centre.
	 */
	private static List<DomainExpansionEntityEntity> findBarrierEntities(final ServerLevel level, final Vec3 center) {
		final List<DomainExpansionEntityEntity> barriers = level.m_45976_(DomainExpansionEntityEntity.class, new AABB(
				center.f_82479_ - BARRIER_ENTITY_LOOKUP_RADIUS, center.f_82480_ - BARRIER_ENTITY_LOOKUP_RADIUS,
				center.f_82481_ - BARRIER_ENTITY_LOOKUP_RADIUS,
				center.f_82479_ + BARRIER_ENTITY_LOOKUP_RADIUS, center.f_82480_ + BARRIER_ENTITY_LOOKUP_RADIUS,
				center.f_82481_ + BARRIER_ENTITY_LOOKUP_RADIUS));
		return barriers;
	}

	/**
	 * Removes this session's scene visuals in the slot after collecting them, so iteration is not
	 * disturbed.
	 */
	private static void discardInteriorDomainVisualEntities(final ServerLevel domainLevel, final Session session) {
		final List<Entity> entities = new ArrayList<>();
		for (final Entity entity : domainLevel.m_8583_()) {
			if (!isSessionSceneVisualEntity(entity, session) || !isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
				continue;
			}
			entities.add(entity);
		}
		for (final Entity entity : entities) {
			entity.m_146870_();
		}
	}

	/**
	 * Mirrors tagged for this owner are removed, and so are untagged mirrors within the cleanup
	 * radius of the exterior centre. Radius 10 gives a cleanup radius of 11, compared as squared
	 * distance 121.
	 */
	private static void discardExteriorSceneVisualMirrors(final ServerLevel exteriorLevel, final Session session) {
		final List<Entity> entities = new ArrayList<>();
		final String ownerUuid = session.ownerId.toString();
		final double cleanupRadius = resolveOuterPlacementRadius(session.exteriorBoundaryRadius);
		for (final Entity entity : exteriorLevel.m_8583_()) {
			if (!entity.getPersistentData().m_128471_(KEY_DOMAIN_SCENE_VISUAL)) {
				continue;
			}
			final String entityOwnerUuid = entity.getPersistentData().m_128461_(KEY_DOMAIN_SCENE_OWNER_UUID);
			if (!ownerUuid.equals(entityOwnerUuid)
					&& !(entityOwnerUuid.isBlank() && entity.m_20182_().m_82557_(session.exteriorCenter) <= cleanupRadius * cleanupRadius)) {
				continue;
			}
			entities.add(entity);
		}
		for (final Entity entity : entities) {
			entity.m_146870_();
		}
	}

	/**
	 * Only visuals whose owner UUID is this session's owner, so the other sessions sharing the
	 * slot keep theirs.
	 */
	private static void discardInteriorDomainVisualEntitiesForOwner(final ServerLevel domainLevel, final Session session) {
		final List<Entity> entities = new ArrayList<>();
		final String ownerUuid = session.ownerId.toString();
		for (final Entity entity : domainLevel.m_8583_()) {
			if (!isSessionSceneVisualEntity(entity, session)
					|| !isInInteriorSlot(entity.m_20182_(), session.interiorCenter)
					|| !ownerUuid.equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity))) {
				continue;
			}
			entities.add(entity);
		}
		for (final Entity entity : entities) {
			entity.m_146870_();
		}
	}

	/**
	 * Centre x 2048 with clear radius 23 scans block x from 2024 to 2072, chunks 126 to 129.
	 * Chunks that come back null are skipped. Y is clamped to the level's build limits and the top
	 * is exclusive; blocks within the clear radius of the barrier lattice are set to air with flag
	 * 3.
	 */
	private static void clearInteriorSlotBlocks(final ServerLevel domainLevel, final Session session) {
		final double clearRadius = resolveOuterPlacementRadius(session.interiorRadius) + INTERIOR_SLOT_BLOCK_CLEAR_MARGIN;
		final double clearRadiusSquared = clearRadius * clearRadius;
		final int minChunkX = SectionPos.m_123171_(Mth.m_14107_(session.interiorCenter.f_82479_ - clearRadius) - 1);
		final int maxChunkX = SectionPos.m_123171_((int) Math.ceil(session.interiorCenter.f_82479_ + clearRadius) + 1);
		final int minChunkZ = SectionPos.m_123171_(Mth.m_14107_(session.interiorCenter.f_82481_ - clearRadius) - 1);
		final int maxChunkZ = SectionPos.m_123171_((int) Math.ceil(session.interiorCenter.f_82481_ + clearRadius) + 1);
		final int minY = Math.max(domainLevel.m_141937_(), Mth.m_14107_(session.interiorCenter.f_82480_ - clearRadius) - 1);
		final int maxY = Math.min(domainLevel.m_151558_(), (int) Math.ceil(session.interiorCenter.f_82480_ + clearRadius) + 1);
		final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				final LevelChunk chunk = domainLevel.m_7726_().m_7131_(chunkX, chunkZ);
				if (chunk == null) {
					continue;
				}
				final int minX = chunkX << 4;
				final int minZ = chunkZ << 4;
				for (int localX = 0; localX < 16; localX++) {
					for (int localZ = 0; localZ < 16; localZ++) {
						final int x = minX + localX;
						final int z = minZ + localZ;
						for (int y = minY; y < maxY; y++) {
							mutablePos.m_122178_(x, y, z);
							if (DomainBarrierLatticeGeometry.distanceSquaredToBarrierLattice(session.interiorCenter, mutablePos) > clearRadiusSquared) {
								continue;
							}
							if (!chunk.m_8055_(mutablePos).m_60795_()) {
								domainLevel.m_7731_(mutablePos, Blocks.f_50016_.m_49966_(), 3);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Any session whose slot holds the entity counts, including preparing and releasing ones; the
	 * first in map order wins.
	 */
	@Nullable
	private static Session findContainingDomainVisualInteriorSession(final Entity entity) {
		if (entity.m_9236_().m_46472_() != DOMAIN_DIMENSION) {
			return null;
		}
		for (final Session session : SESSIONS.values()) {
			if (isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
				return session;
			}
		}
		return null;
	}

	/**
	 * Only projected sessions count, and only for entities in the domain dimension.
	 */
	@Nullable
	private static Session findContainingInteriorSession(final LivingEntity entity) {
		for (final Session session : SESSIONS.values()) {
			if (session.projected
					&& entity.m_9236_().m_46472_() == DOMAIN_DIMENSION
					&& isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
				return session;
			}
		}
		return null;
	}

	/**
	 * Same test as the LivingEntity overload, for any entity.
	 */
	@Nullable
	private static Session findContainingInteriorSession(final Entity entity) {
		for (final Session session : SESSIONS.values()) {
			if (session.projected
					&& entity.m_9236_().m_46472_() == DOMAIN_DIMENSION
					&& isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
				return session;
			}
		}
		return null;
	}

	/**
	 * Nearest projected session by squared distance to its interior centre; null when none is
	 * projected.
	 */
	@Nullable
	private static Session findNearestProjectedSession(final Vec3 position) {
		Session nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (final Session session : SESSIONS.values()) {
			if (!session.projected) {
				continue;
			}
			final double distance = position.m_82557_(session.interiorCenter);
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = session;
			}
		}
		return nearest;
	}

	/**
	 * Linear scan of every entity in the level, so the cost grows with the level's entity count.
	 */
	@Nullable
	private static Entity findEntity(final ServerLevel level, final UUID uuid) {
		for (final Entity entity : level.m_8583_()) {
			if (Objects.equals(entity.m_20148_(), uuid)) {
				return entity;
			}
		}
		return null;
	}

	@Nullable
	private static LivingEntity findLivingEntity(final ServerLevel level, final UUID uuid) {
		final Entity entity = findEntity(level, uuid);
		return entity instanceof final LivingEntity livingEntity ? livingEntity : null;
	}

	/**
	 * The centre is converted to a block and then to chunk coordinates before handing off to the
	 * compat layer.
	 */
	@Nullable
	private static Object createChunkLoader(final ResourceKey<Level> dimension, final Vec3 center, final int radius) {
		final BlockPos blockPos = BlockPos.m_274446_(center);
		final int chunkX = SectionPos.m_123171_(blockPos.m_123341_());
		final int chunkZ = SectionPos.m_123171_(blockPos.m_123343_());
		return JjaImmersivePortalsCompat.createChunkLoader(dimension, chunkX, chunkZ, radius);
	}

	/**
	 * Returns null when the compat layer gives no loader. The runtime starts unregistered;
	 * ensurePreparingSession registers it after storing the session.
	 */
	@Nullable
	private static InteriorRuntime allocateInteriorRuntime(final ServerLevel domainLevel) {
		final Vec3 center = findNextInteriorCenter();
		final Object chunkLoader = createChunkLoader(domainLevel.m_46472_(), center, SESSION_CHUNK_LOADER_RADIUS);
		if (chunkLoader == null) {
			return null;
		}
		final InteriorRuntime runtime = new InteriorRuntime(center, chunkLoader);
		return runtime;
	}

	/**
	 * Registers the loader once; repeat calls do nothing.
	 */
	private static void registerInteriorRuntime(final InteriorRuntime runtime) {
		if (runtime.chunkLoaderRegistered()) {
			return;
		}
		JjaImmersivePortalsCompat.addGlobalChunkLoader(runtime.chunkLoader());
		runtime.setChunkLoaderRegistered(true);
	}

	/**
	 * Removes the loader only when registered, so releasing twice is harmless.
	 */
	private static void releaseInteriorRuntime(final InteriorRuntime runtime) {
		if (!runtime.chunkLoaderRegistered()) {
			return;
		}
		JjaImmersivePortalsCompat.removeGlobalChunkLoader(runtime.chunkLoader());
		runtime.setChunkLoaderRegistered(false);
	}

	// Searches grid slots in growing square rings around the origin for the first free one.
	private static Vec3 findNextInteriorCenter() {
		final Set<Long> occupiedSlots = new HashSet<>();
		for (final Session session : SESSIONS.values()) {
			final int gridX = Mth.m_14107_(session.interiorCenter.f_82479_ / DOMAIN_SLOT_SPACING);
			final int gridZ = Mth.m_14107_(session.interiorCenter.f_82481_ / DOMAIN_SLOT_SPACING);
			occupiedSlots.add(packGrid(gridX, gridZ));
		}
		// Ring r visits every cell at Chebyshev distance r. With only (0,0) taken, ring 1 yields
		// (-1,-1) first, giving centre (-1024, 0, -1024).
		for (int radius = 0; radius < 256; radius++) {
			for (int gridX = -radius; gridX <= radius; gridX++) {
				for (int gridZ = -radius; gridZ <= radius; gridZ++) {
					if (Math.max(Math.abs(gridX), Math.abs(gridZ)) != radius) {
						continue;
					}
					final long packed = packGrid(gridX, gridZ);
					if (!occupiedSlots.contains(packed)) {
						return new Vec3(gridX * (double) DOMAIN_SLOT_SPACING, 0.0D, gridZ * (double) DOMAIN_SLOT_SPACING);
					}
				}
			}
		}
		// Reached only when all 256 rings are full; places the slot on the X axis after the
		// session count.
		return new Vec3((SESSIONS.size() + 1) * (double) DOMAIN_SLOT_SPACING, 0.0D, 0.0D);
	}

	/**
	 * Floors the centre to its grid cell, matching how occupied slots are computed.
	 */
	private static long packInteriorCenter(final Vec3 interiorCenter) {
		final int gridX = Mth.m_14107_(interiorCenter.f_82479_ / DOMAIN_SLOT_SPACING);
		final int gridZ = Mth.m_14107_(interiorCenter.f_82481_ / DOMAIN_SLOT_SPACING);
		return packGrid(gridX, gridZ);
	}

	/**
	 * High 32 bits hold X and low 32 bits hold Z, masked so a negative Z does not set the high
	 * bits. (2, -1) gives 0x2FFFFFFFF.
	 */
	private static long packGrid(final int gridX, final int gridZ) {
		return (((long) gridX) << 32) ^ (gridZ & 0xffffffffL);
	}

	/**
	 * Opens matching hole blocks in the linked level with the source's delay, skipping non-barrier
	 * and already-open cells. Boundary cells also update recorded holes and mark portals for
	 * resync.
	 */
	static void syncLinkedBarrierHoleOpen(final ServerLevel sourceLevel, final BlockPos sourcePos) {
		final LinkedBarrierPatchContext context = resolveLinkedBarrierPatchContext(sourceLevel, sourcePos);
		if (context == null) {
			return;
		}
		final double delayTime = DomainBarrierCleanup.resolveDomainHoleDelayTime(sourceLevel, sourcePos);
		for (final BlockPos targetPos : context.targetPositions()) {
			final BlockState targetState = context.targetLevel().m_8055_(targetPos);
			if (!DomainBarrierCleanup.isBarrierBlock(targetState) || DomainBarrierCleanup.isDomainHoleBlock(targetState)) {
				continue;
			}
			DomainBarrierCleanup.placeDomainHoleBlock(context.targetLevel(), targetPos, targetState, delayTime);
		}
		if (context.sourceBoundary()) {
			recordDomainBoundaryHoleExteriorAnchors(sourceLevel, context, sourcePos);
			markBoundaryPortalSyncPending(context.session());
		}
	}

	/**
	 * Only restores that start in the interior are mirrored outward; exterior restores are
	 * ignored.
	 */
	static void syncLinkedBarrierHoleRestored(final ServerLevel sourceLevel, final BlockPos sourcePos) {
		final LinkedBarrierPatchContext context = resolveLinkedBarrierPatchContext(sourceLevel, sourcePos);
		if (context == null || context.sourceIsExterior()) {
			return;
		}
		syncExteriorMirrorFromDomainRestore(context);
	}

	/**
	 * True for positions in an exterior dimension within any session's linked barrier range.
	 */
	public static boolean shouldSkipExteriorMirrorDomainHoleRepair(final LevelAccessor world, final BlockPos pos) {
		if (!(world instanceof ServerLevel sourceLevel) || pos == null || sourceLevel.m_46472_() == DOMAIN_DIMENSION
			|| sourceLevel.m_7654_() == null) {
			return false;
		}
		for (final Session session : SESSIONS.values()) {
			if (sourceLevel.m_46472_() != session.exteriorDimension) {
				continue;
			}
			if (isWithinLinkedBarrierRange(pos, session.exteriorCenter, session.exteriorBoundaryRadius)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The exterior range is checked before the interior slot, and the interior check also requires
	 * the position to lie in the slot.
	 */
	private static double resolveSessionBarrierHardnessMultiplier(final ServerLevel level, final BlockPos pos, final Session session) {
		if (level.m_46472_() == session.exteriorDimension
				&& isWithinLinkedBarrierRange(pos, session.exteriorCenter, session.exteriorBoundaryRadius)) {
			return resolveRadiusScale(session.baseExteriorBoundaryRadius, session.exteriorBoundaryRadius);
		}
		if (level.m_46472_() == DOMAIN_DIMENSION
				&& isInInteriorSlot(Vec3.m_82512_(pos), session.interiorCenter)
				&& isWithinLinkedBarrierRange(pos, session.interiorCenter, session.interiorRadius)) {
			return resolveRadiusScale(session.baseExteriorBoundaryRadius, session.interiorRadius);
		}
		return Double.NaN;
	}

	/**
	 * Base over current: base 20 with current 10 gives 2.0. Any non-positive or non-finite input
	 * gives NaN.
	 */
	private static double resolveRadiusScale(final double baseRadius, final double currentRadius) {
		return baseRadius > 0.0D && currentRadius > 0.0D
				&& Double.isFinite(baseRadius) && Double.isFinite(currentRadius)
				? baseRadius / currentRadius
				: Double.NaN;
	}

	private static boolean isWithinLinkedBarrierRange(final BlockPos pos, final Vec3 center, final double radius) {
		return DomainBarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(center, pos, radius);
	}

	private static boolean isLinkedBoundaryCell(final BlockPos pos, final Vec3 center, final double radius) {
		return DomainBoundaryPortalSyncService.isBoundaryPassageCandidate(center, pos, radius);
	}

	/**
	 * Boundary cells map to a whole patch, since the two shells differ in radius; other cells map
	 * to one block by relative offset.
	 */
	private static Set<BlockPos> mapLinkedPatch(final BlockPos sourcePos, final Vec3 sourceCenter, final double sourceRadius,
			final Vec3 targetCenter, final double targetRadius) {
		return isLinkedBoundaryCell(sourcePos, sourceCenter, sourceRadius)
				? DomainExpansionCoordinateMapping.mapBoundaryPatch(sourcePos, sourceCenter, sourceRadius, targetCenter, targetRadius)
				: Set.of(mapRelativeBlock(sourcePos, sourceCenter, targetCenter));
	}

	private static BlockPos mapRelativeBlock(final BlockPos sourcePos, final Vec3 sourceCenter, final Vec3 targetCenter) {
		return DomainExpansionCoordinateMapping.mapRelativeBlockRaw(sourcePos, sourceCenter, targetCenter);
	}

	/**
	 * The first session whose exterior range or interior slot holds the position wins. An unloaded
	 * target level gives null instead of trying later sessions.
	 */
	@Nullable
	private static LinkedBarrierPatchContext resolveLinkedBarrierPatchContext(final ServerLevel sourceLevel, final BlockPos sourcePos) {
		if (sourceLevel == null || sourcePos == null || sourceLevel.m_7654_() == null) {
			return null;
		}
		final MinecraftServer server = sourceLevel.m_7654_();
		for (final Session session : SESSIONS.values()) {
			if (sourceLevel.m_46472_() == session.exteriorDimension
					&& isWithinLinkedBarrierRange(sourcePos, session.exteriorCenter, session.exteriorBoundaryRadius)) {
				final ServerLevel targetLevel = server.m_129880_(DOMAIN_DIMENSION);
				final boolean boundary = isLinkedBoundaryCell(sourcePos, session.exteriorCenter, session.exteriorBoundaryRadius);
				return targetLevel == null ? null : new LinkedBarrierPatchContext(session, targetLevel,
						mapLinkedPatch(sourcePos, session.exteriorCenter, session.exteriorBoundaryRadius, session.interiorCenter, session.interiorRadius),
						true, boundary);
			}
			if (sourceLevel.m_46472_() == DOMAIN_DIMENSION
					&& isInInteriorSlot(Vec3.m_82512_(sourcePos), session.interiorCenter)
					&& isWithinLinkedBarrierRange(sourcePos, session.interiorCenter, session.interiorRadius)) {
				final ServerLevel targetLevel = server.m_129880_(session.exteriorDimension);
				final boolean boundary = isLinkedBoundaryCell(sourcePos, session.interiorCenter, session.interiorRadius);
				return targetLevel == null ? null : new LinkedBarrierPatchContext(session, targetLevel,
						mapLinkedPatch(sourcePos, session.interiorCenter, session.interiorRadius, session.exteriorCenter, session.exteriorBoundaryRadius),
						false, boundary);
			}
		}
		return null;
	}

	/**
	 * Holes are recorded in exterior coordinates. A cell is kept while any block of its interior
	 * patch is an open boundary hole and dropped otherwise.
	 */
	private static void recordDomainBoundaryHoleExteriorAnchors(final ServerLevel sourceLevel,
			final LinkedBarrierPatchContext context, final BlockPos sourcePos) {
		final ServerLevel domainLevel = context.sourceIsExterior() ? context.targetLevel() : sourceLevel;
		final Set<BlockPos> exteriorPositions = context.sourceIsExterior() ? Set.of(sourcePos.m_7949_()) : context.targetPositions();
		for (final BlockPos exteriorPos : exteriorPositions) {
			if (!isLinkedBoundaryCell(exteriorPos, context.session().exteriorCenter, context.session().exteriorBoundaryRadius)) {
				continue;
			}
			final Set<BlockPos> domainPatch = mapLinkedPatch(exteriorPos, context.session().exteriorCenter,
					context.session().exteriorBoundaryRadius, context.session().interiorCenter, context.session().interiorRadius);
			if (hasOpenBoundaryHole(domainLevel, domainPatch)) {
				context.session().domainBoundaryHoles.add(exteriorPos.m_7949_());
			} else {
				context.session().domainBoundaryHoles.remove(exteriorPos);
			}
		}
	}

	/**
	 * Re-evaluates boundary holes for each mapped exterior cell and restores exterior hole blocks
	 * through the linked sync. Portals are resynced only when the hole set changed.
	 */
	private static void syncExteriorMirrorFromDomainRestore(final LinkedBarrierPatchContext context) {
		final ServerLevel exteriorLevel = context.targetLevel();
		final ServerLevel domainLevel = exteriorLevel.m_7654_().m_129880_(DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return;
		}
		boolean boundaryChanged = false;
		for (final BlockPos exteriorPos : context.targetPositions()) {
			if (isLinkedBoundaryCell(exteriorPos, context.session().exteriorCenter, context.session().exteriorBoundaryRadius)) {
				final Set<BlockPos> domainPatch = mapLinkedPatch(exteriorPos, context.session().exteriorCenter,
						context.session().exteriorBoundaryRadius, context.session().interiorCenter, context.session().interiorRadius);
				if (hasOpenBoundaryHole(domainLevel, domainPatch)) {
					boundaryChanged |= context.session().domainBoundaryHoles.add(exteriorPos.m_7949_());
					continue;
				}
				boundaryChanged |= context.session().domainBoundaryHoles.remove(exteriorPos);
			}
			if (DomainBarrierCleanup.isDomainHoleBlock(exteriorLevel.m_8055_(exteriorPos))) {
				DomainExpansionDimensionLinkService.callWithLinkedBarrierSync(() -> DomainBarrierCleanup.restoreDomainHoleBarrier(exteriorLevel, exteriorPos));
			}
		}
		if (boundaryChanged) {
			markBoundaryPortalSyncPending(context.session());
		}
	}

	private static void markBoundaryPortalSyncPending(final Session session) {
		session.boundaryPortalSyncPending = true;
	}

	/**
	 * Empty or null inputs count as closed.
	 */
	private static boolean hasOpenBoundaryHole(final ServerLevel level, final Set<BlockPos> positions) {
		if (level == null || positions == null || positions.isEmpty()) {
			return false;
		}
		for (final BlockPos pos : positions) {
			if (DomainBarrierCleanup.isOpenBoundaryHoleBlock(level, pos)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Delegates rounding of a centre to a block position to the shared mapping rules.
	 */
	private static BlockPos roundedCenterPos(final Vec3 center) {
		return DomainExpansionCoordinateMapping.roundedCenterPos(center);
	}

	/**
	 * Owns one slot's chunk loader and whether it is registered; lives in INTERIOR_RUNTIMES keyed
	 * by packed slot.
	 */
	private static final class InteriorRuntime {
		private final Vec3 center;
		private final Object chunkLoader;
		private boolean chunkLoaderRegistered;

		private InteriorRuntime(final Vec3 center, final Object chunkLoader) {
			this.center = center;
			this.chunkLoader = chunkLoader;
		}

		private Vec3 center() {
			return this.center;
		}

		private Object chunkLoader() {
			return this.chunkLoader;
		}

		private boolean chunkLoaderRegistered() {
			return this.chunkLoaderRegistered;
		}

		private void setChunkLoaderRegistered(final boolean chunkLoaderRegistered) {
			this.chunkLoaderRegistered = chunkLoaderRegistered;
		}
	}

	/**
	 * Target positions are in the linked level. sourceBoundary marks a boundary cell that affects
	 * portals.
	 */
	private record LinkedBarrierPatchContext(Session session, ServerLevel targetLevel, Set<BlockPos> targetPositions,
			boolean sourceIsExterior, boolean sourceBoundary) {
	}

	/**
	 * All fields are reachable only inside this class; the owner, sequence, exterior dimension and
	 * interior centre never change.
	 */
	private static final class Session {
		private final UUID ownerId;
		private final long sequenceId;
		private final ResourceKey<Level> exteriorDimension;
		/**
		 * Mutable because updateExteriorState re-reads it from the owner while preparing.
		 */
		private Vec3 exteriorCenter;
		private Vec3 exteriorPatternAnchor;
		/**
		 * Identifies the shared slot; isSameInterior compares sessions by it.
		 */
		private final Vec3 interiorCenter;
		private double baseExteriorBoundaryRadius;
		/**
		 * Follows radius changes; clash checks, placement and portals use it.
		 */
		private double exteriorBoundaryRadius;
		/**
		 * Kept equal to the base radius, so the interior does not grow with the exterior.
		 */
		private double interiorRadius;
		private double domainId;
		private boolean malevolentShrineDomain;
		private boolean openBarrierDomain;
		/**
		 * Exterior block positions of open boundary holes, used to drive portal placement.
		 */
		private final Set<BlockPos> domainBoundaryHoles = new HashSet<>();
		private final Map<DomainBoundaryFaceKey, List<Object>> boundaryPortals = new HashMap<>();
		private final Set<DomainBoundaryFaceKey> expiredBoundaryPortalKeys = new HashSet<>();
		/**
		 * Set once entities have been placed inside. Projected, releasing and neither are the
		 * three states the tick dispatches on.
		 */
		private boolean projected;
		/**
		 * Latches true and is never cleared.
		 */
		private boolean barrierBuildComplete;
		/**
		 * Keeps the completed shells from being rebuilt more than once.
		 */
		private boolean completedBarrierShellSynchronized;
		private boolean boundaryPortalSyncPending;
		private boolean releasing;

		/**
		 * The interior radius starts at the base radius, not the current one.
		 */
		private Session(final UUID ownerId, final ResourceKey<Level> exteriorDimension, final Vec3 exteriorCenter,
				final Vec3 exteriorPatternAnchor, final double baseExteriorBoundaryRadius,
				final Vec3 interiorCenter, final double radius, final double domainId,
				final boolean malevolentShrineDomain, final boolean openBarrierDomain) {
			this.ownerId = ownerId;
			this.sequenceId = nextSessionSequence++;
			this.exteriorDimension = exteriorDimension;
			this.exteriorCenter = exteriorCenter;
			this.exteriorPatternAnchor = exteriorPatternAnchor;
			this.interiorCenter = interiorCenter;
			this.baseExteriorBoundaryRadius = baseExteriorBoundaryRadius;
			this.exteriorBoundaryRadius = radius;
			this.interiorRadius = baseExteriorBoundaryRadius;
			this.domainId = domainId;
			this.malevolentShrineDomain = malevolentShrineDomain;
			this.openBarrierDomain = openBarrierDomain;
		}

		/**
		 * Reads everything from an owner in exterior coordinates; a missing centre keeps the
		 * previous one, and a missing anchor falls back to the owner's position.
		 */
		private void updateExteriorState(final Entity owner) {
			this.exteriorCenter = resolveDomainCenter(owner, this.exteriorCenter);
			this.exteriorPatternAnchor = resolveDomainPatternAnchor(owner, owner.m_20182_());
			this.baseExteriorBoundaryRadius = resolveDomainBaseRadius(owner);
			this.exteriorBoundaryRadius = resolveDomainRadius(owner);
			this.interiorRadius = this.baseExteriorBoundaryRadius;
			this.domainId = resolveDomainId(owner);
			this.malevolentShrineDomain = isMalevolentShrineDomain(owner);
			this.openBarrierDomain = owner instanceof LivingEntity livingEntity && isOpenBarrierEffect(livingEntity);
			updateBarrierBuildComplete(owner, this.exteriorBoundaryRadius);
		}

		/**
		 * The exterior centre is never changed here and the shrine flag only turns on. For a
		 * projected owner in the domain dimension, the radius lookups return this session's own
		 * values, so the radii change elsewhere, such as in onRadiusChanged.
		 */
		private void updateExteriorStateFromInterior(final Entity interiorOwner) {
			this.domainId = resolveDomainId(interiorOwner);
			this.malevolentShrineDomain = this.malevolentShrineDomain || isMalevolentShrineDomain(interiorOwner);
			this.openBarrierDomain = interiorOwner instanceof LivingEntity livingEntity && isOpenBarrierEffect(livingEntity);
			this.exteriorPatternAnchor = mapRelativePosition(resolveDomainPatternAnchor(interiorOwner, this.interiorPatternAnchor()),
					this.interiorCenter, this.exteriorCenter);
			this.exteriorBoundaryRadius = resolveExteriorBoundaryRadius(interiorOwner, this.exteriorBoundaryRadius);
			this.baseExteriorBoundaryRadius = resolveBaseExteriorBoundaryRadius(interiorOwner, this.baseExteriorBoundaryRadius);
			updateBarrierBuildComplete(interiorOwner, this.exteriorBoundaryRadius);
		}

		private boolean usesMalevolentShrineEntityFloorAnchor() {
			return this.malevolentShrineDomain;
		}

		/**
		 * True only when the rounded domain id equals 27.
		 */
		private boolean usesExteriorSceneVisuals() {
			return Math.round(this.domainId) == 27L;
		}

		/**
		 * Derived each time from the exterior anchor, so the interior anchor always follows the
		 * exterior one.
		 */
		private Vec3 interiorPatternAnchor() {
			return mapRelativePosition(this.exteriorPatternAnchor, this.exteriorCenter, this.interiorCenter);
		}

		/**
		 * Once true it stays true. Either an active closed domain or a completed closed build sets
		 * it.
		 */
		private void updateBarrierBuildComplete(final Entity owner, final double currentRadius) {
			if (this.barrierBuildComplete) {
				return;
			}
			this.barrierBuildComplete = DomainExpansionHookSupport.isClosedDomainActive(owner)
					|| DomainBarrierBuildService.isClosedBarrierBuildComplete(owner, currentRadius);
		}
	}

	/**
	 * Players get no full save; only persistent data, equipment, effects and curios are replayed
	 * onto them.
	 */
	private record RelocatedEntitySnapshot(@Nullable CompoundTag savedData, CompoundTag persistentData,
			Map<EquipmentSlot, ItemStack> equipment, List<MobEffectInstance> effects,
			List<JjaCuriosCompat.SlotStack> curiosStacks) {
		/**
		 * Equipment and effects are deep-copied so later changes on the source cannot leak into
		 * the snapshot.
		 */
		static RelocatedEntitySnapshot capture(final Entity entity) {
			CompoundTag savedData = null;
			if (!(entity instanceof ServerPlayer)) {
				savedData = new CompoundTag();
				entity.m_20240_(savedData);
			}
			final Map<EquipmentSlot, ItemStack> equipment = new HashMap<>();
			List<MobEffectInstance> effects = List.of();
			List<JjaCuriosCompat.SlotStack> curiosStacks = List.of();
			if (entity instanceof final LivingEntity livingEntity) {
				for (final EquipmentSlot slot : EQUIPMENT_SNAPSHOT_ORDER) {
					equipment.put(slot, livingEntity.m_6844_(slot).m_41777_());
				}
				effects = livingEntity.m_21220_().stream()
						.map(MobEffectInstance::new)
						.toList();
				curiosStacks = JjaCuriosCompat.snapshotNonEmptyStacks(livingEntity);
			}
			return new RelocatedEntitySnapshot(
					savedData,
					entity.getPersistentData().m_6426_(),
					Map.copyOf(equipment),
					List.copyOf(effects),
					List.copyOf(curiosStacks));
		}

		/**
		 * Non-players are reloaded from the save but keep the arrived rotation and are forced to
		 * the target position. Effects and equipment are reapplied as fresh copies, and players'
		 * inventory and menus are marked changed.
		 */
		void restore(final Entity entity, final Vec3 targetPos) {
			if (this.savedData != null) {
				final float yRot = entity.m_146908_();
				final float xRot = entity.m_146909_();
				entity.m_20258_(this.savedData.m_6426_());
				entity.m_7678_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, yRot, xRot);
			}
			replacePersistentData(entity, this.persistentData);
			if (entity instanceof final LivingEntity livingEntity) {
				for (final MobEffectInstance effect : this.effects) {
					livingEntity.m_7292_(new MobEffectInstance(effect));
				}
				for (final Map.Entry<EquipmentSlot, ItemStack> entry : this.equipment.entrySet()) {
					livingEntity.m_8061_(entry.getKey(), entry.getValue().m_41777_());
				}
				if (!this.curiosStacks.isEmpty()) {
					JjaCuriosCompat.setExactStacks(livingEntity, this.curiosStacks);
				}
				livingEntity.m_6210_();
			}
			if (entity instanceof final ServerPlayer player) {
				player.m_150109_().m_6596_();
				player.f_36095_.m_38946_();
				player.f_36096_.m_38946_();
			}
		}
	}

	/**
	 * UUIDs rather than references, so links can be re-resolved in the target level.
	 */
	private record TargetMemory(UUID entityId, @Nullable UUID targetId, @Nullable UUID lastHurtByMobId,
			@Nullable UUID lastHurtMobId) {
		@Nullable
		private static TargetMemory capture(final Entity entity) {
			if (!(entity instanceof final LivingEntity livingEntity)) {
				return null;
			}
			// Only mobs have an attack target; other living entities record just their hurt links.
			final LivingEntity target = entity instanceof final Mob mob ? mob.m_5448_() : null;
			final LivingEntity lastHurtByMob = livingEntity.m_21188_();
			final LivingEntity lastHurtMob = livingEntity.m_21214_();
			if (target == null && lastHurtByMob == null && lastHurtMob == null) {
				return null;
			}
			return new TargetMemory(entity.m_20148_(),
					target == null ? null : target.m_20148_(),
					lastHurtByMob == null ? null : lastHurtByMob.m_20148_(),
					lastHurtMob == null ? null : lastHurtMob.m_20148_());
		}

		/**
		 * Each link is restored only when the referenced entity is found in the same level.
		 */
		private void restore(final ServerLevel level) {
			final Entity entity = findEntity(level, this.entityId);
			if (!(entity instanceof final LivingEntity livingEntity)) {
				return;
			}
			if (entity instanceof final Mob mob && this.targetId != null) {
				final LivingEntity target = findLivingEntity(level, this.targetId);
				if (target != null) {
					mob.m_6710_(target);
				}
			}
			if (this.lastHurtByMobId != null) {
				final LivingEntity lastHurtByMob = findLivingEntity(level, this.lastHurtByMobId);
				if (lastHurtByMob != null) {
					livingEntity.m_6703_(lastHurtByMob);
				}
			}
			if (this.lastHurtMobId != null) {
				final LivingEntity lastHurtMob = findLivingEntity(level, this.lastHurtMobId);
				if (lastHurtMob != null) {
					livingEntity.m_21335_(lastHurtMob);
				}
			}
		}
	}
}
