/*
 * Names the two soul conditions tracked for each entity; each literal matches the name of its key
 * in SoulEntityData.
 */
package com.miravio.jja.jujutsu.soul;

public enum SoulCondition {
    DEFORMATION("deformation"),
    INJURY("injury");

    private final String literal;

    SoulCondition(String literal) {
        this.literal = literal;
    }

    public String literal() {
        return this.literal;
    }
}
