// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    protected boolean isHovered;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        m_87963_(guiGraphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public void m_252865_(int x) {
        this.x = x;
    }

    public void m_253211_(int y) {
        this.y = y;
    }

    public int m_5711_() {
        return width;
    }

    public int m_93694_() {
        return height;
    }

    public Component m_6035_() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    /**
     * The tooltip is only stored and never shown by this stub, unlike Minecraft, which shows it
     * while the widget is hovered.
     */
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean m_274382_() {
        return isHovered;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Unlike Minecraft, which plays the button click sound before calling onClick, this stub
        // plays no sound on a left click.
        if (button == 0 && m_5953_(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    protected void onClick(double mouseX, double mouseY) {
    }
}
