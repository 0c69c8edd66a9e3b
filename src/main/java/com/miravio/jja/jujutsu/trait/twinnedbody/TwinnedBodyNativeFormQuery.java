/*
 * Holds a replaceable entity predicate that answers false for every entity until install swaps in
 * a non-null one; isAlternatePerfectForm, visible only inside this package, tests the entity
 * against whichever predicate is current.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;

public final class TwinnedBodyNativeFormQuery {

	private static Predicate<Entity> alternatePerfectForm = entity -> false;

	private TwinnedBodyNativeFormQuery() {
	}

	public static void install(final Predicate<Entity> alternatePerfectForm) {
		TwinnedBodyNativeFormQuery.alternatePerfectForm = Objects.requireNonNull(alternatePerfectForm, "alternatePerfectForm");
	}

	static boolean isAlternatePerfectForm(final Entity entity) {
		return alternatePerfectForm.test(entity);
	}
}
