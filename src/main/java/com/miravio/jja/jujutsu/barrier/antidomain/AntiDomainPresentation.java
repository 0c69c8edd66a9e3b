package com.miravio.jja.jujutsu.barrier.antidomain;

/**
 * How an active anti-domain shows. The id is what the state repository stores; 0 is NONE, the
 * repository's reset value.
 */
public enum AntiDomainPresentation {
    NONE(0),
    SIMPLE_DOMAIN(1),
    HOLLOW_WICKER_BASKET(2);

    private final int id;

    AntiDomainPresentation(int id) {
        this.id = id;
    }

    public int id() {
        return this.id;
    }

    public static AntiDomainPresentation fromId(int id) {
        for (AntiDomainPresentation presentation : values()) {
            if (presentation.id == id) {
                return presentation;
            }
        }
        return NONE;
    }
}
