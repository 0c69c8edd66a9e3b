/*
 * Public wrapper over the package-private AttackExecutionScopes. It lets callers outside the
 * package open, close and query per-thread domain, manual-technique and physical scopes for an
 * entity. Scopes nest by count, so each enter must be matched by one exit with the same entity.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Public access to the attack execution scopes. */
public final class AttackExecution {
    private AttackExecution() {}

    public static void enterDomain(@Nullable Entity entity) {
        AttackExecutionScopes.enterDomain(entity);
    }

    public static void exitDomain(@Nullable Entity entity) {
        AttackExecutionScopes.exitDomain(entity);
    }

    public static boolean isDomainActive(@Nullable Entity entity) {
        return AttackExecutionScopes.isDomainActive(entity);
    }

    public static void enterManualTechnique(@Nullable Entity entity) {
        AttackExecutionScopes.enterManualTechnique(entity);
    }

    public static void exitManualTechnique(@Nullable Entity entity) {
        AttackExecutionScopes.exitManualTechnique(entity);
    }

    public static void enterPhysical(@Nullable Entity entity) {
        AttackExecutionScopes.enterPhysical(entity);
    }

    /** Enters a physical scope and returns a scope that exits it again. */
    public static DamageExecutionContext.Scope enterPhysicalScope(@Nullable Entity entity) {
        // The returned Scope's one action is exitPhysical on the same entity, so running it once
        // undoes exactly this enter.
        AttackExecutionScopes.enterPhysical(entity);
        return () -> AttackExecutionScopes.exitPhysical(entity);
    }

    public static void exitPhysical(@Nullable Entity entity) {
        AttackExecutionScopes.exitPhysical(entity);
    }

    public static boolean isPhysicalActive(@Nullable Entity entity) {
        return AttackExecutionScopes.isPhysicalActive(entity);
    }

    /**
     * This is a query only; the basic physical emission scope is entered and exited through
     * package-private methods of AttackExecutionScopes.
     */
    public static boolean isBasicPhysicalEmissionActive(@Nullable Entity entity) {
        return AttackExecutionScopes.isBasicPhysicalEmissionActive(entity);
    }
}
