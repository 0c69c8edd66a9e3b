/*
 * Wraps JJC's projectile hit procedure so its whole execute runs between the adapter's enter and
 * exit calls for a domain-imbued sure hit.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.miravio.jja.integration.jjc.adapter.procedure.BulletHazenokiHitProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.BulletHazenokiHitProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = BulletHazenokiHitProcedure.class, remap = false)
public abstract class BulletHazenokiHitProcedureMixin {
    /**
     * The hit of the owner's projectile runs as a domain-imbued sure hit; the scope closes even when
     * the procedure throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$domainImbuedProjectileSureHit(LevelAccessor world, double x, double y, double z, Entity entity, Entity immediatesourceentity, Entity sourceentity, Operation<Void> original) {
        // Enter gets the source entity and the projectile, while exit gets only sourceentity.
        // Entered before the try, so a failing enter never reaches the matching exit.
        BulletHazenokiHitProcedureAdapter.enterDomainImbuedProjectileSureHit(sourceentity, immediatesourceentity);
        try {
            original.call(world, x, y, z, entity, immediatesourceentity, sourceentity);
        } finally {
            BulletHazenokiHitProcedureAdapter.exitDomainImbuedProjectileSureHit(sourceentity);
        }
    }
}
