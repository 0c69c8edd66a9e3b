/*
 * Names the three inputs a client can report as held, each with the integer id carried in network
 * messages.
 */
package com.miravio.jja.player.input;

import javax.annotation.Nullable;

public enum JjaPlayerInputKey {
    GUARD(0),
    TECHNIQUE_BRANCH(1),
    DODGE(2);

    private final int id;

    JjaPlayerInputKey(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    /**
     * Searches values() in order and returns null for any id with no constant, such as -1.
     */
    @Nullable
    public static JjaPlayerInputKey fromId(int id) {
        for (JjaPlayerInputKey key : values()) {
            if (key.id == id) {
                return key;
            }
        }
        return null;
    }
}
