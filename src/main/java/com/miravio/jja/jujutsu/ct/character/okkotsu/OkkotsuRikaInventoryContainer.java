/*
 * Exposes one owner's 27 slots of the saved Rika storage through the Container interface so a menu
 * can read and write them. Every slot operation forwards to the shared OkkotsuRikaInventoryData
 * with the fixed owner UUID, and only the player whose UUID matches that owner passes m_6542_.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import java.util.UUID;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class OkkotsuRikaInventoryContainer implements Container {
    private final OkkotsuRikaInventoryData data;
    private final UUID ownerId;

    OkkotsuRikaInventoryContainer(OkkotsuRikaInventoryData data, UUID ownerId) {
        this.data = data;
        this.ownerId = ownerId;
    }

    @Override
    public int m_6643_() {
        return 27;
    }

    @Override
    public boolean m_7983_() {
        // Checks slots 0 to 26 in order and returns false at the first stack whose m_41619_ is
        // false; reading an owner with no stored row makes the data add an empty row.
        for (int slot = 0; slot < m_6643_(); slot++) {
            if (!m_8020_(slot).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return data.getSlot(ownerId, slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return data.removeItem(ownerId, slot, amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return data.removeItemNoUpdate(ownerId, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // An oversized stack is cut down in place to the m_6893_ limit before it is stored, so the
        // caller's own stack object is shortened too.
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }
        data.setSlot(ownerId, slot, stack);
    }

    @Override
    public void m_6596_() {
        data.m_77762_();
    }

    @Override
    public boolean m_6542_(Player player) {
        return player != null && ownerId.equals(player.m_20148_());
    }

    @Override
    public void m_6211_() {
        for (int slot = 0; slot < m_6643_(); slot++) {
            data.setSlot(ownerId, slot, ItemStack.f_41583_);
        }
    }
}
