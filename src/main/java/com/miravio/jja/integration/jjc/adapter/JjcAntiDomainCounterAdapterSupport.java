/*
 * Answers the anti-domain questions used by counter hooks through AntiDomainQuery.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainQuery;

import net.minecraft.world.entity.Entity;

final class JjcAntiDomainCounterAdapterSupport {
	private JjcAntiDomainCounterAdapterSupport() {
	}

	/**
	 * The Kusakabe counter is skipped only when the source owns a simple domain and its derived
	 * effects are suppressed; if either check is false, the counter runs.
	 */
	static boolean shouldSkipOwnedKusakabeCounter(Entity source) {
		return AntiDomainQuery.hasOwnedSimpleDomain(source)
				&& AntiDomainQuery.shouldSuppressSimpleDomainDerivedEffects(source);
	}

	static boolean shouldPreserveAntiDomainEffects(Entity source) {
		return AntiDomainQuery.shouldPreserveCounterAntiDomainEffects(source);
	}
}
