/*
 * Redirects equipment reads and main-hand reads for the sword logic. Main-hand reads go through
 * TwinnedBodyEffectiveMainHandService, which receives isLogicSwordWeapon as the test for which
 * stacks count as weapons; the original stack is passed along for the service to fall back on.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEffectiveMainHandService;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;

public final class LogicSwordProcedureAdapter {
    private LogicSwordProcedureAdapter() {
    }

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static ItemStack resolveMainHandRead(LivingEntity livingEntity, ItemStack original) {
        return TwinnedBodyEffectiveMainHandService.resolveOrOriginal(livingEntity, original, LogicSwordProcedureAdapter::isLogicSwordWeapon);
    }

    private static boolean isLogicSwordWeapon(ItemStack stack) {
        // A null stack, or one for which m_41619_ is true, never counts as a weapon.
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        // Accepts an m_41720_ result that is a sword, axe, pickaxe, shovel or hoe item, or a stack
        // in the forge:sword or forge:whip tag. Because && binds tighter than ||, the
        // forge:metallic tag alone is not enough: the stack must also be in minecraft:pickaxes.
        // The tag keys are created again on every call.
        return stack.m_41720_() instanceof SwordItem
                || stack.m_41720_() instanceof AxeItem
                || stack.m_41720_() instanceof PickaxeItem
                || stack.m_41720_() instanceof ShovelItem
                || stack.m_41720_() instanceof HoeItem
                || stack.m_204117_(ItemTags.create(ResourceLocation.fromNamespaceAndPath("forge", "sword")))
                || stack.m_204117_(ItemTags.create(ResourceLocation.fromNamespaceAndPath("forge", "whip")))
                || stack.m_204117_(ItemTags.create(ResourceLocation.fromNamespaceAndPath("forge", "metallic")))
                        && stack.m_204117_(ItemTags.create(ResourceLocation.fromNamespaceAndPath("minecraft", "pickaxes")));
    }
}
