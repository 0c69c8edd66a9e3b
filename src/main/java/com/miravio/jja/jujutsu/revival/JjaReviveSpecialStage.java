package com.miravio.jja.jujutsu.revival;

/**
 * Special branch of a revive wait. ESSENCE_TRIGGERED: the downed player clicked their core and
 * recovers through reverse cursed technique.
 */
public enum JjaReviveSpecialStage {
    NONE(0),
    ESSENCE_TRIGGERED(1);

    private final int id;

    JjaReviveSpecialStage(int id) {
        this.id = id;
    }

    public int id() {
        return this.id;
    }

    /**
     * Unknown ids give NONE.
     */
    public static JjaReviveSpecialStage fromId(int id) {
        for (JjaReviveSpecialStage stage : values()) {
            if (stage.id == id) {
                return stage;
            }
        }
        return NONE;
    }
}
