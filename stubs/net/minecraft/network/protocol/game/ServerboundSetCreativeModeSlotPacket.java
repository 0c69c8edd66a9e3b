// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket: only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ServerboundSetCreativeModeSlotPacket implements Packet<PacketListener> {
    private final int slotNum;
    private final ItemStack itemStack;

    public ServerboundSetCreativeModeSlotPacket(int slotNum, ItemStack itemStack) {
        this.slotNum = slotNum;
        this.itemStack = itemStack.m_41777_();
    }

    public int m_134561_() {
        return slotNum;
    }

    public ItemStack m_134564_() {
        return itemStack;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buffer) {
        buffer.writeShort(slotNum);
        buffer.m_130055_(itemStack);
    }

    /**
     * Handling does nothing here; Minecraft hands the packet to the server game listener.
     */
    @Override
    public void m_5797_(PacketListener listener) {
    }
}
