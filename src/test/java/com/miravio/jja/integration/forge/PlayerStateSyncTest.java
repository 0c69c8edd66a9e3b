/*
 * Starts a server host and checks that JjaPlayerCapability attaches to the host player but not to
 * an item entity. It then finds the last JjaPlayerStateSyncMessage sent on JjaNetwork.CHANNEL to
 * that player and checks that it was routed with PacketDistributor.PLAYER and carries the
 * capability's current writeSyncNBT output.
 */
package com.miravio.jja.integration.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.integration.forge.playerdata.JjaPlayerCapability;
import com.miravio.jja.integration.forge.playerdata.network.JjaPlayerStateSyncMessage;

import host.JjaHostExample;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

class PlayerStateSyncTest {
    @Test
    void theStateAttachesToPlayersOnlyAndItsLoginSyncGoesToThatPlayer() {
        JjaHostExample host = JjaHostExample.start(false);

        assertNotNull(JjaPlayerCapability.get(host.player));
        assertNull(JjaPlayerCapability.get(new ItemEntity(host.server.m_129783_(), 0, 64, 0, ItemStack.f_41583_)));
        // reduce keeps the last matching packet, so an earlier sync with older data is ignored;
        // orElseThrow fails the test if no packet was sent.
        SimpleChannel.SentPacket sync = JjaNetwork.CHANNEL.getSentPackets().stream()
                .filter(packet -> packet.received() instanceof JjaPlayerStateSyncMessage)
                .filter(packet -> packet.target().getArgument() == host.player)
                .reduce((first, last) -> last)
                .orElseThrow();
        assertEquals(PacketDistributor.PLAYER, sync.target().getDistributor());
        // The packet must match the capability's data at this moment, so any state change after
        // the last sync would fail this check.
        assertEquals(JjaPlayerCapability.get(host.player).writeSyncNBT(),
                ((JjaPlayerStateSyncMessage) sync.received()).data());
    }
}
