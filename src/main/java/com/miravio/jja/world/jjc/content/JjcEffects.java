/*
 * Stores a JjcEffectPort and sends each get call through it to obtain a MobEffect. get throws
 * NullPointerException naming the effect when the port returns null.
 */
package com.miravio.jja.world.jjc.content;

import java.util.Objects;

import net.minecraft.world.effect.MobEffect;

/**
 * Mutable facade for JJC effects.
 */
public final class JjcEffects {
    /**
     * Starts with a port that throws IllegalStateException on any lookup, so get before install
     * fails with a clear message rather than a null dereference.
     */
    private static volatile JjcEffectPort port = effect -> {
        throw new IllegalStateException("JJC effect port has not been installed");
    };

    private JjcEffects() {
    }

    public static void install(JjcEffectPort effectPort) {
        port = Objects.requireNonNull(effectPort, "effectPort");
    }

    public static MobEffect get(JjcEffect effect) {
        return Objects.requireNonNull(
                port.resolve(effect),
                () -> "JJC did not provide effect " + effect
        );
    }
}
