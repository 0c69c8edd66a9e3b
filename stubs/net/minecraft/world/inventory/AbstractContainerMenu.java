// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int f_38840_;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = this.f_38839_.size();
        this.f_38839_.add(slot);
        return slot;
    }

    protected DataSlot m_38895_(DataSlot dataSlot) {
        this.dataSlots.add(dataSlot);
        return dataSlot;
    }

    public Slot m_38853_(int index) {
        return this.f_38839_.get(index);
    }

    public abstract boolean m_6875_(Player player);

    public abstract ItemStack m_7648_(Player player, int index);

    public boolean m_6366_(Player player, int id) {
        return false;
    }

    /**
     * Empty here; Minecraft gives the carried stack back to the player when the menu closes.
     */
    public void m_6877_(Player player) {
    }

    /**
     * Empty here, so no slot or data change is sent anywhere, unlike Minecraft.
     */
    public void m_38946_() {
    }

    public void m_182423_() {
        this.stateId = this.stateId + 1 & 32767;
    }

    protected boolean m_38903_(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.m_41753_()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (!stack.m_41619_() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = this.f_38839_.get(i);
                ItemStack existing = slot.m_7993_();
                if (!existing.m_41619_() && ItemStack.m_41728_(stack, existing)) {
                    int total = existing.m_41613_() + stack.m_41613_();
                    int max = slot.m_5866_(stack);
                    if (total <= max) {
                        stack.m_41764_(0);
                        existing.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (existing.m_41613_() < max) {
                        stack.m_41774_(max - existing.m_41613_());
                        existing.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = this.f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int max = slot.m_5866_(stack);
                    slot.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }

    /**
     * A menu built with a null type gives null here; Minecraft throws instead.
     */
    public MenuType<?> m_6772_() {
        return this.menuType;
    }
}
