/*
 * Keeps every server level's domain runtime radius equal to the configured barrier radius. refresh
 * writes the value to all levels when markDirty has been called since the last write or when any
 * level differs, then clears the flag.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierSettings;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainRuntimes;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

final class DomainExpansionConfiguredRadiusSync {
	/**
	 * Starts true, so the first refresh with a server always writes.
	 */
	private static boolean dirty = true;
	private DomainExpansionConfiguredRadiusSync() {}
	public static void markDirty() {
		dirty = true;
	}

	public static double getConfiguredRadius() {
		return BarrierSettings.domainExpansionRadius();
	}

	public static void refresh(@Nullable MinecraftServer server) {
		if (server == null) {
			return;
		}
		double configuredRadius = getConfiguredRadius();
		boolean needsSync = dirty;
		for (ServerLevel level : server.m_129785_()) {
			// Double.compare, unlike ==, treats NaN as equal to NaN and tells 0.0 apart from -0.0.
			if (Double.compare(JjcDomainRuntimes.radius(level), configuredRadius) != 0) {
				needsSync = true;
				break;
			}
		}
		if (!needsSync) {
			return;
		}
		for (ServerLevel level : server.m_129785_()) {
			JjcDomainRuntimes.setRadius(level, configuredRadius);
		}
		// Cleared only after every level has been written.
		dirty = false;
	}
}
