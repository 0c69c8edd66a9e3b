/*
 * Filters the equipment that the SukunaPerfectEntity constructor sets on itself. Each m_8061_ call
 * made during construction is first offered to the adapter. A slot the adapter skips is never set;
 * any other slot is set with the original slot and stack.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.SukunaPerfectEntityAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.entity.SukunaPerfectEntity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SukunaPerfectEntity.class, remap = false)
public abstract class SukunaPerfectEntityMixin {

    /** Every m_8061_ (setItemSlot) in the constructor: a slot the adapter skips is not set. */
    @WrapOperation(method = "<init>", at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/entity/SukunaPerfectEntity;m_8061_(Lnet/minecraft/world/entity/EquipmentSlot;Lnet/minecraft/world/item/ItemStack;)V"),
            remap = false, require = 1)
    private void jja$skipConstructorEquipmentSlot(SukunaPerfectEntity entity, EquipmentSlot slot, ItemStack stack,
            Operation<Void> original) {
        // The adapter decides from slot and stack alone and never sees the entity, so the same
        // rule applies to every instance under construction.
        if (!SukunaPerfectEntityAdapter.shouldSkipConstructorEquipmentSlot(slot, stack)) {
            original.call(entity, slot, stack);
        }
    }
}
