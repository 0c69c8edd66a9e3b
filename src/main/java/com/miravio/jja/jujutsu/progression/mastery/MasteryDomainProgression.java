/*
 * Holds the action run when technique usage should award mastery-domain progression. Until install
 * replaces it, the award is a no-op.
 */
package com.miravio.jja.jujutsu.progression.mastery;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

/** Replaceable hook that awards mastery-domain progression from technique usage. */
public final class MasteryDomainProgression {
    /**
     * The default consumer ignores the player, so calls made before install award nothing. The
     * field is not volatile.
     */
    private static Consumer<ServerPlayer> awardFromTechniqueUsage = player -> {};

    private MasteryDomainProgression() {
    }

    public static void install(Consumer<ServerPlayer> value) {
        awardFromTechniqueUsage = Objects.requireNonNull(value, "value");
    }

    static void awardFromTechniqueUsage(ServerPlayer player) {
        awardFromTechniqueUsage.accept(player);
    }
}
