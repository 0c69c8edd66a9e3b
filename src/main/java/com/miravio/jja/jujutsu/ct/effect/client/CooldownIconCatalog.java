/*
 * Maps each cooldown effect kind to the item drawn in its icon and the scale used to draw it.
 * SPECS is built once when the class loads, spec() looks a kind up, and kinds() exposes the keys
 * read-only. Each spec holds an item supplier rather than an item, so the item is looked up when
 * the renderer calls the supplier, not when this class loads.
 */
package com.miravio.jja.jujutsu.ct.effect.client;

import com.miravio.jja.jujutsu.ct.effect.JjaMobEffectFactory;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Exact client cooldown icon registrations. */
final class CooldownIconCatalog {

    /**
     * These are multiplied onto the 16 px item around the frame centre: 1.125 x 16 = 18 fills the
     * 18 px frame exactly, while 1.3 gives 20.8 px and 1.35 gives 21.6 px, whose edges the frame
     * clips.
     */
    private static final float FULL_HEIGHT_ITEM_SCALE = 1.125F;
    private static final float ENDER_PEARL_SCALE = 1.3F;
    private static final float DOLL_SCALE = 1.35F;

    /**
     * Holds four entries; any other kind, such as RED_FLOWING_SCALE, has no icon here.
     */
    private static final Map<JjaMobEffectFactory.Kind, CooldownIconSpec> SPECS =
            createSpecs();

    private CooldownIconCatalog() {
    }

    /**
     * A kind with no entry fails at once with IllegalArgumentException, so a missing registration
     * shows up when the effect is built, not later at draw time.
     */
    static CooldownIconSpec spec(final JjaMobEffectFactory.Kind kind) {
        final CooldownIconSpec spec = SPECS.get(kind);
        if (spec == null) {
            throw new IllegalArgumentException(
                    "MobEffect has no cooldown icon: " + kind
            );
        }
        return spec;
    }

    static Set<JjaMobEffectFactory.Kind> kinds() {
        return Collections.unmodifiableSet(SPECS.keySet());
    }

    /**
     * The EnumMap is only a builder, and Map.copyOf turns it into an immutable map; the copy does
     * not keep enum order, so kinds() iterates in no fixed order.
     */
    private static Map<JjaMobEffectFactory.Kind, CooldownIconSpec> createSpecs() {
        final EnumMap<JjaMobEffectFactory.Kind, CooldownIconSpec> specs =
                new EnumMap<>(JjaMobEffectFactory.Kind.class);
        // The lambda defers reading the vanilla item field until the supplier is called.
        specs.put(
                JjaMobEffectFactory.Kind.TELEPORT,
                vanilla("ender_pearl", () -> Items.f_42584_, ENDER_PEARL_SCALE)
        );
        specs.put(
                JjaMobEffectFactory.Kind.DOLL,
                jjc(JjcItem.ITEM_DOLL, DOLL_SCALE)
        );
        specs.put(
                JjaMobEffectFactory.Kind.RIKA,
                jjc(JjcItem.RIKA_BODY_HELMET, FULL_HEIGHT_ITEM_SCALE)
        );
        specs.put(
                JjaMobEffectFactory.Kind.SUKUNA_SUPPRESSION,
                jjc(JjcItem.SUKUNA_FINGER, FULL_HEIGHT_ITEM_SCALE)
        );
        return Map.copyOf(specs);
    }

    /**
     * Builds an id in the "minecraft" namespace; in the renderer the id appears only in error
     * messages.
     */
    private static CooldownIconSpec vanilla(
            final String path,
            final Supplier<Item> itemSupplier,
            final float scale
    ) {
        return new CooldownIconSpec(
                ResourceLocation.fromNamespaceAndPath("minecraft", path),
                itemSupplier,
                scale
        );
    }

    /**
     * The id comes from the item's registry path in the "jujutsucraft" namespace, and JjcItems.get
     * runs on every supplier call.
     */
    private static CooldownIconSpec jjc(
            final JjcItem item,
            final float scale
    ) {
        return new CooldownIconSpec(
                ResourceLocation.fromNamespaceAndPath(
                        "jujutsucraft",
                        item.registryPath()
                ),
                () -> JjcItems.get(item),
                scale
        );
    }
}
