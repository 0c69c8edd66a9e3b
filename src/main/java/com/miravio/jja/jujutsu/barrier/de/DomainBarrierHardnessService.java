/*
 * Computes how strongly a domain barrier resists being broken, as a break-damage threshold scaled
 * by a hardness multiplier. The multiplier comes from linked barrier projections and from every
 * active closed domain whose outer boundary covers the block, taking the larger of the two. A
 * source holding the Inverted Spear of Heaven or a Jacob's Ladder circle drops the threshold to
 * negative infinity. Without an open scope, active domains are gathered by scanning the level's
 * entities on every query. Inside a scope, a thread-local cache gathers them once per level and
 * reuses the list until every nested scope has closed.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.geometry.BarrierLatticeGeometry;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEffectiveMainHandService;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class DomainBarrierHardnessService {

    /**
     * Holds a cache only while its depth is above zero; removing it when depth reaches zero keeps
     * the thread from holding stale domain lists or level references.
     */
    private static final ThreadLocal<BlockDestroyHardnessCache> BLOCK_DESTROY_CACHE = new ThreadLocal<>();

    private DomainBarrierHardnessService() {
    }

    /**
     * Enters a per-thread barrier hardness cache for block-destroy checks. Active domain hardness
     * is collected once per level while the scope is open. The returned scope must be closed.
     */
    public static BlockDestroyScope enterBlockDestroyHardnessCache(@Nullable LevelAccessor world) {
        // A nested entry reuses the open cache whatever world it is given, but a first entry
        // starts a cache only for a ServerLevel; otherwise it returns a scope that does nothing
        // when closed.
        BlockDestroyHardnessCache existing = BLOCK_DESTROY_CACHE.get();
        if (existing == null && !(world instanceof ServerLevel)) {
            return BlockDestroyScope.noop();
        }
        BlockDestroyHardnessCache cache = existing == null ? new BlockDestroyHardnessCache() : existing;
        cache.depth++;
        if (existing == null) {
            BLOCK_DESTROY_CACHE.set(cache);
        }
        return new BlockDestroyScope(cache);
    }

    /**
     * Same counting as the scope form, but the finally block undoes the depth even if the action
     * throws. A null action returns at once and leaves the cache untouched.
     */
    public static void runWithBlockDestroyHardnessCache(@Nullable LevelAccessor world, Runnable action) {
        if (action == null) {
            return;
        }

        BlockDestroyHardnessCache existing = BLOCK_DESTROY_CACHE.get();
        if (existing == null && !(world instanceof ServerLevel)) {
            action.run();
            return;
        }

        BlockDestroyHardnessCache cache = existing == null ? new BlockDestroyHardnessCache() : existing;
        cache.depth++;
        if (existing == null) {
            BLOCK_DESTROY_CACHE.set(cache);
        }
        try {
            action.run();
        } finally {
            cache.depth--;
            if (cache.depth <= 0) {
                BLOCK_DESTROY_CACHE.remove();
            }
        }
    }

    public static final class BlockDestroyScope implements AutoCloseable {
        private final BlockDestroyHardnessCache cache;
        private boolean closed;

        private BlockDestroyScope(BlockDestroyHardnessCache cache) {
            this.cache = cache;
        }

        private static BlockDestroyScope noop() {
            return new BlockDestroyScope(null);
        }

        @Override
        public void close() {
            // The closed flag makes a second close a no-op, so depth drops only once per scope; a
            // no-op scope has no cache and only records that it closed.
            if (closed || cache == null) {
                closed = true;
                return;
            }
            closed = true;
            cache.depth--;
            if (cache.depth <= 0) {
                BLOCK_DESTROY_CACHE.remove();
            }
        }
    }

    /**
     * Example: base threshold 10 with multiplier 2.0 gives 20; a forced cancellation gives
     * negative infinity, which any damage exceeds.
     */
    public static double resolveBreakDamageThreshold(double baseThreshold,
                                                     @Nullable LevelAccessor world,
                                                     @Nullable BlockPos pos,
                                                     @Nullable Entity sourceEntity) {
        return resolveBreakDamageThreshold(
                baseThreshold,
                resolveHardnessMultiplier(world, pos, sourceEntity),
                isForcedTechniqueCancellation(sourceEntity)
        );
    }

    /**
     * Threshold from radii alone; this overload never takes the forced-cancellation path.
     */
    public static double resolveBreakDamageThreshold(double baseThreshold, double baseRadius, double currentRadius) {
        return resolveBreakDamageThreshold(baseThreshold, computeHardnessMultiplier(baseRadius, currentRadius), false);
    }

    /**
     * Package-visible so the threshold rule can be exercised with plain values instead of a level
     * and entity.
     */
    static double resolveBreakDamageThreshold(double baseThreshold, double hardnessMultiplier, boolean forcedTechniqueCancellation) {
        return forcedTechniqueCancellation ? Double.NEGATIVE_INFINITY : baseThreshold * hardnessMultiplier;
    }

    public static double resolveHardnessMultiplier(@Nullable LevelAccessor world,
                                                   @Nullable BlockPos pos,
                                                   @Nullable Entity sourceEntity) {
        // A non-server world or a missing position yields the neutral multiplier 1.0.
        if (!(world instanceof ServerLevel level) || pos == null) {
            return 1.0;
        }

        double multiplier = 1.0;
        // The linked multiplier counts only when positive and finite; otherwise the starting 1.0
        // stands.
        double linkedMultiplier = DomainBarrierProjectionRuntime.resolveLinkedBarrierHardnessMultiplier(level, pos);
        if (isPositiveFinite(linkedMultiplier)) {
            multiplier = linkedMultiplier;
        }

        double activeMultiplier = resolveActiveDomainHardnessMultiplier(level, pos);
        if (isPositiveFinite(activeMultiplier)) {
            // Example: linked 1.5 and active 3.0 give 3.0. With no usable linked value, an active
            // 0.8 replaces 1.0, so a grown domain can lower hardness. An active NaN means no
            // domain covers the position and leaves the current value.
            multiplier = isPositiveFinite(linkedMultiplier) ? Math.max(multiplier, activeMultiplier) : activeMultiplier;
        }

        return multiplier;
    }

    /**
     * Example: a base radius of 20 shrunk to a current radius of 10 gives 2.0, making a smaller
     * domain harder. The positivity check also rules out division by zero.
     */
    public static double computeHardnessMultiplier(double baseRadius, double currentRadius) {
        if (!isPositiveFinite(baseRadius) || !isPositiveFinite(currentRadius)) {
            return 1.0;
        }
        return baseRadius / currentRadius;
    }

    /**
     * An Inverted Spear of Heaven in the main hand or a Jacob's Ladder circle as the source always
     * breaks the barrier, regardless of hardness.
     */
    private static boolean isForcedTechniqueCancellation(@Nullable Entity sourceEntity) {
        return isForcedTechniqueCancellation(
                TwinnedBodyEffectiveMainHandService.hasMatching(sourceEntity, stack -> stack.m_41720_() == JjcItems.get(JjcItem.INVERTED_SPEAR_OF_HEAVEN)),
                JjcEntityTypes.is(sourceEntity, JjcEntityType.ENTITY_JACOBS_LADDER_CIRCLE)
        );
    }

    static boolean isForcedTechniqueCancellation(boolean invertedSpearOfHeaven, boolean jacobsLadderCarrier) {
        return invertedSpearOfHeaven || jacobsLadderCarrier;
    }

    private static double resolveActiveDomainHardnessMultiplier(ServerLevel level, BlockPos pos) {
        BlockDestroyHardnessCache cache = BLOCK_DESTROY_CACHE.get();
        // With a scope open, the entity scan runs once per level for the whole scope; otherwise
        // each call scans again.
        return cache != null
                ? resolveActiveDomainHardnessMultiplier(cache.activeDomains(level), pos)
                : resolveActiveDomainHardnessMultiplier(collectActiveDomainHardness(level), pos);
    }

    private static double resolveActiveDomainHardnessMultiplier(List<ActiveDomainHardness> activeDomains, BlockPos pos) {
        // NaN stands for no covering domain; collected entries are all positive and finite, so the
        // first covering domain replaces it and later ones keep the largest value.
        double multiplier = Double.NaN;
        for (ActiveDomainHardness activeDomain : activeDomains) {
            if (BarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(activeDomain.center(), pos, activeDomain.currentRadius())) {
                multiplier = isPositiveFinite(multiplier)
                        ? Math.max(multiplier, activeDomain.multiplier())
                        : activeDomain.multiplier();
            }
        }
        return multiplier;
    }

    private static List<ActiveDomainHardness> collectActiveDomainHardness(ServerLevel level) {
        List<ActiveDomainHardness> activeDomains = new ArrayList<>();
        // The configured radius is read once per scan and shared by every candidate's base and
        // current radius.
        double configuredRadius = DomainExpansionConfiguredRadiusSync.getConfiguredRadius();
        for (Entity candidate : level.m_8583_()) {
            // Only living entities with an active closed domain and a known center count;
            // multipliers that are not positive and finite are dropped, so every stored entry is
            // usable.
            if (!(candidate instanceof LivingEntity livingEntity) || !DomainExpansionRadiusService.isClosedDomainActive(livingEntity)) {
                continue;
            }

            Vec3 center = JjcDomainState.center(candidate);
            if (center == null) {
                continue;
            }

            double baseRadius = DomainExpansionRadiusRuntime.resolveBaseRadius(candidate, configuredRadius);
            double currentRadius = DomainExpansionRadiusRuntime.resolveCurrentRadius(candidate, configuredRadius);
            double candidateMultiplier = computeHardnessMultiplier(baseRadius, currentRadius);
            if (isPositiveFinite(candidateMultiplier)) {
                activeDomains.add(new ActiveDomainHardness(center, baseRadius, currentRadius, candidateMultiplier));
            }
        }
        return activeDomains;
    }

    private static boolean isPositiveFinite(double value) {
        return value > 0.0 && Double.isFinite(value);
    }

    private static final class BlockDestroyHardnessCache {
        /**
         * Keyed by level identity; each level's list is built on first request and stays unchanged
         * for the rest of the scope, even if domains change meanwhile.
         */
        private final Map<ServerLevel, List<ActiveDomainHardness>> activeDomainsByLevel = new IdentityHashMap<>();
        private int depth;

        private List<ActiveDomainHardness> activeDomains(ServerLevel level) {
            return activeDomainsByLevel.computeIfAbsent(level, DomainBarrierHardnessService::collectActiveDomainHardness);
        }
    }

    private record ActiveDomainHardness(Vec3 center, double baseRadius, double currentRadius, double multiplier) {
    }
}
