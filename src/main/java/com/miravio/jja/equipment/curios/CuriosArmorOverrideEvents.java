package com.miravio.jja.equipment.curios;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A managed armor piece that lands in a vanilla armor slot by any path the set hooks do not
 * cover is moved to its Curios slot when one can take it; the vanilla slot gets its previous
 * stack back.
 */
public final class CuriosArmorOverrideEvents {
    private static final ThreadLocal<Boolean> MOVING = ThreadLocal.withInitial(() -> false);

    private CuriosArmorOverrideEvents() {
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        LivingEntity entity = event.getEntity();
        EquipmentSlot slot = event.getSlot();
        ItemStack to = event.getTo();
        if (MOVING.get() || entity == null || entity.m_9236_().m_5776_() || to == null || to.m_41619_()
                || CuriosLogicalSlot.fromEquipmentSlot(slot) == null
                || !CuriosEquipmentMutationService.willHandleLivingArmorSet(entity, slot, to)) {
            return;
        }
        MOVING.set(true);
        try {
            ItemStack moved = to.m_41777_();
            ItemStack previous = event.getFrom();
            entity.m_8061_(slot, previous == null ? ItemStack.f_41583_ : previous.m_41777_());
            if (!CuriosEquipmentMutationService.handleLivingArmorSet(entity, slot, moved)) {
                // Curios refused after all: the piece goes back where it was put.
                entity.m_8061_(slot, moved);
            }
        } finally {
            MOVING.remove();
        }
    }
}
