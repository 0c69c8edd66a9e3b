package com.miravio.jja.jujutsu.ct.character.higuruma;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Confiscated armour is restored from its placeholder once its time is up; each server player's
 * inventory is checked at the end of their tick.
 */
public final class HigurumaConfiscationEvents {
    private HigurumaConfiscationEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            HigurumaConfiscationService.tickPlayerInventory(player);
        }
    }
}
