/*
 * Forwards Black Flash debug queries to one installed Access: whether debugging is enabled, and
 * the hand and attack-type labels for an attacker on a given pass. With no default implementation,
 * install must come first; a later install replaces the earlier one.
 */
package com.miravio.jja.jujutsu.ce;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

public final class BlackFlashDebugContext {
    private static Access access;

    private BlackFlashDebugContext() {
    }

    public static void install(Access value) {
        access = Objects.requireNonNull(value, "access");
    }

    public static String handLabel(Entity attacker, PassKind passKind) {
        return access().handLabel(attacker, passKind);
    }

    public static String attackTypeLabel(Entity attacker, PassKind passKind) {
        return access().attackTypeLabel(attacker, passKind);
    }

    public static boolean enabled() {
        return access().enabled();
    }

    /**
     * A query made before install throws NullPointerException naming this class, including
     * enabled(), so callers cannot probe the flag before setup.
     */
    private static Access access() {
        return Objects.requireNonNull(access, "BlackFlashDebugContext has not been installed");
    }

    /**
     * Passed through unchanged to the Access label methods; nothing in this class branches on the
     * value.
     */
    public enum PassKind {
        PRIMARY,
        ECHO,
        UNKNOWN
    }

    public interface Access {
        boolean enabled();

        String handLabel(Entity attacker, PassKind passKind);

        String attackTypeLabel(Entity attacker, PassKind passKind);
    }
}
