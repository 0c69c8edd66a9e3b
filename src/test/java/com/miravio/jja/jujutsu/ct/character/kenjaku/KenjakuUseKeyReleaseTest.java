/*
 * Starts a host with a client and puts a takeover use-release lock on the player. It holds the use
 * key for two ticks and checks that the lock stays. It then lets go of the key and checks that one
 * tick clears the lock and sends exactly one release message on packet index 12.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.world.persistence.EntityPersistentData;

import host.JjaHostExample;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** On a client, letting go of the use key reaches the server as packet 12. */
class KenjakuUseKeyReleaseTest {
    @Test
    void releasingTheUseKeyLiftsAPreparedBodyTakeoversUseLock() {
        JjaHostExample host = JjaHostExample.start(true);
        Minecraft minecraft = Minecraft.m_91087_();
        // Any UUID works here, since only whether the entry is present is checked.
        EntityPersistentData.set(host.player, KenjakuEntityData.TAKEOVER_USE_RELEASE_LOCK_TARGET, UUID.randomUUID());
        // The log is cleared so the count below covers only the packets caused by the key presses.
        JjaNetwork.CHANNEL.clearSentPackets();

        minecraft.f_91066_.f_92095_.m_7249_(true);
        host.run("tick 1");
        host.run("tick 1");
        // Holding the key across two ticks must not lift the lock.
        assertTrue(EntityPersistentData.contains(host.player, KenjakuEntityData.TAKEOVER_USE_RELEASE_LOCK_TARGET));
        minecraft.f_91066_.f_92095_.m_7249_(false);
        host.run("tick 1");
        assertFalse(EntityPersistentData.contains(host.player, KenjakuEntityData.TAKEOVER_USE_RELEASE_LOCK_TARGET));
        // Exactly one such packet, so the release is sent once, not on every tick after it.
        assertEquals(1, JjaNetwork.CHANNEL.getSentPackets().stream()
                .filter(packet -> packet.message() instanceof JjaKenjakuUseKeyReleasedMessage && packet.index() == 12).count());
    }
}
