package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DomainEntityCollidesInTheBlockProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.DomainEntityCollidesInTheBlockProcedure;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The adapter's adaptation, Rozetsu and Infinity hooks sit on places inside the procedure that
 * nothing here shows, and are not joined.
 */
@Mixin(value = DomainEntityCollidesInTheBlockProcedure.class, remap = false)
public abstract class DomainEntityCollidesInTheBlockProcedureMixin {

    /**
     * Every equipment read in execute sees Mahoraga's wheel as JJA equips it.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"),
            remap = false, require = 1)
    private static ItemStack jja$equipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        return DomainEntityCollidesInTheBlockProcedureAdapter.resolveEquipmentRead(living, slot,
                original.call(living, slot));
    }

    /**
     * Every hurt in execute is a domain attack of the damage source's attacker (the owner,
     * inferred), run inside its attack scope and sure-hit damage context; a hit without an
     * attacker runs in the no-op scope.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false, require = 1)
    private static boolean jja$domainAttack(Entity target, DamageSource source, float amount,
            Operation<Boolean> original, @Local(argsOnly = true) LevelAccessor world) {
        Entity owner = source.m_7639_();
        DomainEntityCollidesInTheBlockProcedureAdapter.enterDomainAttackScope(owner);
        try (DomainEntityCollidesInTheBlockProcedureAdapter.DamageScope scope = owner == null
                ? DomainEntityCollidesInTheBlockProcedureAdapter.noopDamageScope()
                : DomainEntityCollidesInTheBlockProcedureAdapter.enterDomainAttackDamageContext(world, source, owner,
                        target)) {
            return original.call(target, source, amount);
        } finally {
            DomainEntityCollidesInTheBlockProcedureAdapter.exitDomainAttackScope(owner);
        }
    }
}
