package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.PiercingBloodProcedureAdapter;

import java.util.List;

import net.mcreator.jujutsucraft.procedures.PiercingBloodProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = PiercingBloodProcedure.class, remap = false)
public abstract class PiercingBloodProcedureMixin {
    /**
     * The place was inferred: every entity search in execute gives the blood balls the beam may use.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/LevelAccessor;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"), remap = false, require = 1)
    private static List<Entity> jja$resolveBloodBallCandidates(List<Entity> original, @Local(argsOnly = true) LevelAccessor world,
            @Local(argsOnly = true) Entity entity) {
        return PiercingBloodProcedureAdapter.resolveBloodBallCandidates(world, entity, original);
    }

    /**
     * The place was inferred: every Vec3.m_82490_ scale in execute is the beam's firing step.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;m_82490_(D)Lnet/minecraft/world/phys/Vec3;"), index = 0, remap = false, require = 1)
    private static double jja$resolveFiringStep(double step, @Local(argsOnly = true) Entity entity) {
        return PiercingBloodProcedureAdapter.resolveFiringStep(step, entity);
    }

    /**
     * The place was inferred: every CompoundTag.m_128459_ read in execute; the Choso runtime changes
     * only the keys it knows.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$resolveNbtDouble(CompoundTag tag, String key, Operation<Double> original) {
        return PiercingBloodProcedureAdapter.resolveNbtDouble(key, original.call(tag, key));
    }

    /**
     * The place was inferred: every particle send in execute; the impact particles of a beam the
     * runtime owns are not sent.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;m_8767_(Lnet/minecraft/core/particles/ParticleOptions;DDDIDDDD)I"), remap = false, require = 1)
    private static int jja$suppressImpactParticle(ServerLevel level, ParticleOptions particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed, Operation<Integer> original, @Local(argsOnly = true) Entity entity) {
        return PiercingBloodProcedureAdapter.shouldSuppressJjcImpactParticle(entity, particle) ? 0 : original.call(level, particle, x, y, z, count, dx, dy, dz, speed);
    }

    /**
     * The place was inferred: every sound played in execute; the impact sounds of a beam the runtime
     * owns are not played.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_5594_(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/core/BlockPos;Lnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FF)V"), remap = false, require = 1)
    private static void jja$suppressImpactSound(Level level, Player player, BlockPos pos, SoundEvent sound, SoundSource source,
            float volume, float pitch, Operation<Void> original, @Local(argsOnly = true) Entity entity) {
        if (!PiercingBloodProcedureAdapter.shouldSuppressJjcImpactSound(entity, sound)) {
            original.call(level, player, pos, sound, source, volume, pitch);
        }
    }
}
