/*
 * Holds the Rika inventory menu type supplier. Until installRikaInventory replaces it, calling it
 * throws IllegalStateException naming the id.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public final class OkkotsuRikaMenus {
    public static Supplier<MenuType<OkkotsuRikaInventoryMenu>> RIKA_INVENTORY = uninitialized("okkotsu_rika_inventory");

    private OkkotsuRikaMenus() {
    }

    /**
     * Passes the buffer to the menu constructor that does not read it, so this menu is backed by
     * an empty 27-slot SimpleContainer.
     */
    public static OkkotsuRikaInventoryMenu createInventoryMenu(int windowId, Inventory playerInventory, FriendlyByteBuf data) {
        return new OkkotsuRikaInventoryMenu(windowId, playerInventory, data);
    }

    public static void installRikaInventory(Supplier<MenuType<OkkotsuRikaInventoryMenu>> menu) {
        RIKA_INVENTORY = Objects.requireNonNull(menu, "menu");
    }

    private static <T> Supplier<T> uninitialized(String id) {
        return () -> {
            throw new IllegalStateException("JJA content has not been registered: " + id);
        };
    }
}
