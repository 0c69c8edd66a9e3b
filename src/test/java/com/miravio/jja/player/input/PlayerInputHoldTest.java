/*
 * Drives the server's held-key state for the host's player. Each hold or release is sent as a
 * JjaPlayerInputHoldMessage on the mod channel and read back through PlayerInputQueries and
 * PlayerInputState. The single test depends on its order, because each step builds on the keys the
 * step before left held.
 */
package com.miravio.jja.player.input;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.player.input.network.JjaPlayerInputHoldMessage;

import host.JjaHostExample;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Hold keys sent as the client's key mappings send them, read back as the server's rules read them. */
class PlayerInputHoldTest {
    /**
     * Started when the class loads, so the channel and the player exist before any message is
     * sent.
     */
    private static final JjaHostExample HOST = JjaHostExample.start(false);

    private static void send(JjaPlayerInputKey key, boolean held) {
        JjaNetwork.CHANNEL.sendToServer(new JjaPlayerInputHoldMessage(key, held));
    }

    @Test
    void heldKeysArriveByPacketAndAreDroppedOnReleaseAndLogout() {
        ServerPlayer dev = HOST.player;
        send(JjaPlayerInputKey.GUARD, true);
        send(JjaPlayerInputKey.TECHNIQUE_BRANCH, true);
        assertTrue(PlayerInputQueries.isGuardHeld(dev));
        assertTrue(PlayerInputQueries.isTechniqueBranchHeld(dev));
        // While the branch key is held, the held state returns true even though the caller passed
        // false.
        assertTrue(PlayerInputQueries.resolveTechniqueBranch(dev, false));
        assertFalse(PlayerInputState.isDodgeHeld(dev));

        // Releasing one key leaves the other held; a message with no key changes nothing.
        send(JjaPlayerInputKey.GUARD, false);
        send(null, false);
        assertFalse(PlayerInputQueries.isGuardHeld(dev));
        assertTrue(PlayerInputQueries.isTechniqueBranchHeld(dev));
        send(JjaPlayerInputKey.TECHNIQUE_BRANCH, false);
        assertFalse(PlayerInputQueries.resolveTechniqueBranch(dev, true), "a player's own held state wins over the caller's value");

        // Leaving the server drops whatever is still held.
        send(JjaPlayerInputKey.GUARD, true);
        send(JjaPlayerInputKey.DODGE, true);
        assertTrue(PlayerInputState.isDodgeHeld(dev));
        // Posting the logout event directly clears both held keys without any release messages.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(dev));
        assertFalse(PlayerInputQueries.isGuardHeld(dev));
        assertFalse(PlayerInputState.isDodgeHeld(dev));
    }
}
