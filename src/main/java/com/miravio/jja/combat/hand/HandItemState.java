package com.miravio.jja.combat.hand;

/**
 * What one hand holds, as far as hand rules care.
 */
public enum HandItemState {
    EMPTY,
    HELD_ITEM,
    SLASH_WEAPON;

    /**
     * Anything other than an empty hand occupies it.
     */
    public boolean isMeaningfulHeldItem() {
        return this != EMPTY;
    }

    public boolean isSlashWeapon() {
        return this == SLASH_WEAPON;
    }
}
