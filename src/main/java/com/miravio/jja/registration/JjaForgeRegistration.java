package com.miravio.jja.registration;

import com.miravio.jja.equipment.EquipmentEventRegistrar;
import com.miravio.jja.player.PlayerEventRegistrar;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Puts the mod's registrars on the mod and Forge event buses.
 */
final class JjaForgeRegistration {
    private JjaForgeRegistration() {
    }

    static void register(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        EquipmentEventRegistrar.register(modBus, forgeBus);
        PlayerEventRegistrar.register(forgeBus);
        ClientEventRegistrarLoader.register(modBus, forgeBus);
    }
}
