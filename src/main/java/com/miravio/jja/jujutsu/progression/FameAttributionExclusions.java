/*
 * Holds one replaceable rule set that decides whether an entity is left out of an attack chain,
 * left out as a candidate, or cut from an owner link for primary Fame attribution. The default
 * rules exclude nothing. Each static check returns false for null arguments before it asks the
 * installed rules.
 */
package com.miravio.jja.jujutsu.progression;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

/**
 * Pluggable rules for excluding entities from primary Fame attribution.
 */
public final class FameAttributionExclusions {
    /**
     * Shared by every caller and replaced whole by install, so checks made before install use the
     * exclude-nothing defaults.
     */
    private static Rules rules = new Rules() {};

    private FameAttributionExclusions() {}

    public static void install(Rules value) {
        rules = Objects.requireNonNull(value);
    }

    public static boolean excludesAttackChain(Entity entity) {
        return entity != null && rules.excludesAttackChain(entity);
    }

    public static boolean excludesCandidate(Entity entity) {
        return entity != null && rules.excludesCandidate(entity);
    }

    public static boolean excludesOwnership(Entity candidate, Entity owner) {
        return candidate != null && owner != null && rules.excludesOwnership(candidate, owner);
    }

    public interface Rules {
        default boolean excludesAttackChain(Entity entity) {
            return false;
        }

        default boolean excludesCandidate(Entity entity) {
            return false;
        }

        default boolean excludesOwnership(Entity candidate, Entity owner) {
            return false;
        }
    }
}
