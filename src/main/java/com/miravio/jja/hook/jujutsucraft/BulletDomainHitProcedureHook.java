/*
 * Two values for a bullet domain's sure-hit: whether to cancel it, from the domain-imbued
 * technique runtime, and the current radius resolved by JjaDomainApi.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.miravio.jja.feature.jja.domain.de.DomainImbuedTechniqueRuntimeService;

import net.minecraft.world.entity.Entity;

public final class BulletDomainHitProcedureHook {
    private BulletDomainHitProcedureHook() {
    }

    public static boolean shouldCancelUnassignedDomainSureHit(Entity entity, Entity sourceEntity) {
        // Negated because the service answers whether the hit should run, while the caller asks
        // whether to cancel it.
        return !DomainImbuedTechniqueRuntimeService.shouldRunBulletDomainHit(entity, sourceEntity);
    }

    public static double resolveCurrentRadius(Entity entity, double radius) {
        return JjaDomainApi.resolveCurrentRadius(entity, radius);
    }

}
