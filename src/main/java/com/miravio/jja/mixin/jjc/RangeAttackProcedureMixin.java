package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.JjcRangeAttackDomainAdapterSupport;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Range attack entry points of JjcRangeAttackDomainAdapterSupport. The damage, effect, radius and
 * target-list hooks of the range attack supports sit on calls inside the procedure's body and are
 * not joined here.
 */
@Mixin(value = RangeAttackProcedure.class, remap = false)
public abstract class RangeAttackProcedureMixin {

    /**
     * The whole attack runs inside the projectile sure-hit scope; finally closes it (and its
     * second-pass gate) even if the native code throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$projectileSureHitScope(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        JjcRangeAttackDomainAdapterSupport.enterProjectileSureHit(entity);
        try {
            original.call(world, x, y, z, entity);
        } finally {
            JjcRangeAttackDomainAdapterSupport.exitProjectileSureHit(entity);
        }
    }

    /**
     * A range attack the domain side-effect policy cancels runs with a null entity.
     */
    @ModifyVariable(method = "execute", at = @At("HEAD"), argsOnly = true, remap = false, require = 1)
    private static Entity jja$resolveExecutionEntity(Entity entity) {
        return JjcRangeAttackDomainAdapterSupport.resolveExecutionEntity(entity);
    }
}
