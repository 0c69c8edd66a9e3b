/*
 * Defines the client's three input key mappings and keeps the server told which of them are held.
 * At the end of each client tick, KeyEventListener works out whether each mapping counts as down
 * and sends a JjaPlayerInputHoldMessage only when that differs from what it last sent. The server
 * thus gets one message per press and one per release.
 */
package com.miravio.jja.player.input.client;

import com.miravio.jja.network.ClientPacketTransport;
import com.miravio.jja.player.input.JjaPlayerInputKey;
import com.miravio.jja.player.input.network.JjaPlayerInputHoldMessage;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class PlayerInputKeyMappings {

    public static final KeyMapping KEY_GUARD = new KeyMapping("effect.jujutsucraft.guard",
        InputConstants.f_84822_.m_84873_(), "key.categories.jja");
    public static final KeyMapping KEY_TECHNIQUE_BRANCH = new KeyMapping("key.jja.technique_branch",
        InputConstants.f_84822_.m_84873_(), "key.categories.jja");
    public static final KeyMapping KEY_DODGE = new KeyMapping("jujutsu.technique.avoidance",
        InputConstants.f_84822_.m_84873_(), "key.categories.jja");

    private PlayerInputKeyMappings() {}

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        JjaKeyMappingSupport.registerAll(event, KEY_GUARD, KEY_TECHNIQUE_BRANCH, KEY_DODGE);
    }

    public static final class KeyEventListener {
        /**
         * Last held value sent for each key; each starts false, matching a server with no entry
         * for this player.
         */
        private static boolean guardSentHeld;
        private static boolean techniqueBranchSentHeld;
        private static boolean dodgeSentHeld;

        private KeyEventListener() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Acting only at END makes each key get checked once per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            guardSentHeld = sync(JjaPlayerInputKey.GUARD, resolveHeld(KEY_GUARD), guardSentHeld);
            techniqueBranchSentHeld = sync(
                    JjaPlayerInputKey.TECHNIQUE_BRANCH,
                    resolveHeld(KEY_TECHNIQUE_BRANCH),
                    techniqueBranchSentHeld);
            dodgeSentHeld = sync(JjaPlayerInputKey.DODGE, resolveHeld(KEY_DODGE), dodgeSentHeld);
        }

        /**
         * Returns held for the caller to store; e.g. previous false and held true sends one press
         * message, and a following tick with held still true sends nothing.
         */
        private static boolean sync(JjaPlayerInputKey key, boolean held, boolean previousHeld) {
            if (held != previousHeld) {
                ClientPacketTransport.send(
                        new JjaPlayerInputHoldMessage(key, held));
            }
            return held;
        }

        private static boolean resolveHeld(KeyMapping keyMapping) {
            Minecraft minecraft = Minecraft.m_91087_();
            // With no player or level every key reads as released, so a key held while leaving a
            // world makes sync send a release.
            if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
                return false;
            }

            boolean physicallyHeld = isEffectivelyDown(keyMapping, minecraft);
            // Being physically down is not enough; JjaKeyMappingSupport.canProcessInput() must
            // also allow input.
            return physicallyHeld && JjaKeyMappingSupport.canProcessInput();
        }

        private static boolean isEffectivelyDown(KeyMapping keyMapping, Minecraft minecraft) {
            // When the technique-branch mapping's m_90862_() is true, its state comes from
            // minecraft.f_91066_.f_92090_ instead; any other mapping with m_90862_() true counts
            // as up.
            if (keyMapping == KEY_TECHNIQUE_BRANCH && keyMapping.m_90862_()) {
                return minecraft.f_91066_.f_92090_.m_90857_();
            }
            return !keyMapping.m_90862_() && keyMapping.m_90857_();
        }
    }
}
