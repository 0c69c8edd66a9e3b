/*
 * Holds the supplier for the mastery item, which starts as a placeholder that throws
 * IllegalStateException naming its id until installMasteryItem replaces it, so installation must
 * happen before anything calls get. createMasteryItem builds a new MasterTwinnedBodyItem for that
 * installation, and addCreativeTabItems adds the installed item only to the tab whose key equals
 * JjcContentKeys.CREATIVE_TAB.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.world.jjc.content.JjcContentKeys;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class TwinnedBodyItems {

	public static Supplier<Item> ITEM_MASTER_TWINNED_BODY = uninitialized("item_master_twinned_body");

	private TwinnedBodyItems() {
	}

	public static Item createMasteryItem() {
		return new MasterTwinnedBodyItem();
	}

	public static void installMasteryItem(final Supplier<Item> item) {
		ITEM_MASTER_TWINNED_BODY = Objects.requireNonNull(item, "item");
	}

	@SubscribeEvent
	public static void addCreativeTabItems(final BuildCreativeModeTabContentsEvent event) {
		if (JjcContentKeys.CREATIVE_TAB.equals(event.getTabKey())) {
			// This calls get on the supplier, so it throws if the matching tab event fires before
			// installMasteryItem has run.
			event.m_246326_(ITEM_MASTER_TWINNED_BODY.get());
		}
	}

	private static <T> Supplier<T> uninitialized(final String id) {
		return () -> {
			throw new IllegalStateException("JJA content has not been registered: " + id);
		};
	}
}
