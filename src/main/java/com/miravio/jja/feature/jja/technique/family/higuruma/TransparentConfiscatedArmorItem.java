/*
 * Placeholder item that returns the jujutsucraft confiscation description id for every stack,
 * whatever the stack's NBT holds. It is built with m_41487_(1) and common rarity.
 */
package com.miravio.jja.feature.jja.technique.family.higuruma;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public final class TransparentConfiscatedArmorItem extends Item {
    private static final String CONFISCATION_DESCRIPTION_ID = "item.jujutsucraft.confiscation";

    public TransparentConfiscatedArmorItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.COMMON));
    }

    @Override
    public String m_5671_(ItemStack stack) {
        return CONFISCATION_DESCRIPTION_ID;
    }
}
