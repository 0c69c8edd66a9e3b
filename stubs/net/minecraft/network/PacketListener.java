// Stand-in for Minecraft's net.minecraft.network.PacketListener: only the members this mod calls.
package net.minecraft.network;

public interface PacketListener {
}
