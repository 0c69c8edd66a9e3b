/*
 * Records projectiles emitted by an owner with DomainImbuedTechniqueRuntimeService and wraps an
 * effect application that currently runs it as given.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.de.DomainImbuedTechniqueRuntimeService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class JogoFlame1ProcedureHook {
    private JogoFlame1ProcedureHook() {}

    public static void recordDomainImbuedProjectile(Entity owner, Entity projectile) {
        DomainImbuedTechniqueRuntimeService.recordDirectProjectileEmission(owner, projectile);
    }

    /**
     * Returns the wrapped call's result with the same entity and effect; owner is not consulted.
     */
    public static boolean addEffect(Entity owner, LivingEntity livingEntity, MobEffectInstance effectInstance,
            Operation<Boolean> original) {
        return original.call(livingEntity, effectInstance);
    }
}
