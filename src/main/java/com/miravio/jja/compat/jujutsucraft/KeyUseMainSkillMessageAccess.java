package com.miravio.jja.compat.jujutsucraft;

/**
 * Access contract for the use-main-skill key message extension that carries the pressed slot.
 */
public interface KeyUseMainSkillMessageAccess {
    /**
     * Reads the pressed slot carried by the use-main-skill key message.
     */
    int jja$getPressedSlot();

    /**
     * Stores the pressed slot carried by the use-main-skill key message.
     */
    void jja$setPressedSlot(int slot);
}
