/*
 * Adjusts the inputs to the anti-infinity check: the main-hand stack, equipment reads, and whether
 * domain amplification may bypass infinity.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.jujutsu.barrier.da.DomainAmplificationInfinityErosionService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyEffectiveMainHandService;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class AntiInfinityProcedureAdapter {
    private AntiInfinityProcedureAdapter() {}

    /**
     * Passes the service's own infinity-bypass-tool test as the predicate that the
     * resolveOrOriginal call is given along with the original stack.
     */
    public static ItemStack resolveInfinityBypassMainHandRead(LivingEntity entity, ItemStack original) {
        return TwinnedBodyEffectiveMainHandService.resolveOrOriginal(
            entity, original, TwinnedBodyEffectiveMainHandService::isInfinityBypassTool);
    }

    public static ItemStack resolveEquipmentRead(LivingEntity entity, EquipmentSlot slot, ItemStack original) {
        return EquipmentOperations.resolveEquipmentRead(entity, slot, original);
    }

    /**
     * Can only narrow the answer. A false original returns false without calling the service, and
     * a true one stays true only if the service also allows the bypass.
     */
    public static boolean resolveDomainAmplificationBypass(LivingEntity entity, boolean original) {
        return original && DomainAmplificationInfinityErosionService.canBypassInfinityWithDomainAmplification(entity);
    }
}
