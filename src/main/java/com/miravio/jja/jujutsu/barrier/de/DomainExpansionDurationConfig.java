/*
 * Exposes the normal, unstable and fatigue domain expansion durations, each read from
 * BarrierSettings on every call.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierSettings;

final class DomainExpansionDurationConfig {
	private DomainExpansionDurationConfig() {}
	public static int getDomainExpansionDuration() {
		return BarrierSettings.domainExpansionDuration();
	}

	public static int getUnstableDuration() {
		return BarrierSettings.unstableDomainExpansionDuration();
	}

	public static int getDomainFatigueDuration() {
		return BarrierSettings.domainExpansionFatigueDuration();
	}

}
