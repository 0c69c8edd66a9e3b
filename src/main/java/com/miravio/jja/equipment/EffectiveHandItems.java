/*
 * Static hook that forwards each hurtMatching call to whichever Handler the most recent install
 * supplied; install rejects null with a NullPointerException whose message is installedHandler.
 */
package com.miravio.jja.equipment;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class EffectiveHandItems {
    /**
     * Default no-op, so hurtMatching does nothing before install; this field is not volatile,
     * unlike the port in CuriosInventory.
     */
    private static Handler handler = (player, predicate, amount) -> {
    };

    private EffectiveHandItems() {
    }

    public static void install(Handler installedHandler) {
        handler = Objects.requireNonNull(installedHandler, "installedHandler");
    }

    public static void hurtMatching(
            Player player,
            Predicate<ItemStack> predicate,
            int amount) {
        handler.hurtMatching(player, predicate, amount);
    }

    @FunctionalInterface
    public interface Handler {
        void hurtMatching(Player player, Predicate<ItemStack> predicate, int amount);
    }
}
