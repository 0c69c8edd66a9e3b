/*
 * Counts nested scopes per thread and per entity UUID in four independent maps: domain, manual
 * technique, physical and basic physical emission. Enter raises an entity's depth and exit lowers
 * it, and a scope is active while the depth is above zero. The physical scope also opens and
 * closes a LogicalAttackHitGate hit scope, and it clears PhysicalStrikeTracker once the outermost
 * physical scope ends.
 */
package com.miravio.jja.combat.damage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Reentrant per-thread, per-entity attack execution scopes. */
final class AttackExecutionScopes {
    /**
     * Each ThreadLocal holds null until the first enter on that thread, and a scope entered on one
     * thread is not seen on another.
     */
    private static final ThreadLocal<Map<UUID, Integer>> DOMAIN = new ThreadLocal<>();
    private static final ThreadLocal<Map<UUID, Integer>> MANUAL_TECHNIQUE = new ThreadLocal<>();
    private static final ThreadLocal<Map<UUID, Integer>> PHYSICAL = new ThreadLocal<>();
    private static final ThreadLocal<Map<UUID, Integer>> BASIC_PHYSICAL_EMISSION = new ThreadLocal<>();

    private AttackExecutionScopes() {}

    public static void enterDomain(@Nullable Entity entity) {
        enter(DOMAIN, entity);
    }

    public static void exitDomain(@Nullable Entity entity) {
        exit(DOMAIN, entity);
    }

    public static boolean isDomainActive(@Nullable Entity entity) {
        return isActive(DOMAIN, entity);
    }

    public static void enterManualTechnique(@Nullable Entity entity) {
        // Only entities accepted by AttackOriginResolver as manual-technique candidates get a
        // depth here; any other entity enters nothing.
        if (AttackOriginResolver.isManualTechniqueExecutionCandidate(entity)) {
            enter(MANUAL_TECHNIQUE, entity);
        }
    }

    public static void exitManualTechnique(@Nullable Entity entity) {
        exit(MANUAL_TECHNIQUE, entity);
    }

    static boolean isManualTechniqueActive(@Nullable Entity entity) {
        return isActive(MANUAL_TECHNIQUE, entity);
    }

    public static void enterPhysical(@Nullable Entity entity) {
        if (entity != null) {
            enter(PHYSICAL, entity);
            // The gate scope opens after the depth is raised, and exitPhysical closes it before
            // lowering the depth, so the two stay nested in opposite order.
            LogicalAttackHitGate.enterPhysicalHitScope(entity);
        }
    }

    public static void exitPhysical(@Nullable Entity entity) {
        LogicalAttackHitGate.exitPhysicalHitScope(entity);
        exit(PHYSICAL, entity);
        // Tracker state is cleared only when the outermost physical scope ends. After two enters,
        // the first exit leaves depth 1 and keeps it; the second exit removes the entry and
        // clears.
        if (!isPhysicalActive(entity)) {
            PhysicalStrikeTracker.clear(entity);
        }
    }

    public static boolean isPhysicalActive(@Nullable Entity entity) {
        return isActive(PHYSICAL, entity);
    }

    static void enterBasicPhysicalEmission(Entity entity) {
        enter(BASIC_PHYSICAL_EMISSION, entity);
    }

    static void exitBasicPhysicalEmission(@Nullable Entity entity) {
        exit(BASIC_PHYSICAL_EMISSION, entity);
    }

    public static boolean isBasicPhysicalEmissionActive(@Nullable Entity entity) {
        return isActive(BASIC_PHYSICAL_EMISSION, entity);
    }

    private static void enter(
            ThreadLocal<Map<UUID, Integer>> store, @Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        Map<UUID, Integer> scopes = store.get();
        if (scopes == null) {
            scopes = new HashMap<>();
            store.set(scopes);
        }
        // The entity's UUID from m_20148_ is the key, so the depth goes from 0 to 1 on the first
        // enter and from 1 to 2 on a nested one.
        scopes.put(entity.m_20148_(), scopes.getOrDefault(entity.m_20148_(), 0) + 1);
    }

    private static void exit(
            ThreadLocal<Map<UUID, Integer>> store, @Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        Map<UUID, Integer> scopes = store.get();
        if (scopes == null) {
            return;
        }
        UUID id = entity.m_20148_();
        Integer depth = scopes.get(id);
        if (depth == null) {
            return;
        }
        // A null entity, or one that was never entered, changes nothing, so extra exits cannot
        // push the depth below zero.
        if (depth <= 1) {
            scopes.remove(id);
        } else {
            scopes.put(id, depth - 1);
        }
        if (scopes.isEmpty()) {
            // Dropping the empty map leaves the thread with no map once all its scopes end; the
            // next enter creates a fresh one.
            store.remove();
        }
    }

    private static boolean isActive(
            ThreadLocal<Map<UUID, Integer>> store, @Nullable Entity entity) {
        Map<UUID, Integer> scopes = store.get();
        return entity != null && scopes != null && scopes.getOrDefault(entity.m_20148_(), 0) > 0;
    }
}
