package com.miravio.jja.otherversion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.jujutsu.barrier.curtain.client.CurtainClientEvents;
import com.miravio.jja.jujutsu.body.client.BodyHealthClientEvents;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyRendererRegistration;

import host.JjaHostExample;

import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

/** The other version's client handlers that the version in use names: its client registrars put them on the buses. */
class JoinedClientHandlersTest {
    @Test
    void clientStartRegistersCurtainBodyHealthAndTwinnedBodyHandlers() {
        JjaHostExample host = JjaHostExample.start(true);

        assertTrue(MinecraftForge.EVENT_BUS.listenerOwners().contains(CurtainClientEvents.class));
        assertTrue(MinecraftForge.EVENT_BUS.listenerOwners().contains(BodyHealthClientEvents.class));
        assertTrue(host.modBus.listenerOwners().contains(TwinnedBodyRendererRegistration.class));
    }
}
