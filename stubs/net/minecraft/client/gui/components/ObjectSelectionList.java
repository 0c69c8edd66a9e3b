// Stand-in for Minecraft's net.minecraft.client.gui.components.ObjectSelectionList: only the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> implements GuiEventListener, Renderable {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    protected int width;
    protected int height;
    protected int y0;
    protected int y1;
    protected int x0;
    protected int x1;
    protected boolean f_93394_ = true;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private E selected;
    private GuiEventListener focusedChild;
    private boolean dragging;
    private boolean focused;
    private boolean renderBackground = true;
    private boolean renderTopAndBottom = true;
    private boolean renderHeader = true;

    protected ObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
        this.x0 = 0;
        this.x1 = width;
    }

    public int getLeft() {
        return x0;
    }

    public int getRight() {
        return x1;
    }

    public int getTop() {
        return y0;
    }

    public int getBottom() {
        return y1;
    }

    public int getWidth() {
        return width;
    }

    public void m_93507_(int left) {
        this.x0 = left;
        this.x1 = left + width;
    }

    /**
     * This flag and the two below are stored but never read in this stub. Minecraft's render
     * consults them to decide whether to draw the background, the top and bottom edges and the
     * header.
     */
    public void m_93488_(boolean renderBackground) {
        this.renderBackground = renderBackground;
    }

    public void m_93496_(boolean renderTopAndBottom) {
        this.renderTopAndBottom = renderTopAndBottom;
    }

    public void m_93471_(boolean renderHeader) {
        this.renderHeader = renderHeader;
    }

    public double m_93517_() {
        return scrollAmount;
    }

    public void m_93410_(double scroll) {
        this.scrollAmount = Math.max(0.0D, Math.min(scroll, m_93518_()));
    }

    public int m_93518_() {
        return Math.max(0, m_5775_() - (y1 - y0 - 4));
    }

    protected void m_5988_(Collection<E> entries) {
        children.clear();
        children.addAll(entries);
    }

    protected int m_5773_() {
        return children.size();
    }

    protected E m_93500_(int index) {
        return children.get(index);
    }

    public void m_6987_(E entry) {
        this.selected = entry;
    }

    public int m_5759_() {
        return 220;
    }

    protected int m_7610_(int index) {
        return y0 + 4 - (int) scrollAmount + index * itemHeight;
    }

    protected int m_5775_() {
        return m_5773_() * itemHeight;
    }

    public int m_5747_() {
        return x0 + width / 2 - m_5759_() / 2 + 2;
    }

    public int m_93520_() {
        return m_5747_() + m_5759_();
    }

    protected int m_5756_() {
        return width / 2 + 124;
    }

    protected boolean m_7987_(int index) {
        return selected != null && selected == m_93500_(index);
    }

    public void m_7522_(GuiEventListener child) {
        this.focusedChild = child;
    }

    public void m_7897_(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    /**
     * This stub draws only the rows that overlap y0..y1, each through the entry's own render call.
     * Minecraft also draws the list background, the selection outline and the scrollbar.
     */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int rowLeft = m_5747_();
        int rowWidth = m_5759_();
        for (int index = 0; index < m_5773_(); index++) {
            int top = m_7610_(index);
            int bottom = top + itemHeight;
            if (bottom >= y0 && top <= y1) {
                boolean hovered = mouseX >= rowLeft && mouseX < rowLeft + rowWidth && mouseY >= top && mouseY < bottom;
                m_93500_(index).m_6311_(guiGraphics, index, top, rowLeft, rowWidth, itemHeight - 4, mouseX, mouseY,
                        hovered, partialTick);
            }
        }
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= y0 && mouseY <= y1 && mouseX >= x0 && mouseX <= x1;
    }

    /**
     * Clicks reach only the entry rows here, so the scrollbar can't be dragged, unlike Minecraft.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_5953_(mouseX, mouseY)) {
            return false;
        }
        for (int index = 0; index < m_5773_(); index++) {
            int top = m_7610_(index);
            if (mouseY >= top && mouseY < top + itemHeight && mouseX >= m_5747_() && mouseX < m_93520_()) {
                E entry = m_93500_(index);
                if (entry.m_6375_(mouseX, mouseY, button)) {
                    m_7522_(entry);
                    m_7897_(true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        m_93410_(m_93517_() - delta * itemHeight / 2.0D);
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract Component m_142172_();
    }
}
