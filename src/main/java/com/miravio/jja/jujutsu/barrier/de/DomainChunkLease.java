/*
 * Holds chunk-loader tickets for a domain's exterior and interior footprints, keyed by dimension
 * and packed chunk position. acquire installs both footprints, or releases everything and returns
 * null. A later radius change goes through prepareExteriorRadius, which tickets new chunks first
 * and returns a PreparedUpdate. Its commit drops tickets outside the new footprint, while
 * retainPreparedChunks keeps them all. A lease that cannot release all its tickets joins a static
 * pending set that retryPendingReleases works through.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.de.DomainPortalTransport.LoaderTicket;
import com.mojang.logging.LogUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

final class DomainChunkLease {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final Set<DomainChunkLease> PENDING_RELEASES = new LinkedHashSet<>();
	private final Map<ResourceKey<Level>, Map<Long, LoaderTicket>> loaders = new HashMap<>();
	private boolean released;

	private DomainChunkLease() {
	}

	@Nullable
	static DomainChunkLease acquire(ServerLevel exteriorLevel, ServerLevel interiorLevel, DomainSpaceTransform transform) {
		// Both levels must belong to the same server, and that server must pass m_18695_.
		// Otherwise no tickets are taken.
		if (exteriorLevel.m_7654_() != interiorLevel.m_7654_() || !exteriorLevel.m_7654_().m_18695_()) {
			return null;
		}

		DomainChunkLease lease = new DomainChunkLease();
		try {
			// The exterior footprint installs first. If the interior then fails, the release below
			// also drops the exterior tickets.
			if (lease.install(exteriorLevel, DomainNativeBarrierChunkFootprint.resolve(transform.exteriorCenter(), transform.exteriorRadius())) && lease.install(interiorLevel,
					DomainNativeBarrierChunkFootprint.resolve(transform.interiorCenter(), transform.interiorRadius()))) {
				return lease;
			}
			lease.release();
			return null;
		} catch (RuntimeException exception) {
			try {
				lease.release();
			} catch (RuntimeException releaseFailure) {
				exception.addSuppressed(releaseFailure);
			}
			LOGGER.error("Failed to synchronously load scaled domain chunks", exception);
			return null;
		}
	}

	@Nullable
	PreparedUpdate prepareExteriorRadius(ServerLevel exteriorLevel, Vec3 center, double radius) {
		try {
			return prepare(exteriorLevel, DomainNativeBarrierChunkFootprint.resolve(center, radius));
		} catch (RuntimeException exception) {
			LOGGER.error("Failed to update scaled domain chunk ownership", exception);
			return null;
		}
	}

	/**
	 * An empty footprint counts as failure, so acquire returns null rather than a lease with
	 * nothing ticketed in a world.
	 */
	private boolean install(ServerLevel level, Set<ChunkPos> chunks) {
		if (chunks.isEmpty()) {
			return false;
		}
		PreparedUpdate update = prepare(level, chunks);
		if (update == null) {
			return false;
		}
		// Committing right away releases any tickets this lease already held in the dimension
		// outside the new footprint.
		update.commit();
		return true;
	}

	@Nullable
	private PreparedUpdate prepare(ServerLevel level, Set<ChunkPos> targetChunks) {
		if (this.released) {

			throw new IllegalStateException("Domain chunk lease was already released");

		}
		if (!level.m_7654_().m_18695_()) {
			return null;
		}
		ResourceKey<Level> dimension = level.m_46472_();
		// Chunks that already have a ticket are reused. acquired records only the tickets created
		// by this call, so a failure undoes just those.
		Map<Long, LoaderTicket> existing = this.loaders.computeIfAbsent(dimension, ignored -> new HashMap<>());
		Set<Long> target = new HashSet<>();
		targetChunks.forEach(targetChunk -> target.add(targetChunk.m_45588_()));
		Set<Long> acquired = new LinkedHashSet<>();
		try {
			// Sorting by x and then z makes the load order repeatable.
			for (ChunkPos chunk : sorted(targetChunks)) {
				long key = chunk.m_45588_();
				if (existing.containsKey(key)) {
					continue;
				}
				LoaderTicket loader = ScaledDomainCoordinator.transport().createChunkLoader(dimension, chunk.f_45578_, chunk.f_45579_, 0);
				if (loader == null) {
					try {
						releaseSelected(existing, acquired);
					} finally {
						removeEmptyDimension(dimension, existing);
					}
					return null;
				}
				existing.put(key, loader);
				acquired.add(key);
				// The ticket is stored before this call, so an exception here is undone by the
				// catch below.
				level.m_6325_(chunk.f_45578_, chunk.f_45579_);
			}
		} catch (RuntimeException exception) {
			try {
				releaseSelected(existing, acquired);
			} catch (RuntimeException releaseFailure) {
				exception.addSuppressed(releaseFailure);
			} finally {
				removeEmptyDimension(dimension, existing);
			}
			throw exception;
		}
		// Chunks outside the target stay ticketed until the returned update is finished, so the
		// old and new footprints are both held in between.
		return new PreparedUpdate(this, dimension, target);
	}

	/**
	 * Each ticket leaves loaders only after its release succeeds. The lease is marked released
	 * only once loaders is empty; otherwise it is queued in PENDING_RELEASES. The first failure is
	 * rethrown, with later ones suppressed.
	 */
	void release() {
		if (this.released) {
			return;
		}
		RuntimeException failure = null;
		// Iterates over copies because removeEmptyDimension removes entries from loaders during
		// the loop.
		for (Map.Entry<ResourceKey<Level>, Map<Long, LoaderTicket>> entry : List.copyOf(this.loaders.entrySet())) {
			try {
				releaseSelected(entry.getValue(), List.copyOf(entry.getValue().keySet()));
			} catch (RuntimeException exception) {
				failure = appendFailure(failure, exception);
			}
			removeEmptyDimension(entry.getKey(), entry.getValue());
		}
		if (this.loaders.isEmpty()) {
			this.released = true;
			PENDING_RELEASES.remove(this);
		} else {
			PENDING_RELEASES.add(this);
		}
		if (failure != null) {
			throw failure;

		}
	}

	/**
	 * Iterates over a copy because a successful release removes the lease from the set. A failed
	 * lease is logged and stays pending.
	 */
	static void retryPendingReleases() {
		for (DomainChunkLease lease : List.copyOf(PENDING_RELEASES)) {
			try {
				lease.release();
			} catch (RuntimeException exception) {
				LOGGER.error("Failed to release pending scaled domain chunk tickets", exception);
			}
		}
	}

	/**
	 * Releases every ticket in the dimension whose key is not retained. For example, holding
	 * {A,B,C} with {B,C,D} retained releases A.
	 */
	private void finishUpdate(ResourceKey<Level> dimension, Set<Long> retainedChunks) {
		Map<Long, LoaderTicket> dimensionLoaders = this.loaders.get(dimension);
		if (dimensionLoaders == null) {
			return;
		}
		Set<Long> removed = new LinkedHashSet<>();
		for (Map.Entry<Long, LoaderTicket> entry : dimensionLoaders.entrySet()) {
			if (!retainedChunks.contains(entry.getKey())) {
				removed.add(entry.getKey());
			}
		}
		try {
			releaseSelected(dimensionLoaders, removed);
		} finally {
			removeEmptyDimension(dimension, dimensionLoaders);
		}
	}

	private static List<ChunkPos> sorted(Set<ChunkPos> chunks) {
		return chunks.stream().sorted(Comparator.comparingInt((ChunkPos chunk) -> chunk.f_45578_).thenComparingInt(chunk -> chunk.f_45579_)).toList();
	}

	private static void releaseSelected(Map<Long, LoaderTicket> tickets, Iterable<Long> keys) {
		RuntimeException failure = null;
		for (Long boxedKey : keys) {
			long key = boxedKey;
			LoaderTicket ticket = tickets.get(key);
			if (ticket == null) {
				continue;
			}
			try {
				ticket.release();
				// The two-argument remove drops the entry only if it still maps to this same
				// ticket.
				tickets.remove(key, ticket);
			} catch (RuntimeException exception) {
				failure = appendFailure(failure, exception);
			}
		}
		if (failure != null) {
			throw failure;

		}
	}

	private static RuntimeException appendFailure(@Nullable RuntimeException failure, RuntimeException exception) {
		if (failure == null) {
			return exception;

		}
		failure.addSuppressed(exception);
		return failure;
	}

	private void removeEmptyDimension(ResourceKey<Level> dimension, Map<Long, LoaderTicket> dimensionLoaders) {
		if (dimensionLoaders.isEmpty()) {
			this.loaders.remove(dimension);
		}
	}

	static final class PreparedUpdate {
		private final DomainChunkLease owner;
		private final ResourceKey<Level> dimension;
		private final Set<Long> target;
		private boolean finished;

		private PreparedUpdate(DomainChunkLease owner, ResourceKey<Level> dimension, Set<Long> target) {
			this.owner = owner;
			this.dimension = dimension;
			this.target = target;
		}

		void commit() {
			finish(this.target);
		}

		/**
		 * Ends the update without releasing anything, so chunks held before the prepare stay
		 * ticketed alongside the new ones.
		 */
		void retainPreparedChunks() {
			if (this.finished) {

				throw new IllegalStateException("Domain chunk update was already finished");

			}
			this.finished = true;
		}

		boolean isFinished() {
			return this.finished;
		}

		/**
		 * finished is set before the release, so an update whose release throws still counts as
		 * finished and cannot be retried through it.
		 */
		private void finish(Set<Long> retained) {
			if (this.finished) {

				throw new IllegalStateException("Domain chunk update was already finished");

			}
			this.finished = true;
			this.owner.finishUpdate(this.dimension, retained);
		}
	}
}
