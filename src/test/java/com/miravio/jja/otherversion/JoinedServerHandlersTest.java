package com.miravio.jja.otherversion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.jujutsu.barrier.de.DomainBarrierPassThroughEvents;
import com.miravio.jja.player.mobility.fly.FlyEffectFallDamageEvents;

import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

/** The other version's server handlers that the version in use names: the start puts them on the Forge bus. */
class JoinedServerHandlersTest {
    @Test
    void serverStartRegistersBarrierPassThroughAndFlyFallHandlers() {
        OtherVersionStart.host();

        assertTrue(MinecraftForge.EVENT_BUS.listenerOwners().contains(DomainBarrierPassThroughEvents.class));
        assertTrue(MinecraftForge.EVENT_BUS.listenerOwners().contains(FlyEffectFallDamageEvents.class));
    }
}
