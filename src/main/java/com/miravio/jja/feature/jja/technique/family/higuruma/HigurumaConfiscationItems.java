/*
 * Holds a deferred item register under the "jja" namespace with one entry, the transparent
 * confiscated armor placeholder. register must be called with the mod event bus, or that entry is
 * never created.
 */
package com.miravio.jja.feature.jja.technique.family.higuruma;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class HigurumaConfiscationItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "jja");

    /**
     * HigurumaConfiscationService uses this item as the placeholder for confiscated Mahoraga
     * helmets.
     */
    public static final RegistryObject<Item> TRANSPARENT_CONFISCATED_ARMOR =
            ITEMS.register("transparent_confiscated_armor", TransparentConfiscatedArmorItem::new);

    private HigurumaConfiscationItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
