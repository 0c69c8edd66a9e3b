/*
 * Key mapping that reports press and release transitions to subclasses through onEdgeChange,
 * filing each mapping under the key.categories.jja category.
 */
package com.miravio.jja.player.input.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public abstract class JjaEdgeTriggeredKeyMapping extends KeyMapping {
    /**
     * Last value passed to m_7249_; it starts false, so the first call with true counts as a
     * change.
     */
    private boolean wasDown;

    protected JjaEdgeTriggeredKeyMapping(String translationKey) {
        super(translationKey, InputConstants.f_84822_.m_84873_(), "key.categories.jja");
    }

    protected JjaEdgeTriggeredKeyMapping(String translationKey, int defaultKey) {
        super(translationKey, defaultKey, "key.categories.jja");
    }

    // Notifies subclasses only when the pressed state actually changes.
    @Override
    public final void m_7249_(boolean isDown) {
        // The superclass state is updated before the subclass is notified.
        super.m_7249_(isDown);
        if (wasDown != isDown) {
            onEdgeChange(isDown);
        }
        wasDown = isDown;
    }

    protected abstract void onEdgeChange(boolean down);
}
