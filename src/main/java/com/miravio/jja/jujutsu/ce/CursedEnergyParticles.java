package com.miravio.jja.jujutsu.ce;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Per-thread particle context: while a context is open, CE particles spawned by JJC code take the
 * color of the context's owner. Contexts nest; each enter must be paired with one exit.
 */
public final class CursedEnergyParticles {
	private static final ThreadLocal<Deque<Context>> CONTEXTS = ThreadLocal.withInitial(ArrayDeque::new);

	private CursedEnergyParticles() {
	}

	public static void enter(@Nullable Entity source) {
		enter(source, null);
	}

	/**
	 * The owner is the explicit owner, else the source's particle owner, else the source itself.
	 */
	public static void enter(@Nullable Entity source, @Nullable Entity explicitOwner) {
		Entity owner = CEColorService.resolveParticleOwner(source, explicitOwner);
		CONTEXTS.get().push(new Context(source, owner != null ? owner : source));
	}

	/**
	 * An exit without an open context does nothing.
	 */
	public static void exit() {
		Deque<Context> contexts = CONTEXTS.get();
		if (!contexts.isEmpty()) {
			contexts.pop();
		}
	}

	static boolean hasContext() {
		return !CONTEXTS.get().isEmpty();
	}

	@Nullable
	static Entity currentSource() {
		Context context = CONTEXTS.get().peek();
		return context == null ? null : context.source();
	}

	@Nullable
	static Entity currentOwner() {
		Context context = CONTEXTS.get().peek();
		return context == null ? null : context.owner();
	}

	private record Context(@Nullable Entity source, @Nullable Entity owner) {
	}
}
