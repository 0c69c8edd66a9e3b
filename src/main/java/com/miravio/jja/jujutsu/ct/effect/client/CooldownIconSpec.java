package com.miravio.jja.jujutsu.ct.effect.client;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * One cooldown subject drawn inside the 18x18 MobEffect icon frame.
 *
 * The item is scaled from its centre and clipped to that frame.
 */
record CooldownIconSpec(
        ResourceLocation itemId,
        Supplier<Item> itemSupplier,
        float scale
) {

    /**
     * Rejects NaN, infinities, zero and negative scales before any drawing can use them.
     */
    CooldownIconSpec {
        Objects.requireNonNull(itemId, "itemId");
        Objects.requireNonNull(itemSupplier, "itemSupplier");
        if (!Float.isFinite(scale) || scale <= 0.0F) {
            throw new IllegalArgumentException(
                    "scale must be finite and positive"
            );
        }
    }
}
