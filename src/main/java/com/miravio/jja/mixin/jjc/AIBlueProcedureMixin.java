package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.integration.jjc.adapter.procedure.AIBlueProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AIBlueProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * resolveNativeLifetimeBase sits on a literal the adapter does not name and is not joined here.
 */
@Mixin(value = AIBlueProcedure.class, remap = false)
public abstract class AIBlueProcedureMixin {
    /**
     * The native tick runs inside the maximum blue tick scope (closed even if the native code
     * throws); the maximum blue's own tick follows it.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$maximumBlueTick(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        try (AIBlueProcedureAdapter.MaximumBlueTickScope scope = AIBlueProcedureAdapter.beginMaximumBlueTick(world, entity)) {
            original.call(world, x, y, z, entity);
        }
        AIBlueProcedureAdapter.tickMaximumBlueAfterJjc(entity);
    }

    /**
     * The place was inferred: every Boolean synced data read in execute is taken as the started-body
     * test; the adapter changes it only during a visual-only tick of this blue.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/network/syncher/SynchedEntityData;m_135370_(Lnet/minecraft/network/syncher/EntityDataAccessor;)Ljava/lang/Object;"), remap = false, require = 1)
    private static Object jja$resolveNativeStartedBody(SynchedEntityData data, EntityDataAccessor<?> accessor,
            Operation<Object> original, @Local(argsOnly = true) Entity entity) {
        Object value = original.call(data, accessor);
        return value instanceof Boolean started ? AIBlueProcedureAdapter.resolveNativeStartedBody(started, entity) : value;
    }

    /**
     * The place was inferred: every Entity.m_6084_ alive test in execute; during a visual-only tick
     * the blue stays alive.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6084_()Z"), remap = false, require = 1)
    private static boolean jja$resolveFinalAliveDecision(boolean alive, @Local(argsOnly = true) Entity entity) {
        return AIBlueProcedureAdapter.resolveFinalAliveDecision(alive, entity);
    }

    /**
     * The place was inferred, as in AttackJumpProcedureMixin: every Vec3.m_82490_ scale in execute is
     * taken as a targeting distance, scaled by the entity's size.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;m_82490_(D)Lnet/minecraft/world/phys/Vec3;"), index = 0, remap = false, require = 1)
    private static double jja$scaleTargetingDistance(double distance, @Local(argsOnly = true) Entity entity) {
        return AIBlueProcedureAdapter.scaleTargetingDistance(entity, distance);
    }

    /**
     * The place was inferred: every m_20256_ call on an Entity in execute is taken as the velocity
     * toward the target.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$adjustTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        original.call(movedEntity, AIBlueProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }

    /**
     * The place was inferred: every CompoundTag.m_128347_ write of the "Damage" key in execute is the
     * blue's damage base; other writes stay native.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$resolveBlueDamageBase(CompoundTag tag, String key, double value, Operation<Void> original) {
        original.call(tag, key, "Damage".equals(key) ? AIBlueProcedureAdapter.resolveBlueDamageBase(value) : value);
    }

    /** Every LivingEntity m_6844_ read in execute. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        return AIBlueProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /**
     * The place was inferred: each RangeAttackProcedure.execute call in execute is the field's tick
     * damage, made inside the blue field damage cue.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"), remap = false, require = 1)
    private static void jja$enterBlueFieldTickDamage(LevelAccessor world, double x, double y, double z,
            Entity attacker, Operation<Void> original, @Local(argsOnly = true) Entity entity) {
        try (DamageExecutionContext.Scope scope = AIBlueProcedureAdapter.enterBlueFieldTickDamage(entity)) {
            original.call(world, x, y, z, attacker);
        }
    }
}
