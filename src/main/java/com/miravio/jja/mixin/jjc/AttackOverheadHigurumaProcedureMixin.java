/*
 * Adjusts two kinds of operation inside the native Higuruma overhead attack execute. Every
 * velocity set on an entity is replaced by the adapter's adjusted vector, and every double written
 * to a compound tag passes through the adapter before it is stored. In both cases the native
 * operation still runs with the same receiver and key, so only the value changes.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackOverheadHigurumaProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AttackOverheadHigurumaProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AttackOverheadHigurumaProcedure.class, remap = false)
public abstract class AttackOverheadHigurumaProcedureMixin {
    /**
     * Every m_20256_ call on an Entity in execute gets the solved endpoint velocity.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$fixPehkuiTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        // The adapter gets the moved entity and the native vector and returns the vector actually
        // applied.
        original.call(movedEntity, AttackOverheadHigurumaProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }

    /**
     * The place was inferred: every CompoundTag.m_128347_ write in execute; only the y knockback of 0.5
     * changes.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$negateImpactKnockback(CompoundTag tag, String key, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        // The captured entity parameter is not forwarded; the adapter decides from the key and the
        // value alone.
        original.call(tag, key, AttackOverheadHigurumaProcedureAdapter.resolvePersistentDoubleWrite(key, value));
    }
}
