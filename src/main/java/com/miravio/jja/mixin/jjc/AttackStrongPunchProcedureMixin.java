package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackStrongPunchProcedureAdapter;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;

import net.mcreator.jujutsucraft.procedures.AttackStrongPunchProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AttackStrongPunchProcedure.class, remap = false)
public abstract class AttackStrongPunchProcedureMixin {
    /**
     * The whole attack runs as a physical attack of the entity; the scope closes even when the
     * procedure throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$physicalAttackScope(LevelAccessor world, double x, double y, double z, Entity entity, Operation<Void> original) {
        AttackStrongPunchProcedureAdapter.enterPhysicalAttackScope(entity);
        try {
            original.call(world, x, y, z, entity);
        } finally {
            AttackStrongPunchProcedureAdapter.exitPhysicalAttackScope(entity);
        }
    }

    /**
     * The place was inferred: before each RangeAttackProcedure.execute call.
     */
    @Inject(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"), remap = false, require = 1)
    private static void jja$nanamiLineSegmentBeforeRangeAttack(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callbackInfo) {
        AttackStrongPunchProcedureAdapter.runNanamiLineSegmentBeforeRangeAttack(world, entity);
    }

    /**
     * The place was inferred: after each RangeAttackProcedure.execute call, the punch that lands.
     */
    @Inject(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", shift = At.Shift.AFTER), remap = false, require = 1)
    private static void jja$afterActualPunchAttack(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callbackInfo) {
        AttackStrongPunchProcedureAdapter.afterActualPunchAttack(world, entity);
    }

    /**
     * The place was inferred: every AttributeInstance.m_22100_ write in execute; a write to the
     * entity's own ANIMATION_1 or ANIMATION_2 attribute (where JujutsuCraft keeps the two animation
     * values) takes the resolved animation, any other write keeps its value.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/attributes/AttributeInstance;m_22100_(D)V"), remap = false, require = 1)
    private static void jja$resolveAnimation(AttributeInstance attribute, double value, Operation<Void> original,
            @Local(argsOnly = true) Entity entity) {
        if (entity instanceof LivingEntity living) {
            if (attribute == living.m_21051_(JjcAttributes.get(JjcAttribute.ANIMATION_1))) {
                value = AttackStrongPunchProcedureAdapter.resolveAnimation1(entity, value);
            } else if (attribute == living.m_21051_(JjcAttributes.get(JjcAttribute.ANIMATION_2))) {
                value = AttackStrongPunchProcedureAdapter.resolveAnimation2(entity, value);
            }
        }
        original.call(attribute, value);
    }
}
