/*
 * Hands out arena centers from static, server-wide state. Freed centers are reused first in
 * release order, and otherwise new ones come from a square spiral around the origin. initialize
 * must run before acquire or retain return anything. Once disabled, both return null until the
 * next initialize or shutdown.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

final class DomainArenaPool {

	private static final Logger LOGGER = LogUtils.getLogger();
	private static final Deque<Vec3> FREE = new ArrayDeque<>();
	private static final Map<Vec3, DomainArenaLease> LEASED = new HashMap<>();
	private static int nextSlotIndex;
	private static boolean initialized;
	private static boolean disabled;

	private DomainArenaPool() {
	}

	static void initialize(MinecraftServer server) {
		shutdown();
		initialized = true;
		// With portals off or the transport unavailable the pool stays enabled; only a null
		// m_129880_ result for the domain dimension disables it.
		if (!ScaledDomainCoordinator.areScaledDomainBoundaryPortalsEnabled()
				|| !ScaledDomainCoordinator.transport().isAvailable()) {
			return;
		}
		if (server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION) == null) {
			disable();
		}
	}

	@Nullable
	static DomainArenaLease acquire() {
		if (!initialized || disabled) {
			return null;
		}
		Vec3 center = FREE.isEmpty() ? spiralCenter(nextSlotIndex++) : FREE.removeFirst();
		DomainArenaLease lease = new DomainArenaLease(center);
		LEASED.put(lease.center(), lease);
		return lease;
	}

	@Nullable
	static DomainArenaLease retain(Vec3 center) {
		if (!initialized || disabled) {
			return null;
		}
		DomainArenaLease lease = LEASED.get(center);
		if (lease != null) {
			lease.retain();
		}
		return lease;
	}

	/**
	 * Only the release that drops the count to zero unregisters the lease. Its center rejoins the
	 * free queue only while the pool is live.
	 */
	static void release(DomainArenaLease lease) {
		if (!lease.releaseReference()) {
			return;
		}
		LEASED.remove(lease.center());
		if (initialized && !disabled) {
			FREE.addLast(lease.center());
		}
	}

	static void shutdown() {
		FREE.clear();
		LEASED.clear();
		nextSlotIndex = 0;
		initialized = false;
		disabled = false;
	}

	static void disableForServerLifetime() {
		disable();
	}

	/**
	 * Ring L covers indexes (2L-1)^2 to (2L+1)^2-1 and walks four sides of 2L slots each. Example:
	 * index 9 gives layer 2, side 4 and offset 0, so x=2 and z=-1, and the center is (2000, 0,
	 * -1000). Index 1 gives (1000, 0, 0).
	 */
	static Vec3 spiralCenter(int index) {
		if (index < 0) {
			throw new IllegalArgumentException("Arena index must be non-negative");
		}
		if (index == 0) {
			return Vec3.f_82478_;
		}
		int layer = (int) Math.ceil((Math.sqrt(index + 1.0) - 1.0) / 2.0);
		int side = layer * 2;
		int offset = index - ((2 * layer - 1) * (2 * layer - 1));
		int x;
		int z;
		if (offset < side) {
			x = layer;
			z = -layer + 1 + offset;
		} else if (offset < side * 2) {
			x = layer - 1 - (offset - side);
			z = layer;
		} else if (offset < side * 3) {
			x = -layer;
			z = layer - 1 - (offset - side * 2);
		} else {
			x = -layer + 1 + (offset - side * 3);
			z = -layer;
		}
		return new Vec3(x * 1000.0, 0.0, z * 1000.0);
	}

	/**
	 * Only the free queue is dropped; leased entries and the slot counter stay as they are.
	 */
	private static void disable() {
		FREE.clear();
		disabled = true;
		LOGGER.error("Scaled domains are disabled for this server lifetime");
	}

}
