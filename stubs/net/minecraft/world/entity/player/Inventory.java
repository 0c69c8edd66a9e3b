// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(this.f_35974_, this.f_35975_, this.f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() {
        return this.f_35977_ >= 0 && this.f_35977_ < 9 ? this.f_35974_.get(this.f_35977_) : ItemStack.f_41583_;
    }

    public boolean m_204075_(TagKey<Item> tag) {
        for (List<ItemStack> list : this.compartments) {
            for (ItemStack stack : list) {
                if (!stack.m_41619_() && stack.m_204117_(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int m_6643_() {
        return this.f_35974_.size() + this.f_35975_.size() + this.f_35976_.size();
    }

    @Override
    public boolean m_7983_() {
        for (List<ItemStack> list : this.compartments) {
            for (ItemStack stack : list) {
                if (!stack.m_41619_()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        for (List<ItemStack> list : this.compartments) {
            if (slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = this.m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack removed = stack.m_41620_(amount);
        if (stack.m_41619_()) {
            this.m_6836_(slot, ItemStack.f_41583_);
        }
        this.m_6596_();
        return removed;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = this.m_8020_(slot);
        this.m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        for (List<ItemStack> list : this.compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    /**
     * Empty here; Minecraft's Inventory bumps a change counter on each call, and this stub keeps
     * no such counter.
     */
    @Override
    public void m_6596_() {
    }

    /**
     * Only the owning player counts here; Minecraft instead accepts any player within 8 blocks
     * unless the owner is removed.
     */
    @Override
    public boolean m_6542_(Player player) {
        return player == this.f_35978_;
    }

    @Override
    public void m_6211_() {
        for (List<ItemStack> list : this.compartments) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.f_41583_);
            }
        }
    }

    /** clearOrCountMatchingItems: maxCount 0 only counts; otherwise removes up to maxCount (all when negative). */
    public int m_36022_(java.util.function.Predicate<ItemStack> predicate, int maxCount, Container craftingContainer) {
        // craftingContainer and the menu's carried stack are ignored here; Minecraft also counts
        // and clears matching items in both.
        int found = 0;
        for (List<ItemStack> list : this.compartments) {
            for (ItemStack stack : list) {
                if (stack.m_41619_() || !predicate.test(stack)) {
                    continue;
                }
                int take = maxCount < 0 ? stack.m_41613_() : Math.min(maxCount - found, stack.m_41613_());
                found += maxCount == 0 ? stack.m_41613_() : take;
                if (maxCount != 0) {
                    stack.m_41774_(take);
                }
            }
        }
        return found;
    }
}
