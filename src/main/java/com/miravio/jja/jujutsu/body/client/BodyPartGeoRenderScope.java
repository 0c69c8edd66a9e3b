/*
 * Holds per-thread render settings (a single part to draw alone, a wound overlay and an arm
 * override) that are in effect while a Runnable runs and are read by the renderers it calls.
 * Scopes nest: each saves the previous value and restores it afterwards.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyPart;

import javax.annotation.Nullable;

public final class BodyPartGeoRenderScope {
	private static final ThreadLocal<BodyPart> ONLY_PART = new ThreadLocal<>();
	private static final ThreadLocal<Integer> WOUND_OVERLAY = new ThreadLocal<>();
	private static final ThreadLocal<BodyPart> ARM_OVERRIDE = new ThreadLocal<>();

	private BodyPartGeoRenderScope() {
	}

	public static void renderOnly(BodyPart part, int woundOverlay, Runnable body) {
		BodyPart oldPart = ONLY_PART.get();
		Integer oldOverlay = WOUND_OVERLAY.get();
		ONLY_PART.set(part);
		WOUND_OVERLAY.set(woundOverlay);
		try {
			body.run();
		} finally {
			restore(ONLY_PART, oldPart);
			restore(WOUND_OVERLAY, oldOverlay);
		}
	}

	public static void withArmOverride(BodyPart part, Runnable body) {
		BodyPart old = ARM_OVERRIDE.get();
		ARM_OVERRIDE.set(part);
		try {
			body.run();
		} finally {
			restore(ARM_OVERRIDE, old);
		}
	}

	@Nullable
	public static BodyPart onlyPart() {
		return ONLY_PART.get();
	}

	@Nullable
	public static Integer woundOverlay() {
		return WOUND_OVERLAY.get();
	}

	@Nullable
	public static BodyPart armOverride() {
		return ARM_OVERRIDE.get();
	}

	private static <T> void restore(ThreadLocal<T> holder, @Nullable T old) {
		// Removing rather than storing null leaves the thread-local empty outside any scope, so
		// the getters return null there.
		if (old == null) holder.remove();
		else holder.set(old);
	}
}
