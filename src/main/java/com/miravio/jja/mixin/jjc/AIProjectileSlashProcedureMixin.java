package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AIProjectileSlashProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AIProjectileSlashProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AIProjectileSlashProcedure.class, remap = false)
public abstract class AIProjectileSlashProcedureMixin {
    /**
     * The whole slash body runs inside the projectile slash hit scope; finally closes it even if the
     * native code throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$projectileSlashHitScope(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        AIProjectileSlashProcedureAdapter.enterProjectileSlashHitScope(entity);
        try {
            original.call(world, x, y, z, entity);
        } finally {
            AIProjectileSlashProcedureAdapter.exitProjectileSlashHitScope(entity);
        }
    }

    /**
     * The place was inferred: every CompoundTag.m_128459_ read in execute; the adapter changes only
     * the keys it knows.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$resolvePersistentDouble(CompoundTag tag, String key, Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        return AIProjectileSlashProcedureAdapter.resolvePersistentDouble(entity, key, original.call(tag, key));
    }

    /**
     * The place was inferred: each LogicAttackProcedure.execute check of a candidate in execute is
     * recorded as a dismantle contact with its native answer, which stays unchanged.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/LogicAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z"), remap = false, require = 1)
    private static boolean jja$recordDismantleTargetContact(LevelAccessor world, Entity attacker, Entity candidate,
            Operation<Boolean> original) {
        boolean accepted = original.call(world, attacker, candidate);
        AIProjectileSlashProcedureAdapter.recordDismantleTargetContact(world, attacker, candidate, accepted);
        return accepted;
    }
}
