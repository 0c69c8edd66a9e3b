/*
 * Registers this feature's sound events in the "jja" namespace through a Forge deferred register.
 * The entries are created only after register(IEventBus) attaches that register to an event bus.
 * The one sound is the adaptation wheel, built with a fixed range.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Forge sound events and adaptation sounds owned by Mahoraga feature.
 */
public final class MahoragaSounds {
    /**
     * The fixed range passed when building each sound registered here.
     */
    private static final float ADAPTATION_WHEEL_SOUND_RANGE = 16.0F;

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "jja");

    /**
     * SOUND_EVENTS is declared above this field, so it is already initialised when this static
     * initialiser calls register(String).
     */
    public static final RegistryObject<SoundEvent> ADAPTATION_WHEEL =
            register("mahoraga_adaptation_wheel");

    private MahoragaSounds() {
    }

    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }

    private static RegistryObject<SoundEvent> register(String id) {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("jja", id);
        // The supplier runs later, when the registry is filled, and builds the event with the
        // fixed range.
        return SOUND_EVENTS.register(id, () -> SoundEvent.m_262856_(location, ADAPTATION_WHEEL_SOUND_RANGE));
    }
}
