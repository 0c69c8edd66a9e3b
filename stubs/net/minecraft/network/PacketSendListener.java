// Stand-in for Minecraft's net.minecraft.network.PacketSendListener: only the members this mod calls.
package net.minecraft.network;

public interface PacketSendListener {
}
