/*
 * Builds the pudding food item and adds it to the mod's creative tab. PUDDING starts as a supplier
 * that throws IllegalStateException until installPudding replaces it. addCreativeTabItems
 * therefore must run only after registration has installed the real supplier.
 */
package com.miravio.jja.equipment.item;

import com.miravio.jja.world.jjc.content.JjcContentKeys;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class JjaItems {
    private static final FoodProperties PUDDING_FOOD = new FoodProperties.Builder()
            .m_38760_(4)
            .m_38758_(0.3F)
            .m_38767_();

    /**
     * Public and reassignable; installPudding swaps in the registered supplier.
     */
    public static Supplier<Item> PUDDING = uninitialized("pudding");

    private JjaItems() {
    }

    public static Item createPudding() {
        return new Item(new Item.Properties().m_41489_(PUDDING_FOOD));
    }

    public static void installPudding(Supplier<Item> pudding) {
        PUDDING = Objects.requireNonNull(pudding, "pudding");
    }

    @SubscribeEvent
    public static void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        // Events for other tabs return early, so pudding appears only in the content tab.
        if (!JjcContentKeys.CREATIVE_TAB.equals(event.getTabKey())) {
            return;
        }
        event.m_246326_(PUDDING.get());
    }

    private static <T> Supplier<T> uninitialized(String id) {
        // Deferring the throw to get() lets the class load and the field exist before registration
        // runs.
        return () -> {
            throw new IllegalStateException("JJA content has not been registered: " + id);
        };
    }
}
