/*
 * Two branch slots with fixed numeric ids used in stored assignments. fromId maps an id back to a
 * slot, and fromEntity reads the entity's current branch input.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.player.input.TechniqueBranchInput;

import net.minecraft.world.entity.Entity;

public enum TechniqueBranchSlot {
    BASE(0),
    BRANCH(1);

    private final int id;

    TechniqueBranchSlot(int id) {
        this.id = id;
    }

    public int id() {
        return this.id;
    }

    /**
     * Any id other than 0 or 1, negatives included, falls back to BASE.
     */
    public static TechniqueBranchSlot fromId(int id) {
        for (TechniqueBranchSlot slot : values()) {
            if (slot.id == id) {
                return slot;
            }
        }
        return BASE;
    }

    public static TechniqueBranchSlot fromEntity(Entity entity) {
        return TechniqueBranchInput.resolve(entity) ? BRANCH : BASE;
    }
}
