// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: only the members this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<Object> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public void initScreen(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    protected void m_7856_() {
    }

    public List<Object> widgets() {
        return widgets;
    }

    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Object widget : new ArrayList<>(widgets)) {
            if (widget instanceof Renderable renderable) {
                renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }

    /**
     * This stub draws nothing, unlike Minecraft, which dims the game behind the screen or draws
     * the menu background.
     */
    public void m_280273_(GuiGraphics guiGraphics) {
    }

    public boolean m_7043_() {
        return true;
    }

    public boolean m_6913_() {
        return true;
    }

    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    protected <T> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_169411_(Object widget) {
        widgets.remove(widget);
    }

    protected void m_169413_() {
        widgets.clear();
    }

    /**
     * This stub always answers false, unlike Minecraft, which reads whether a shift key is held.
     */
    public static boolean m_96638_() {
        return false;
    }

    /**
     * Unlike Minecraft, this stub neither focuses the widget that took the click nor starts a
     * drag.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (Object widget : new ArrayList<>(widgets)) {
            if (widget instanceof GuiEventListener listener && listener.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        for (Object widget : new ArrayList<>(widgets)) {
            if (widget instanceof GuiEventListener listener && listener.m_6348_(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        for (Object widget : new ArrayList<>(widgets)) {
            if (widget instanceof GuiEventListener listener && listener.m_7979_(mouseX, mouseY, button, dragX, dragY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (Object widget : new ArrayList<>(widgets)) {
            if (widget instanceof GuiEventListener listener && listener.m_5953_(mouseX, mouseY)
                    && listener.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }
}
