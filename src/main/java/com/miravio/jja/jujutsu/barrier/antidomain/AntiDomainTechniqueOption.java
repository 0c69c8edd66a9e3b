package com.miravio.jja.jujutsu.barrier.antidomain;

/**
 * The anti-domain technique a slot uses. The id is the stored and transmitted form; NONE is -1,
 * the reset value of a slot.
 */
public enum AntiDomainTechniqueOption {
    NONE(-1),
    SIMPLE_DOMAIN(0),
    HOLLOW_WICKER_BASKET(1),
    FALLING_BLOSSOM_EMOTION(2);

    private final int id;

    AntiDomainTechniqueOption(int id) {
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
    public static AntiDomainTechniqueOption fromId(int id) {
        for (AntiDomainTechniqueOption option : values()) {
            if (option.id == id) {
                return option;
            }
        }
        return NONE;
    }
}
