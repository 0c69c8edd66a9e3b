package com.miravio.jja;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.equipment.curios.CuriosArmorOverrideEvents;
import com.miravio.jja.equipment.item.JjaItems;
import com.miravio.jja.player.mobility.fly.FlySpaceControlEvents;

import host.JjaHostExample;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void serverStartPutsTheRegistrarsOnBothBusesAndAnswersTicks() {
        JjaHostExample host = JjaHostExample.start(false);

        assertTrue(host.modBus.listenerOwners().contains(JjaItems.class));
        assertTrue(MinecraftForge.EVENT_BUS.listenerOwners().contains(CuriosArmorOverrideEvents.class));
        assertTrue(MinecraftForge.EVENT_BUS.listenerOwners().contains(FlySpaceControlEvents.class));
        assertTrue(host.run("tick 5").get(0).contains("server tick 5"));
    }
}
