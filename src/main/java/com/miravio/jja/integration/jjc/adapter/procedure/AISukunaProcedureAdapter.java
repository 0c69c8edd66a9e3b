/*
 * Collects the static hooks that the Sukuna entity AI calls. Each hook forwards to one domain,
 * equipment, technique or twinned-body service and returns that service's answer unchanged.
 * Equipment reads and armor sets go through the shared equipment operations, and each armor set
 * method has a matching will method with the same arguments. The texture hook is the only one with
 * its own logic, a guard on the texture name.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.ct.jjc.character.sukuna.SukunaEntityAiTechniquePolicy;
import com.miravio.jja.jujutsu.trait.twinnedbody.SukunaNativeTwinnedBodyService;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class AISukunaProcedureAdapter {
    private AISukunaProcedureAdapter() {}

    /**
     * The original effect instance is handed on, and the caller gets whatever the domain counters
     * class returns in its place.
     */
    public static MobEffectInstance adjustDomainDuration(LivingEntity entity, MobEffect effect, MobEffectInstance original) {
        return DomainCounters.thresholdDurationEffect(entity, effect, original);
    }

    public static ItemStack resolveEquipmentRead(LivingEntity entity, EquipmentSlot slot, ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(entity, slot, original);
    }

    /**
     * Returns the equipment operations' boolean as it is, and its willHandle counterpart below
     * takes the same entity, slot and stack.
     */
    public static boolean handlePlayerArmorInventorySet(Entity entity, int slot, ItemStack stack) {
        return EquipmentOperations.handlePlayerArmorInventorySet(entity, slot, stack);
    }

    public static boolean willHandlePlayerArmorInventorySet(Entity entity, int slot, ItemStack stack) {
        return EquipmentOperations.willHandlePlayerArmorInventorySet(entity, slot, stack);
    }

    public static boolean handleLivingArmorSet(LivingEntity entity, EquipmentSlot slot, ItemStack stack) {
        return EquipmentOperations.handleLivingArmorSet(entity, slot, stack);
    }

    public static boolean willHandleLivingArmorSet(LivingEntity entity, EquipmentSlot slot, ItemStack stack) {
        return EquipmentOperations.willHandleLivingArmorSet(entity, slot, stack);
    }

    public static int resolveRandomTechniqueCandidate(Entity entity, int candidate) {
        return SukunaEntityAiTechniquePolicy.resolveRandomTechniqueCandidate(entity, candidate);
    }

    /**
     * The literal comes first in the equals check, so a null texture is never dereferenced and
     * just skips the sync. Any other name also skips it, including one that differs only in case.
     */
    public static void syncNativeTwinnedBodyAfterTextureChange(Entity entity, String texture) {
        if ("sukuna_perfect".equals(texture)) {
            SukunaNativeTwinnedBodyService.syncNativeState(entity);
        }
    }
}
