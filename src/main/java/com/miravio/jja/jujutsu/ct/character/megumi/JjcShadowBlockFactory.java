package com.miravio.jja.jujutsu.ct.character.megumi;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/**
 * Port for building the shadow block, whose class extends a JujutsuCraft barrier block and so
 * lives in the integration layer. Until install runs, create throws IllegalStateException.
 */
public final class JjcShadowBlockFactory {
    private static volatile Supplier<Block> factory = () -> {
        throw new IllegalStateException("JJA shadow block factory has not been installed");
    };

    private JjcShadowBlockFactory() {
    }

    public static void install(Supplier<Block> value) {
        factory = Objects.requireNonNull(value, "value");
    }

    public static Block create() {
        return factory.get();
    }
}
