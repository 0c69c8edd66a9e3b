// Stand-in for Minecraft's net.minecraft.client.KeyMapping: only the members this mod calls.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final String category;
    private int key;
    private boolean isDown;
    public int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public int getKeyValue() {
        return key;
    }

    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    public boolean m_90857_() {
        return isDown;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean m_90862_() {
        return key == -1;
    }

    public Component m_90863_() {
        // The key here ends in the numeric code, while Minecraft uses the key's name, as in
        // key.keyboard.a.
        return Component.m_237115_(key == -1 ? "key.keyboard.unknown" : "key.keyboard." + key);
    }
}
