/*
 * Lets a Forge overlay hide the vanilla health bar by moving it off-screen for the span of a
 * scope. beginHealthVisibilityScope changes the transform and records gui.leftHeight, and closing
 * the returned scope undoes the transform and puts leftHeight back. When BodyHealthHudRenderer
 * says not to hide vanilla health, a no-op scope is returned instead, so callers can close
 * whatever they get.
 */
package com.miravio.jja.integration.forge.adapter.client;

import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * Isolates the Forge overlay scope used when hiding vanilla health.
 */
public final class ForgeGuiAdapter {
    private ForgeGuiAdapter() {
    }

    public static HealthVisibilityScope beginHealthVisibilityScope(ForgeGui gui, GuiGraphics guiGraphics) {
        if (!BodyHealthHudRenderer.shouldHideVanillaHealth()) {
            return HealthVisibilityScope.noop();
        }
        // Captured before drawing, so any height the off-screen bar adds to the left column is
        // discarded on close.
        int originalLeftHeight = gui.leftHeight;
        // Shift rendering below the visible screen so the vanilla health bar is drawn off-screen.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85837_(0.0, guiGraphics.m_280206_() + 1024.0, 0.0);
        return new HealthVisibilityScope(gui, guiGraphics, originalLeftHeight);
    }

    public static final class HealthVisibilityScope implements AutoCloseable {
        private final ForgeGui gui;
        private final GuiGraphics guiGraphics;
        private final int originalLeftHeight;

        private HealthVisibilityScope(ForgeGui gui, GuiGraphics guiGraphics, int originalLeftHeight) {
            this.gui = gui;
            this.guiGraphics = guiGraphics;
            this.originalLeftHeight = originalLeftHeight;
        }

        private static HealthVisibilityScope noop() {
            return new HealthVisibilityScope(null, null, 0);
        }

        @Override
        public void close() {
            // Null fields mark the no-op scope, which changed nothing and so undoes nothing.
            if (gui == null || guiGraphics == null) {
                return;
            }
            guiGraphics.m_280168_().m_85849_();
            gui.leftHeight = originalLeftHeight;
        }
    }
}
