package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.DomainExpansionOnEffectActiveTickProcedureAdapter;
import com.miravio.jja.jujutsu.barrier.sd.SimpleDomainExpireGuard;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;
import java.util.function.Predicate;

import net.mcreator.jujutsucraft.procedures.DomainExpansionOnEffectActiveTickProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The adapter's constant hooks (simple domain decay root and tick interval, clash power threshold,
 * barrierless clash multiplier, fixed-duration defeat threshold, clash damage penalty, drain
 * interval) and shouldRunNativeSureHit sit on values inside the procedure's body that nothing here
 * shows, and are not joined. The places of the other value hooks were inferred from the calls and
 * reads their adapters name.
 */
@Mixin(value = DomainExpansionOnEffectActiveTickProcedure.class, remap = false)
public abstract class DomainExpansionOnEffectActiveTickProcedureMixin {

    /**
     * The active-tick work and the counters advance before the native tick.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$onActiveTick(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        if (entity == null) {
            return;
        }
        DomainExpansionOnEffectActiveTickProcedureAdapter.onActiveTick(entity);
        DomainExpansionOnEffectActiveTickProcedureAdapter.tickCounter(entity);
    }

    /**
     * Post-tick work sees the state the native tick left, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$onPostActiveTick(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        if (entity != null) {
            DomainExpansionOnEffectActiveTickProcedureAdapter.onPostActiveTick(entity);
        }
    }

    /**
     * Every entity query in execute also finds the clash candidates mapped from the linked space.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/LevelAccessor;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"),
            remap = false, require = 1)
    private static <T extends Entity> List<T> jja$mappedClashCandidates(LevelAccessor world, Class<T> type, AABB area,
            Predicate<? super T> predicate, Operation<List<T>> original, @Local(argsOnly = true) Entity entity) {
        return DomainExpansionOnEffectActiveTickProcedureAdapter.appendMappedClashCandidates(world, type, area,
                predicate, original.call(world, type, area, predicate), entity);
    }

    /**
     * Every getDouble in execute; the adapter rewrites only "totalDamage".
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$accumulatedTotalDamage(CompoundTag data, String key, Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        return DomainExpansionOnEffectActiveTickProcedureAdapter.resolveAccumulatedTotalDamage(entity, data, key,
                original.call(data, key));
    }

    /**
     * Every health read in execute reads the effective (body) health of that entity.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"), remap = false, require = 1)
    private static float jja$effectiveHealth(LivingEntity living, Operation<Float> original) {
        return DomainExpansionOnEffectActiveTickProcedureAdapter.getEffectiveHealth(living, original.call(living));
    }

    /**
     * Every read of the map's DomainExpansionRadius in execute.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D",
            opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$currentRadius(double radius, @Local(argsOnly = true) Entity entity) {
        return DomainExpansionOnEffectActiveTickProcedureAdapter.resolveCurrentRadius(entity, radius);
    }

    /**
     * Every entity-to-entity squared distance in execute (the clash distance, inferred): the
     * receiver is the source, the argument the target.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_20280_(Lnet/minecraft/world/entity/Entity;)D"),
            remap = false, require = 1)
    private static double jja$mappedClashDistance(Entity source, Entity target, Operation<Double> original) {
        return DomainExpansionOnEffectActiveTickProcedureAdapter.resolveMappedClashDistanceSquared(source, target,
                original.call(source, target));
    }

    /**
     * The native barrier build (DomainExpansionBattleProcedure, inferred) is observed, runs, and runs
     * again in the linked space.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/DomainExpansionBattleProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
            remap = false, require = 1)
    private static void jja$nativeBarrierBuild(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        DomainExpansionOnEffectActiveTickProcedureAdapter.observeNativeBarrierInvocation(entity);
        original.call(world, x, y, z, entity);
        DomainExpansionOnEffectActiveTickProcedureAdapter.runNativeBarrierBuildInLinkedSpace(world, entity,
                (buildWorld, buildX, buildY, buildZ, buildEntity) -> original.call(buildWorld, buildX, buildY, buildZ,
                        buildEntity));
    }

    /**
     * Every effect removal in execute runs inside the expire guard the adapter opens for it.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$domainEffectRemoval(LivingEntity living, MobEffect effect, Operation<Boolean> original) {
        try (SimpleDomainExpireGuard.Scope scope =
                DomainExpansionOnEffectActiveTickProcedureAdapter.beginDomainEffectRemoval(living, effect)) {
            return original.call(living, effect);
        }
    }
}
