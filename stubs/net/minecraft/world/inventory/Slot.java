// Stand-in for Minecraft's net.minecraft.world.inventory.Slot: only the members this mod calls.
package net.minecraft.world.inventory;

import com.mojang.datafixers.util.Pair;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container f_40218_;
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public int getSlotIndex() {
        return this.slot;
    }

    public ItemStack m_7993_() {
        return this.f_40218_.m_8020_(this.slot);
    }

    public boolean m_6657_() {
        return !this.m_7993_().m_41619_();
    }

    public void m_5852_(ItemStack stack) {
        this.f_40218_.m_6836_(this.slot, stack);
        this.m_6654_();
    }

    public void m_269060_(ItemStack stack) {
        this.m_5852_(stack);
    }

    public void m_6654_() {
        this.f_40218_.m_6596_();
    }

    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    public boolean m_6659_() {
        return true;
    }

    /**
     * Fixed at 64 here; Minecraft asks the container for its limit.
     */
    public int m_6641_() {
        return 64;
    }

    public int m_5866_(ItemStack stack) {
        return Math.min(this.m_6641_(), stack.m_41741_());
    }

    /**
     * Empty here; Minecraft passes the count gained on to its quick-craft hook.
     */
    public void m_40234_(ItemStack oldStack, ItemStack newStack) {
    }

    public Pair<ResourceLocation, ResourceLocation> m_7543_() {
        return null;
    }
}
