/*
 * Decides whether attack side effects are cancelled for a player whose domain tick is in progress:
 * range hits, attack target selection, ranged ammo setup, block breaking and summon commands.
 * Every public check goes through one shared test on the thread-local tick context. The command
 * check also requires the command to summon something other than a firework rocket.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class DomainActiveSideEffectPolicy {
    private DomainActiveSideEffectPolicy() {}

    public static boolean shouldCancelRangeAttack(@Nullable Entity source) {
        return shouldCancelDomainActiveAttackSideEffect(source);
    }

    public static boolean shouldCancelDomainAttackTargetSelection(@Nullable Entity source) {
        return shouldCancelDomainActiveAttackSideEffect(source);
    }

    public static boolean shouldCancelRangedAmmoSetup(@Nullable Entity source, @Nullable Entity spawnedEntity) {
        // Nothing is cancelled when no entity was spawned, whatever the source is.
        return spawnedEntity != null && shouldCancelDomainActiveAttackSideEffect(source);
    }

    public static boolean shouldCancelBlockDestroy(@Nullable Entity source) {
        return shouldCancelDomainActiveAttackSideEffect(source);
    }

    public static boolean shouldCancelCommand(@Nullable Entity source, @Nullable String command) {
        return shouldCancelDomainActiveAttackSideEffect(source) && isAttackSummonCommand(command);
    }

    /**
     * Cancels only for a server player that is inside an active domain tick and has neither a
     * domain-owned execution nor its assigned sure-hit scope allowing side effects.
     */
    private static boolean shouldCancelDomainActiveAttackSideEffect(@Nullable Entity source) {
        return source instanceof ServerPlayer
                && DomainActiveTickContext.isActive(source)
                && !DomainActiveTickContext.allowsAttackSideEffects(source);
    }

    private static boolean isAttackSummonCommand(@Nullable String command) {
        if (command == null) {
            return false;
        }
        // Leading whitespace is stripped and the text lowercased, so "  SUMMON Firework_Rocket" is
        // still exempt.
        String normalized = command.stripLeading().toLowerCase(Locale.ROOT);
        if (!normalized.startsWith("summon ")) {
            return false;
        }
        // Example: "summon minecraft:zombie ~ ~ ~" splits into "summon", "minecraft:zombie" and "~
        // ~ ~", so the id is "minecraft:zombie" and the command is cancelled.
        String[] parts = normalized.split("\\s+", 3);
        if (parts.length < 2) {
            return false;
        }
        String entityId = parts[1];
        return !entityId.equals("firework_rocket") && !entityId.equals("minecraft:firework_rocket");
    }
}
