package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.TenShadowsTechniqueProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.TenShadowsTechniqueProcedure;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TenShadowsTechniqueProcedure.class, remap = false)
public abstract class TenShadowsTechniqueProcedureMixin {

    /** Every equipment read in execute sees JJA's equipment (Curios and recalled armour included). */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"),
            remap = false,
            require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        return TenShadowsTechniqueProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /**
     * Every armour write through m_8061_ in execute (the place was inferred, as in Effect3ProcedureMixin): a set
     * the equipment layer takes is not made natively.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_8061_(Lnet/minecraft/world/entity/EquipmentSlot;Lnet/minecraft/world/item/ItemStack;)V"),
            remap = false, require = 1)
    private static void jja$handleLivingArmorSet(LivingEntity living, EquipmentSlot slot, ItemStack stack,
            Operation<Void> original) {
        if (TenShadowsTechniqueProcedureAdapter.willHandleLivingArmorSet(living, slot, stack)
                && TenShadowsTechniqueProcedureAdapter.handleLivingArmorSet(living, slot, stack)) {
            return;
        }
        original.call(living, slot, stack);
    }

    /**
     * Every write to a player's armour list (Inventory f_35975_) in execute, paired the same way; the player is
     * taken to be execute's first Entity argument (the place and the entity were inferred).
     */
    @WrapOperation(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "f_35975_", field = "Lnet/minecraft/world/entity/player/Inventory;f_35975_:Lnet/minecraft/core/NonNullList;", remap = false)
    @Definition(id = "set", method = "Lnet/minecraft/core/NonNullList;set(ILjava/lang/Object;)Ljava/lang/Object;", remap = false)
    @Expression("?.f_35975_.set(?, ?)")
    private static Object jja$handlePlayerArmorInventorySet(NonNullList<Object> armor, int index, Object stack,
            Operation<Object> original, @Local(argsOnly = true, ordinal = 0) Entity entity) {
        ItemStack itemStack = (ItemStack) stack;
        if (TenShadowsTechniqueProcedureAdapter.willHandlePlayerArmorInventorySet(entity, index, itemStack)
                && TenShadowsTechniqueProcedureAdapter.handlePlayerArmorInventorySet(entity, index, itemStack)) {
            return armor.get(index);
        }
        return original.call(armor, index, stack);
    }
}
