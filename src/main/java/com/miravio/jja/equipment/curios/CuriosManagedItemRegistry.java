package com.miravio.jja.equipment.curios;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The items the Curios armor override manages: every JJC armor piece. The list is taken from the
 * item registry once registration is over.
 */
public final class CuriosManagedItemRegistry {
    private static final String JJC_NAMESPACE = "jujutsucraft";

    private static volatile List<Item> managedItems;

    private CuriosManagedItemRegistry() {
    }

    public static void forEachManagedItem(Consumer<Item> consumer) {
        managedItems().forEach(consumer);
    }

    public static boolean isManaged(@Nullable Item item) {
        return item != null && managedItems().contains(item);
    }

    private static List<Item> managedItems() {
        List<Item> items = managedItems;
        if (items == null) {
            items = ForgeRegistries.ITEMS.getValues().stream()
                    .filter(item -> item instanceof ArmorItem)
                    .filter(item -> {
                        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                        return id != null && JJC_NAMESPACE.equals(id.m_135827_());
                    })
                    .toList();
            // An empty answer is not kept, so a lookup made before the items exist is retried.
            if (!items.isEmpty()) {
                managedItems = items;
            }
        }
        return items;
    }
}
