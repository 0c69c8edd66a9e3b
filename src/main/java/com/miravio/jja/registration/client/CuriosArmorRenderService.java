/*
 * Draws armor worn in a Curios slot through the body-health armor renderer, but only for a stack
 * placed in the logical slot it is managed for, holding an ArmorItem whose m_40402_ equals that
 * slot's equipment slot. Every other case returns without drawing anything.
 */
package com.miravio.jja.registration.client;

import com.miravio.jja.equipment.curios.CuriosEquipmentReadService;
import com.miravio.jja.equipment.curios.CuriosLogicalSlot;
import com.miravio.jja.jujutsu.body.client.BodyHealthArmorRenderer;
import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderContext;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
final class CuriosArmorRenderService {

    private CuriosArmorRenderService() {
    }

    /**
     * Registered as the render callback for every Curios-managed item in JjaClientEventRegistrar,
     * so it runs for each managed stack in each Curios slot and filters here.
     */
    static void renderManagedArmor(
            ItemStack stack,
            LivingEntity livingEntity,
            String identifier,
            PoseStack poseStack,
            RenderLayerParent<?, ?> renderLayerParent,
            MultiBufferSource renderTypeBuffer,
            int light,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        // Checked first, so an entity whose extra player layers are suppressed skips the slot
        // lookups entirely.
        if (BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer(livingEntity)) {
            return;
        }

        CuriosLogicalSlot slot = CuriosLogicalSlot.fromCuriosIdentifier(identifier);
        CuriosLogicalSlot managedSlot = CuriosEquipmentReadService.resolveManagedLogicalSlot(stack);
        // A null slot means the identifier matched no known logical slot. The equality check stops
        // a managed item from drawing while it sits in some other Curios slot.
        if (slot == null || managedSlot != slot || !(stack.m_41720_() instanceof ArmorItem armorItem)) {
            return;
        }

        EquipmentSlot equipmentSlot = slot.equipmentSlot();
        // Armor made for one equipment slot is not drawn in another logical slot's position,
        // because the renderer is told equipmentSlot rather than the item's own slot.
        if (armorItem.m_40402_() != equipmentSlot) {
            return;
        }

        BodyHealthArmorRenderer.renderManagedArmor(
                stack,
                livingEntity,
                equipmentSlot,
                renderLayerParent,
                poseStack,
                renderTypeBuffer,
                light
        );
    }
}
