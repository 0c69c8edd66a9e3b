/*
 * Turns barrier block changes on the server into queued link mutations and replays them later
 * through the immersive portals service. A closed barrier becoming a hole is queued as an open,
 * and a hole becoming a closed barrier inside the domain dimension is queued as a restore. A
 * thread-local flag is set while a replay or a wrapped action runs, so block changes caused by the
 * sync itself are not queued again. The queue is a static insertion-ordered set, drained oldest
 * first, up to a fixed number per flush call.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class DomainExpansionDimensionLinkService {

  /**
   * Mutations beyond this count stay queued for the next flush call.
   */
  private static final int MAX_QUEUED_MUTATIONS_PER_TICK = 1024;
  /**
   * The flag is saved and restored around each use rather than cleared, so nested sync sections
   * keep the outer value.
   */
  private static final ThreadLocal<Boolean> SYNCING = ThreadLocal.withInitial(() -> false);
  /**
   * Keeps order of latest arrival; a mutation queued again before the next flush moves to the end.
   */
  private static final Set<QueuedLinkedBarrierMutation> QUEUED_MUTATIONS = new LinkedHashSet<>();

  private DomainExpansionDimensionLinkService() {}

  /**
   * Unlike the restore case, an open is queued from any server level, not only the domain
   * dimension.
   */
  public static void recordLinkedBarrierHoleOpen(
      LevelAccessor world,
      BlockPos pos,
      BlockState oldState,
      BlockState newState
  ) {
    if (!isLinkedBarrierMutationCandidate(world, pos, oldState, newState)) {
      return;
    }
    boolean oldClosedBarrier = DomainBarrierCleanup.isBarrierBlock(oldState)
        && !DomainBarrierCleanup.isDomainHoleBlock(oldState);
    if (!oldClosedBarrier || !DomainBarrierCleanup.isDomainHoleBlock(newState)) {
      return;
    }
    queueMutation((ServerLevel) world, pos, MutationKind.OPEN);
  }

  public static void recordLinkedBarrierHoleRestored(
      LevelAccessor world,
      BlockPos pos,
      BlockState oldState,
      BlockState newState
  ) {
    if (!isLinkedBarrierMutationCandidate(world, pos, oldState, newState)) {
      return;
    }
    boolean newClosedBarrier = DomainBarrierCleanup.isBarrierBlock(newState)
        && !DomainBarrierCleanup.isDomainHoleBlock(newState);
    if (!DomainBarrierCleanup.isDomainHoleBlock(oldState) || !newClosedBarrier) {
      return;
    }
    ServerLevel sourceLevel = (ServerLevel) world;
    if (sourceLevel.m_46472_() != DomainExpansionImmersivePortalsService.DOMAIN_DIMENSION) {
      return;
    }
    queueMutation(sourceLevel, pos, MutationKind.RESTORE);
  }

  /**
   * Each polled mutation is removed from the queue before its level is looked up.
   */
  static void flushQueuedLinkedBarrierMutations(@Nullable MinecraftServer server) {
    if (server == null || QUEUED_MUTATIONS.isEmpty()) {
      return;
    }
    // Mutations whose level is unloaded still count toward the per-tick budget.
    for (int processed = 0; processed < MAX_QUEUED_MUTATIONS_PER_TICK; processed++) {
      QueuedLinkedBarrierMutation mutation = pollQueuedMutation();
      if (mutation == null) {
        return;
      }
      ServerLevel sourceLevel = server.m_129880_(mutation.dimension());
      // If the level is not loaded, the mutation is dropped and is not queued again.
      if (sourceLevel == null) {
        continue;
      }
      boolean previous = SYNCING.get();
      SYNCING.set(true);
      try {
        if (mutation.kind() == MutationKind.OPEN) {
          DomainExpansionImmersivePortalsService.syncLinkedBarrierHoleOpen(sourceLevel, mutation.pos());
        } else {
          DomainExpansionImmersivePortalsService.syncLinkedBarrierHoleRestored(sourceLevel, mutation.pos());
        }
      } finally {
        SYNCING.set(previous);
      }
    }
  }

  static boolean isBarrierSyncing() {
    // Comparing against Boolean.TRUE also treats a null value as false.
    return Boolean.TRUE.equals(SYNCING.get());
  }

  static boolean callWithLinkedBarrierSync(BooleanSupplier action) {
    boolean previous = SYNCING.get();
    SYNCING.set(true);
    try {
      return action.getAsBoolean();
    } finally {
      SYNCING.set(previous);
    }
  }

  private static boolean isLinkedBarrierMutationCandidate(
      LevelAccessor world,
      BlockPos pos,
      BlockState oldState,
      BlockState newState
  ) {
    // Client-side worlds, null arguments, and updates whose old and new states are equal are all
    // ignored.
    return !isBarrierSyncing()
        && world instanceof ServerLevel
        && pos != null
        && oldState != null
        && newState != null
        && !oldState.equals(newState);
  }

  private static void queueMutation(ServerLevel sourceLevel, BlockPos pos, MutationKind kind) {
    QueuedLinkedBarrierMutation mutation =
        new QueuedLinkedBarrierMutation(sourceLevel.m_46472_(), pos.m_7949_(), kind);
    // Records compare by dimension, position and kind, so an open and a restore for the same block
    // are kept as separate entries, each in its own arrival order.
    QUEUED_MUTATIONS.remove(mutation);
    QUEUED_MUTATIONS.add(mutation);
  }

  @Nullable
  private static QueuedLinkedBarrierMutation pollQueuedMutation() {
    Iterator<QueuedLinkedBarrierMutation> iterator = QUEUED_MUTATIONS.iterator();
    if (!iterator.hasNext()) {
      return null;
    }
    QueuedLinkedBarrierMutation mutation = iterator.next();
    iterator.remove();
    return mutation;
  }

  private enum MutationKind {
    OPEN,
    RESTORE
  }

  private record QueuedLinkedBarrierMutation(ResourceKey<Level> dimension, BlockPos pos, MutationKind kind) {}
}
