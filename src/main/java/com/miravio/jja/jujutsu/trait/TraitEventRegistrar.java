/*
 * Registers the Twinned Body item class on the mod bus and the Six Eyes overlay and Twinned Body
 * event classes on the Forge bus, so their static @SubscribeEvent methods receive events. Callers
 * must pass both buses.
 */
package com.miravio.jja.jujutsu.trait;

import com.miravio.jja.jujutsu.trait.sixeyes.SixEyesOverlayEvents;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEvents;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyItems;

import net.minecraftforge.eventbus.api.IEventBus;

public final class TraitEventRegistrar {
    private TraitEventRegistrar() {
    }

    public static void register(IEventBus modBus, IEventBus forgeBus) {
        modBus.register(TwinnedBodyItems.class);
        forgeBus.register(SixEyesOverlayEvents.class);
        forgeBus.register(TwinnedBodyEvents.class);
    }
}
