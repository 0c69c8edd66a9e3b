// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: only the members this mod calls.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    private int lastContainerId = -1;
    private int lastButtonId = -1;

    public void m_105208_(int containerId, int buttonId) {
        this.lastContainerId = containerId;
        this.lastButtonId = buttonId;
    }
}
