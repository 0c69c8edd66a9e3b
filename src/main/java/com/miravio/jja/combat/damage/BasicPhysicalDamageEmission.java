/*
 * Opens a paired basic-physical-emission and physical scope on a source entity. While that
 * emission is active, ranged ammo spawned by the source is given a fixed skill value.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

final class BasicPhysicalDamageEmission {
    private static final TagKey<EntityType<?>> RANGED_AMMO = TagKey.m_203882_(Registries.f_256939_,
            ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));

    private BasicPhysicalDamageEmission() {
    }

    /**
     * The returned scope exits the physical scope first and then the emission; the finally makes
     * the emission exit even if exitPhysical throws. If enterPhysical throws, the emission is
     * exited before rethrowing, so no scope is left open. A null source gets a no-op scope.
     */
    static DamageExecutionContext.Scope enter(@Nullable Entity source) {
        if (source == null) {
            return () -> {};
        }
        AttackExecutionScopes.enterBasicPhysicalEmission(source);
        try {
            AttackExecutionScopes.enterPhysical(source);
            return () -> {
                try {
                    AttackExecutionScopes.exitPhysical(source);
                } finally {
                    AttackExecutionScopes.exitBasicPhysicalEmission(source);
                }
            };
        } catch (RuntimeException | Error exception) {
            AttackExecutionScopes.exitBasicPhysicalEmission(source);
            throw exception;
        }
    }

    public static void normalizeSpawned(@Nullable Entity source, @Nullable Entity spawned) {
        if (!AttackExecutionScopes.isBasicPhysicalEmissionActive(source) || spawned == null) {
            return;
        }
        if (!spawned.m_6095_().m_204039_(RANGED_AMMO)) {
            return;
        }
        // Ranged ammo spawned during a basic physical emission gets a near-zero skill value.
        spawned.getPersistentData().m_128347_("skill", 0.01D);
    }
}
