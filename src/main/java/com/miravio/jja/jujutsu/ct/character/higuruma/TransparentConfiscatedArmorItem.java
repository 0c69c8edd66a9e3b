/*
 * Defines the transparent placeholder item for confiscated armor, built with fixed properties and
 * showing the confiscation item's description key.
 */
package com.miravio.jja.jujutsu.ct.character.higuruma;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

final class TransparentConfiscatedArmorItem extends Item {
  private static final String CONFISCATION_DESCRIPTION_ID = "item.jujutsucraft.confiscation";

  public TransparentConfiscatedArmorItem() {
    super(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON));
  }

  /**
   * Returns the same key for every stack, whatever data the stack holds.
   */
  @Override
  public String m_5671_(ItemStack stack) {
    return CONFISCATION_DESCRIPTION_ID;
  }
}
