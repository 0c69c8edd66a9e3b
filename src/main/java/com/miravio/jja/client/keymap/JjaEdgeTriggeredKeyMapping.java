/*
 * Key mapping filed under key.categories.jja that passes each change of its down state, but not
 * repeats of the same state, to a subclass's onEdgeChange, remembering the last state in wasDown.
 */
package com.miravio.jja.client.keymap;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public abstract class JjaEdgeTriggeredKeyMapping extends KeyMapping {

    private boolean wasDown;

    protected JjaEdgeTriggeredKeyMapping(String translationKey) {
        super(translationKey, InputConstants.f_84822_.m_84873_(), "key.categories.jja");
    }

    protected JjaEdgeTriggeredKeyMapping(String translationKey, int defaultKey) {
        super(translationKey, defaultKey, "key.categories.jja");
    }

    @Override
    public final void m_7249_(boolean isDown) {
        super.m_7249_(isDown);
        // wasDown starts false, so a first call with false fires nothing; wasDown is updated only
        // after the callback has run.
        if (this.wasDown != isDown) {
            this.onEdgeChange(isDown);
        }
        this.wasDown = isDown;
    }

    protected abstract void onEdgeChange(boolean down);
}
