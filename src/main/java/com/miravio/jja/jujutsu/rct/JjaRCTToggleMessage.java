/*
 * Carries which RCT toggle the client wants flipped, encoded as the enum ordinal in a plain int.
 * On the server, handle asks a caller-supplied predicate whether that toggle is allowed. It then
 * inverts the matching stored flag and syncs player state. Listeners are notified for OUTPUT only,
 * and the player sees a message built from the toggle's translation key.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;
import com.miravio.jja.player.state.PlayerStates;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * C2S: flip one of the player's RCT toggles.
 */
public record JjaRCTToggleMessage(Toggle toggle) {
    public JjaRCTToggleMessage {
        Objects.requireNonNull(toggle, "toggle");
    }

    public JjaRCTToggleMessage(FriendlyByteBuf buf) {
        // Unknown ids decode to OUTPUT through fromId instead of failing.
        this(Toggle.fromId(buf.readInt()));
    }

    public static void encode(JjaRCTToggleMessage msg, FriendlyByteBuf buf) {
        // The ordinal ties the wire format to the Toggle declaration order, so reordering the
        // constants changes what old ids mean.
        buf.writeInt(msg.toggle.ordinal());
    }

    /**
     * A toggle whose server setting is off is ignored. Otherwise the flag flips, the state is synced
     * and the player sees the new value.
     */
    public static void handle(ServerPlayer player, JjaRCTToggleMessage message, Predicate<Toggle> settingEnabled) {
        // A rejected toggle changes nothing and shows the player no message.
        if (player == null || message == null || !settingEnabled.test(message.toggle)) {
            return;
        }
        boolean enabled;
        switch (message.toggle) {
            case OUTPUT -> {
                enabled = !RCTStateRepository.outputEnabled(player);
                RCTStateRepository.setOutputEnabled(player, enabled);
            }
            case BRAIN_REGENERATION -> {
                enabled = !RCTStateRepository.brainRegenerationEnabled(player);
                RCTStateRepository.setBrainRegenerationEnabled(player, enabled);
            }
            case AUTO -> {
                enabled = !RCTStateRepository.autoRctEnabled(player);
                RCTStateRepository.setAutomaticEnabled(player, enabled);
                // Turning AUTO off also stops a running auto RCT and removes its effect; turning
                // it on only sets the flag.
                if (!enabled) {
                    RCTAutoService.stopAutoRct(player, true);
                }
            }
            // With the three handled constants this is never reached; it keeps enabled definitely
            // assigned.
            default -> throw new IllegalStateException("Unknown toggle " + message.toggle);
        }
        PlayerStates.sync(player);
        if (message.toggle == Toggle.OUTPUT) {
            RCTOutputToggleListener.notifyChanged(player);
        }
        // The true flag shows the message above the hotbar instead of in chat.
        player.m_5661_(Component.m_237115_(message.toggle.translationKey(enabled)), true);
    }

    public enum Toggle {
        OUTPUT("output"),
        BRAIN_REGENERATION("brain_regeneration"),
        AUTO("auto");

        private final String name;

        Toggle(String name) {
            this.name = name;
        }

        /**
         * e.g. "message.jja.rct.output.on".
         */
        String translationKey(boolean enabled) {
            return "message.jja.rct." + this.name + (enabled ? ".on" : ".off");
        }

        static Toggle fromId(int id) {
            Toggle[] values = values();
            // Out-of-range ids, e.g. -1 or 3, fall back to OUTPUT.
            return id >= 0 && id < values.length ? values[id] : OUTPUT;
        }
    }
}
