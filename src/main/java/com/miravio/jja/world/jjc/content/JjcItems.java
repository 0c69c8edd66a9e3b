/*
 * Follows the same pattern as JjcEffects, for items. install replaces the volatile JjcItemPort,
 * and get resolves through it, rejecting a null result with a message naming the item.
 */
package com.miravio.jja.world.jjc.content;

import java.util.Objects;

import net.minecraft.world.item.Item;

/**
 * Facade for JJC items owned by JJA behavior.
 */
public final class JjcItems {
    /**
     * The default port throws IllegalStateException, so calls made before install fail loudly.
     */
    private static volatile JjcItemPort port = item -> {
        throw new IllegalStateException("JJC item port has not been installed");
    };

    private JjcItems() {
    }

    public static void install(JjcItemPort itemPort) {
        port = Objects.requireNonNull(itemPort, "itemPort");
    }

    public static Item get(JjcItem item) {
        return Objects.requireNonNull(
                port.resolve(item),
                () -> "JJC did not provide item " + item
        );
    }
}
