/*
 * Routes the equipment reads, armour writes, inventory clears and effect additions inside
 * InsectArmorActivetickProcedure.execute through InsectArmorActivetickProcedureAdapter, so slots
 * held by the equipment layer are read and written there instead of natively. Reads always run
 * natively first and hand their result to the adapter. Writes ask the adapter whether it takes
 * them and fall back to the native write otherwise. Clears let the adapter remove managed items
 * before the native clear removes the rest. The hooks share no state, and none of them depends on
 * the order in which the others fire.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.InsectArmorActivetickProcedureAdapter;

import java.util.function.Predicate;

import net.mcreator.jujutsucraft.procedures.InsectArmorActivetickProcedure;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * remap = false here and on every hook keeps the target descriptors matched exactly as written,
 * and require = 1 on each hook makes applying the mixin fail if its call site is not found in
 * execute.
 */
@Mixin(value = InsectArmorActivetickProcedure.class, remap = false)
public abstract class InsectArmorActivetickProcedureMixin {
    /**
     * Every LivingEntity.m_6844_ read in execute; the equipment layer answers for the slots it manages.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        // The native read always happens first, so the adapter has the slot's native stack to
        // return for slots it does not manage.
        return InsectArmorActivetickProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /**
     * Every armour write through m_8061_: a set the equipment layer takes is not made natively.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_8061_(Lnet/minecraft/world/entity/EquipmentSlot;Lnet/minecraft/world/item/ItemStack;)V"), remap = false, require = 1)
    private static void jja$handleLivingArmorSet(LivingEntity living, EquipmentSlot slot, ItemStack stack,
            Operation<Void> original) {
        // Short-circuit order matters: handleLivingArmorSet runs only after
        // willHandleLivingArmorSet agrees, and when either reports false the native set below
        // still runs, so a write the adapter does not accept still reaches the slot.
        if (InsectArmorActivetickProcedureAdapter.willHandleLivingArmorSet(living, slot, stack) && InsectArmorActivetickProcedureAdapter.handleLivingArmorSet(living, slot, stack)) {
            return;
        }
        original.call(living, slot, stack);
    }

    /**
     * Every write to a player's armour list (Inventory f_35975_), paired the same way.
     */
    @WrapOperation(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "f_35975_", field = "Lnet/minecraft/world/entity/player/Inventory;f_35975_:Lnet/minecraft/core/NonNullList;", remap = false)
    @Definition(id = "set", method = "Lnet/minecraft/core/NonNullList;set(ILjava/lang/Object;)Ljava/lang/Object;", remap = false)
    @Expression("?.f_35975_.set(?, ?)")
    private static Object jja$handlePlayerArmorInventorySet(NonNullList<Object> armor, int index, Object stack,
            Operation<Object> original, @Local(argsOnly = true) Entity entity) {
        ItemStack itemStack = (ItemStack) stack;
        if (InsectArmorActivetickProcedureAdapter.willHandlePlayerArmorInventorySet(entity, index, itemStack)
                && InsectArmorActivetickProcedureAdapter.handlePlayerArmorInventorySet(entity, index, itemStack)) {
            // NonNullList.set returns the element it replaced; because the slot was left
            // untouched, its current element is that same value.
            return armor.get(index);
        }
        return original.call(armor, index, stack);
    }

    /**
     * The place was inferred: every Inventory.m_36022_ clear in execute takes matching managed items
     * first, then the rest natively.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Inventory;m_36022_(Ljava/util/function/Predicate;ILnet/minecraft/world/Container;)I"), remap = false, require = 1)
    private static int jja$clearMatchingManagedItems(Inventory inventory, Predicate<ItemStack> predicate, int maxCount,
            Container craftingContainer, Operation<Integer> original, @Local(argsOnly = true) Entity entity) {
        int cleared = InsectArmorActivetickProcedureAdapter.clearMatchingManagedItems(entity, predicate, maxCount);
        // Example: with maxCount 5 and 2 managed items cleared, the native clear is asked for 3
        // more and 2 plus its count is returned; with 5 cleared, 5 is returned and the native
        // clear is never called. A maxCount of zero or below always reaches the native call.
        return cleared >= maxCount && maxCount > 0 ? cleared : cleared + original.call(inventory, predicate, maxCount - cleared, craftingContainer);
    }

    /**
     * The place was inferred: every effect the armour tick adds is normalized to its hidden form.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"), index = 0, remap = false, require = 1)
    private static MobEffectInstance jja$resolveHiddenEffect(MobEffectInstance effect) {
        return InsectArmorActivetickProcedureAdapter.resolveHiddenEffect(effect);
    }
}
