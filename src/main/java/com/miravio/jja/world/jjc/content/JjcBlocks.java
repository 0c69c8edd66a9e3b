/*
 * Uses the same install-then-get pattern for blocks. install stores one volatile Port, and get
 * asks it to resolve a JjcBlock, throwing NullPointerException when no port is installed or the
 * port yields null.
 */
package com.miravio.jja.world.jjc.content;

import java.util.Objects;

import net.minecraft.world.level.block.Block;

/**
 * Facade for JJC blocks owned by JJA.
 */
public final class JjcBlocks {
    private static volatile Port port;

    private JjcBlocks() {
    }

    public static void install(Port blockPort) {
        port = Objects.requireNonNull(blockPort, "blockPort");
    }

    /**
     * The inner check reports a missing port with a message; the outer check rejects a null Block
     * without one.
     */
    public static Block get(JjcBlock block) {
        return Objects.requireNonNull(
                Objects.requireNonNull(port, "JJC block port has not been installed").resolve(block)
        );
    }

    @FunctionalInterface
    public interface Port {
        Block resolve(JjcBlock block);
    }
}
