/*
 * Getter and setter pair for an int pressed-slot value on implementing objects.
 */
package com.miravio.jja.integration.jjc;

public interface KeyUseMainSkillMessageAccess {
    int jja$getPressedSlot();

    void jja$setPressedSlot(int value);
}
