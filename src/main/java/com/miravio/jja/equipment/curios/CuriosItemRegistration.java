/*
 * Static holder for a CuriosItemRegistrationPort; register forwards to it, and until install
 * supplies a non-null port the default lambda rejects every item by returning false.
 */
package com.miravio.jja.equipment.curios;

import java.util.Objects;

import net.minecraft.world.item.Item;

public final class CuriosItemRegistration {
    private static volatile CuriosItemRegistrationPort port = (item, provider) -> false;

    private CuriosItemRegistration() {
    }

    public static void install(CuriosItemRegistrationPort installedPort) {
        port = Objects.requireNonNull(installedPort, "registrationPort");
    }

    public static boolean register(Item item, CuriosItemRegistrationPort.AttributeProvider provider) {
        return port.register(item, provider);
    }
}
