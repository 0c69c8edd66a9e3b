/*
 * Contract for registering an Item with Curios together with an AttributeProvider; register
 * returns a boolean success flag.
 */
package com.miravio.jja.equipment.curios;

import com.google.common.collect.Multimap;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface CuriosItemRegistrationPort {
    boolean register(Item item, AttributeProvider attributeProvider);

    @FunctionalInterface
    interface AttributeProvider {
        Multimap<Attribute, AttributeModifier> modifiers(
                @Nullable LivingEntity entity,
                @Nullable String identifier,
                UUID instanceId,
                ItemStack stack);
    }
}
