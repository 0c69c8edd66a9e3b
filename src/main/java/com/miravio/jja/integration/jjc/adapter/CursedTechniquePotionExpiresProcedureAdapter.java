/*
 * Forwards two reads from the cursed technique expiry procedure. Equipment slot lookups go through
 * the same equipment support that the active-tick adapter uses, and player variables pass through
 * JjcPlayerVariablesAdapter.orDefault before the procedure uses them.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class CursedTechniquePotionExpiresProcedureAdapter {
    private CursedTechniquePotionExpiresProcedureAdapter() {
    }

    public static ItemStack resolveEquipmentRead(
            LivingEntity livingEntity,
            EquipmentSlot equipmentSlot,
            ItemStack original) {
        return JjcCuriosEquipmentAdapterSupport.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static JujutsucraftModVariables.PlayerVariables resolvePlayerVariablesOrDefault(JujutsucraftModVariables.PlayerVariables variables) {
        return JjcPlayerVariablesAdapter.orDefault(variables);
    }
}
