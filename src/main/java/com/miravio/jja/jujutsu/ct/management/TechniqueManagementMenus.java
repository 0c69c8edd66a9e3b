/*
 * Static access point for the menu type and the client-side menu factory. TECHNIQUE_MANAGEMENT
 * throws until install supplies the registered type. invalidate lets event handlers mark a
 * player's open menu as stale without holding a reference to it.
 */
package com.miravio.jja.jujutsu.ct.management;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

/** Platform-facing menu factories for unified technique management. */
public final class TechniqueManagementMenus {
    /**
     * Starts as a supplier that throws, so using the menu type before registration fails with a
     * named error.
     */
    public static Supplier<MenuType<TechniqueManagementMenu>> TECHNIQUE_MANAGEMENT =
            uninitialized();

    private TechniqueManagementMenus() {}

    /** Client menu factory that reads the initial state from the open data. */
    public static TechniqueManagementMenu create(
            int containerId,
            Inventory inventory,
            FriendlyByteBuf data) {
        // Reads the initial state from the data buffer, which holds the output of
        // TechniqueManagementInitialState.write, and builds the menu from it.
        return new TechniqueManagementMenu(
                containerId, inventory, TechniqueManagementInitialState.read(data));
    }

    /**
     * Replaces the throwing placeholder. A null supplier is rejected.
     */
    public static void install(Supplier<MenuType<TechniqueManagementMenu>> menu) {
        TECHNIQUE_MANAGEMENT = Objects.requireNonNull(menu, "menu");
    }

    /**
     * Does nothing unless the player's f_36096_ is a technique management menu. In that case every
     * page is marked dirty.
     */
    public static void invalidate(ServerPlayer player) {
        if (player.f_36096_ instanceof TechniqueManagementMenu menu) {
            menu.markDirty(player);
        }
    }

    /**
     * The exception is thrown only when the supplier's get is called, not when the placeholder is
     * created.
     */
    private static <T> Supplier<T> uninitialized() {
        return () -> {
            throw new IllegalStateException(
                    "JJA content has not been registered: technique_management");
        };
    }
}
