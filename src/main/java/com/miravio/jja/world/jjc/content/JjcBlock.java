package com.miravio.jja.world.jjc.content;

/**
 * JJA registry keys for JJC blocks consumed by server behavior.
 */
public enum JjcBlock {
    DOMAIN("domain"),
    DOMAIN_HOLE("domain_hole"),
    IN_BARRIER("in_barrier"),
    JUJUTSU_BARRIER("jujutsu_barrier");

    /**
     * Paths are spelled out rather than derived from the names, so renaming a constant keeps its
     * registry path.
     */
    private final String registryPath;

    JjcBlock(String registryPath) {
        this.registryPath = registryPath;
    }

    /** Path below the JJC namespace. */
    public String registryPath() {
        return registryPath;
    }
}
