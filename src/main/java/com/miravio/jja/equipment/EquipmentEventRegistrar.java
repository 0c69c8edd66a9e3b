/*
 * Subscribes the static event handlers of CuriosArmorOverrideRegistration and JjaItems on the mod
 * bus and those of CuriosArmorOverrideEvents on the Forge bus, so the two buses must be passed in
 * this order.
 */
package com.miravio.jja.equipment;

import com.miravio.jja.equipment.curios.CuriosArmorOverrideEvents;
import com.miravio.jja.equipment.curios.CuriosArmorOverrideRegistration;
import com.miravio.jja.equipment.item.JjaItems;

import net.minecraftforge.eventbus.api.IEventBus;

public final class EquipmentEventRegistrar {
    private EquipmentEventRegistrar() {
    }

    public static void register(IEventBus modBus, IEventBus forgeBus) {
        modBus.register(CuriosArmorOverrideRegistration.class);
        modBus.register(JjaItems.class);
        forgeBus.register(CuriosArmorOverrideEvents.class);
    }
}
