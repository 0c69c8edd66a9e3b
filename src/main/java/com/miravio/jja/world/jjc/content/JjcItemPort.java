package com.miravio.jja.world.jjc.content;

import net.minecraft.world.item.Item;

/**
 * Narrow JJC item adapter.
 */
public interface JjcItemPort {
    /**
     * Returning null here makes JjcItems.get throw a message that names the item.
     */
    Item resolve(JjcItem item);
}
