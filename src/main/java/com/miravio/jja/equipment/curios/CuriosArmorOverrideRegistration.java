package com.miravio.jja.equipment.curios;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Registers every managed armor piece as a curio once setup runs. Worn in Curios, a piece gives
 * the attributes it gives in its armor slot, under the curio instance's own id so they never clash
 * with vanilla armor in the same slot.
 */
public final class CuriosArmorOverrideRegistration {
    private CuriosArmorOverrideRegistration() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> CuriosManagedItemRegistry.forEachManagedItem(
                item -> CuriosItemRegistration.register(item, CuriosArmorOverrideRegistration::modifiers)));
    }

    static Multimap<Attribute, AttributeModifier> modifiers(
            @Nullable LivingEntity entity,
            @Nullable String identifier,
            UUID instanceId,
            ItemStack stack) {
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
        if (stack == null || !(stack.m_41720_() instanceof ArmorItem armorItem)) {
            return modifiers;
        }
        EquipmentSlot slot = armorItem.m_40402_();
        for (Map.Entry<Attribute, AttributeModifier> entry : stack.m_41638_(slot).entries()) {
            AttributeModifier modifier = entry.getValue();
            modifiers.put(entry.getKey(), new AttributeModifier(
                    instanceId, "jja curios armor", modifier.m_22218_(), modifier.m_22217_()));
        }
        return modifiers;
    }
}
