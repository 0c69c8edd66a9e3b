package com.miravio.jja.integration.curios;

import com.miravio.jja.equipment.curios.CuriosItemRegistrationPort;

import net.minecraft.world.item.Item;

/**
 * Runtime adapter that exposes JJA's Curios item-support layer through the shared
 * equipment-owned registration port.
 */
public final class CuriosItemRegistrationAdapter implements CuriosItemRegistrationPort {
    /** {@inheritDoc} */
    @Override
    public boolean register(Item item, AttributeProvider provider) {
        // The provider's modifiers method is passed as the compat callback, so this provider is
        // bound at registration.
        return JjaCuriosItemCompat.registerCurio(item, provider::modifiers);
    }
}
