/*
 * Carries a client request to cycle a domain-imbue assignment forward or backward, identified by
 * an optional topology key and an assignment key. The server handler ignores blocked players. If
 * domain-imbue mutation is locked, it makes no change. Otherwise it runs the cycle inside the
 * player-state mutation wrapper. In both of those cases it rebuilds the view state and sends it
 * back without opening the screen, so the GUI shows what the server holds.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.network;

import com.miravio.jja.feature.jja.domain.de.DomainImbueService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.feature.player.state.JjaPlayerStateLifecycleService;
import com.miravio.jja.network.JjaPacketHandlers;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaDomainImbueCycleMessage {
    private final String topologyKey;
    private final String assignmentKey;
    private final boolean reverse;

    /**
     * The shorter constructors send an empty topology key, and this one also sends a forward cycle
     * (reverse false).
     */
    public JjaDomainImbueCycleMessage(String assignmentKey) {
        this("", assignmentKey, false);
    }

    public JjaDomainImbueCycleMessage(String assignmentKey, boolean reverse) {
        this("", assignmentKey, reverse);
    }

    /**
     * Null keys become empty strings so encode never has to write a null.
     */
    public JjaDomainImbueCycleMessage(String topologyKey, String assignmentKey, boolean reverse) {
        this.topologyKey = topologyKey == null ? "" : topologyKey;
        this.assignmentKey = assignmentKey == null ? "" : assignmentKey;
        this.reverse = reverse;
    }

    /**
     * Reads the fields in the same order encode writes them: topology key, assignment key, reverse
     * flag.
     */
    public JjaDomainImbueCycleMessage(FriendlyByteBuf buffer) {
        this.topologyKey = buffer.m_130277_();
        this.assignmentKey = buffer.m_130277_();
        this.reverse = buffer.readBoolean();
    }

    public static void encode(JjaDomainImbueCycleMessage message, FriendlyByteBuf buffer) {
        buffer.m_130070_(message.topologyKey);
        buffer.m_130070_(message.assignmentKey);
        buffer.writeBoolean(message.reverse);
    }

    public static void handle(JjaDomainImbueCycleMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleServer(contextSupplier, player -> {
            if (TechniqueManagementService.shouldBlockAddonGui(player)) {
                return;
            }
            // While locked, nothing changes, but the current state is still resent so the client's
            // view stays in step with the server.
            if (DomainImbueService.isDomainImbueMutationLocked(player)) {
                TechniqueManagementViewState viewState = TechniqueManagementService.buildViewState(player);
                JjaPacketSenders.sendToPlayer(player, new JjaTechniqueManagementStateMessage(false, viewState));
                return;
            }
            JjaPlayerStateLifecycleService.runTechniqueManagementMutation(
                    player,
                    () -> TechniqueManagementService.cycleDomainImbue(player, message.topologyKey, message.assignmentKey, message.reverse)
            );
            TechniqueManagementViewState viewState = TechniqueManagementService.buildViewState(player);
            JjaPacketSenders.sendToPlayer(player, new JjaTechniqueManagementStateMessage(false, viewState));
        });
    }
}
