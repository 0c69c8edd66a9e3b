/*
 * Serves the cursed technique expiry procedure by passing its equipment reads through the mod's
 * equipment layer. It also hands its player-variables lookup to the runtime API, which resolves a
 * variables object or a default in its place.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.equipment.curios.JjaEquipmentApi;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class CursedTechniquePotionExpiresProcedureHook {
    private CursedTechniquePotionExpiresProcedureHook() {
    }

    /**
     * Hands the slot and the stack the procedure originally read to JjaEquipmentApi, which decides
     * the stack returned.
     */
    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return JjaEquipmentApi.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static JujutsucraftModVariables.PlayerVariables resolvePlayerVariablesOrDefault(JujutsucraftModVariables.PlayerVariables variables) {
        return JjaJujutsucraftRuntimeApi.jjaResolvePlayerVariablesOrDefault(variables);
    }
}
