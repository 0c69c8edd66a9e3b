/*
 * Keeps the shadow storage menu type behind a replaceable supplier; installShadowStorage must run
 * before any get, or the default supplier throws IllegalStateException.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public final class MegumiShadowMenus {
    /**
     * Not final so installation can swap out the placeholder; a caller that copies this field
     * before installation still holds the throwing supplier.
     */
    public static Supplier<MenuType<MegumiShadowStorageMenu>> SHADOW_STORAGE = uninitialized("megumi_shadow_storage");

    private MegumiShadowMenus() {
    }

    /**
     * Passes all three arguments, including the network buffer, straight to the menu constructor.
     */
    public static MegumiShadowStorageMenu createStorageMenu(
            int containerId,
            Inventory playerInventory,
            FriendlyByteBuf buf
    ) {
        return new MegumiShadowStorageMenu(containerId, playerInventory, buf);
    }

    public static void installShadowStorage(Supplier<MenuType<MegumiShadowStorageMenu>> menu) {
        // A null supplier is rejected with a NullPointerException naming "menu".
        SHADOW_STORAGE = Objects.requireNonNull(menu, "menu");
    }

    // Placeholder that fails until the real registry entry is installed.
    private static <T> Supplier<T> uninitialized(String id) {
        return () -> {
            throw new IllegalStateException("JJA content has not been registered: " + id);
        };
    }
}
