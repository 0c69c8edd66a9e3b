package com.miravio.jja.jujutsu.barrier.de;

/**
 * The domain type a technique slot casts. The id is the stored and transmitted form; NONE (-1)
 * leaves the native choice alone.
 */
public enum DomainTypeOption {
    NONE(-1),
    CLOSED(0),
    BARRIERLESS(1);

    private final int id;

    DomainTypeOption(int id) {
        this.id = id;
    }

    public int id() {
        return this.id;
    }

    /**
     * NONE has no bit.
     */
    public int mask() {
        return this.id < 0 ? 0 : 1 << this.id;
    }

    /**
     * Unknown ids map to NONE.
     */
    public static DomainTypeOption fromId(int id) {
        for (DomainTypeOption option : values()) {
            if (option.id == id) {
                return option;
            }
        }
        return NONE;
    }
}
