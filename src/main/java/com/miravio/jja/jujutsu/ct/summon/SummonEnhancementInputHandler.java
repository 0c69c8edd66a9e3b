/*
 * Handles one player's enhancement toggle. If SummonEnhancementSelectionService refuses it, the
 * player only gets the dont_use message. Otherwise the service flips the state, the player sees
 * the shikigami_enhancement label followed by on or off, and a click-sound command runs through
 * the injected executor.
 */
package com.miravio.jja.jujutsu.ct.summon;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SummonEnhancementInputHandler implements Consumer<ServerPlayer> {
    private final BiConsumer<ServerPlayer, String> commandExecutor;

    public SummonEnhancementInputHandler(BiConsumer<ServerPlayer, String> commandExecutor) {
        this.commandExecutor = Objects.requireNonNull(commandExecutor, "commandExecutor");
    }

    @Override
    public void accept(ServerPlayer player) {
        if (!SummonEnhancementSelectionService.canToggleForActiveCt(player)) {
            player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), false);
            return;
        }

        boolean enabled = SummonEnhancementSelectionService.toggle(player);
        player.m_5661_(Component.m_237115_("key.jja.shikigami_enhancement")
                .m_7220_(Component.m_237113_(": "))
                .m_7220_(Component.m_237115_(enabled ? "options.on" : "options.off")), false);
        // The sound plays only after a successful toggle, because the refused branch returns
        // early.
        this.commandExecutor.accept(player, "playsound ui.button.click master @s");
    }
}
