package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.JjcRangeAttackDomainAdapterSupport;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;
import java.util.function.Predicate;

import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Range attack entry points and hooks of JjcRangeAttackDomainAdapterSupport. The damage and effect
 * hooks of the other range attack supports sit on calls inside the procedure's body and are not
 * joined here; forceAutoAttackKnockbackToZero is not joined: nothing shows where it sits.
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
     * Every read of the map's DomainExpansionRadius in execute; the place was inferred from the
     * support's radius value.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D",
            opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$domainRadius(double radius, @Local(argsOnly = true) Entity entity) {
        return JjcRangeAttackDomainAdapterSupport.radius(entity, radius);
    }

    /**
     * Every effect check in execute; the support gates only the attacker's own domain expansion
     * check. The place was inferred from the support's parameters.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$domainExpansionEffect(LivingEntity living, MobEffect effect, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        return JjcRangeAttackDomainAdapterSupport.domainExpansionEffect(living, effect, original.call(living, effect),
                entity);
    }

    /**
     * Every getBoolean in execute; the support answers only for the attacker's own persistent data.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128471_(Ljava/lang/String;)Z"), remap = false, require = 1)
    private static boolean jja$secondPassFlag(CompoundTag data, String key, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        return JjcRangeAttackDomainAdapterSupport.secondPassFlag(entity, data, key, original.call(data, key));
    }

    /**
     * Every entity search in execute uses the sure-hit search box, and a slash scope's targets
     * replace what it finds.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/LevelAccessor;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"),
            remap = false, require = 1)
    private static <T extends Entity> List<T> jja$searchTargets(LevelAccessor world, Class<T> type, AABB area,
            Predicate<? super T> predicate, Operation<List<T>> original, @Local(argsOnly = true) Entity entity) {
        List<T> found = original.call(world, type, JjcRangeAttackDomainAdapterSupport.resolveSearchBounds(entity, area),
                predicate);
        return JjcRangeAttackDomainAdapterSupport.resolveEntities(found, type, predicate, entity);
    }

    /**
     * A range attack the domain side-effect policy cancels runs with a null entity.
     */
    @ModifyVariable(method = "execute", at = @At("HEAD"), argsOnly = true, remap = false, require = 1)
    private static Entity jja$resolveExecutionEntity(Entity entity) {
        return JjcRangeAttackDomainAdapterSupport.resolveExecutionEntity(entity);
    }
}
