/*
 * Hands a projectile's wrapped sure-hit range attack to DomainImbuedTechniqueRuntimeService as a
 * lambda, together with the entity and its source.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.de.DomainImbuedTechniqueRuntimeService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class BulletHazenokiHitProcedureHook {
    private BulletHazenokiHitProcedureHook() {
    }

    public static void runDomainImbuedProjectileSureHitRangeAttack(LevelAccessor world, double x, double y, double z, Entity entity, Entity sourceEntity, Operation<Void> operation) {
        // The lambda captures the original world, coordinates and entity, so if the service runs
        // it, the original range attack runs with those arguments unchanged.
        DomainImbuedTechniqueRuntimeService.runProjectileSureHitRangeAttack(entity, sourceEntity, () -> operation.call(world, x, y, z, entity));
    }

}
