/*
 * Draws one dropped body part using a player model that matches the owner's slim or default arms.
 * render picks a lazily baked model, applies the drop's rotation, offsets extra arms, obtains a
 * vertex consumer for the owner's texture, and draws that part's model pieces and then its armor.
 * The two baked models are held by this renderer instance and reused for every drop it draws.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.BodyPartDropEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class BodyPartDropPlayerModelRenderer {
    @Nullable
    private PlayerModel<AbstractClientPlayer> defaultModel;
    @Nullable
    private PlayerModel<AbstractClientPlayer> slimModel;

    void render(
            BodyPartDropEntity entity,
            BodyPartDropOwnerAppearance appearance,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            float partialTicks
    ) {
        // The appearance decides the model; BodyPart decides which pieces and armor slots are
        // drawn.
        PlayerModel<AbstractClientPlayer> model = resolveModel(appearance.slim());
        BodyPart bodyPart = entity.getBodyPart();

        // Paired with m_85849_ in the finally block, so the call here is always matched even when
        // rendering throws.
        poseStack.m_85836_();
        try {
            BodyPartDropPoseTransform.apply(poseStack, entity.getRenderRotation(partialTicks));
            if (bodyPart.isExtraArm()) {
                // Extra arms get a small fixed offset.
                poseStack.m_85837_(0.0D, 0.25D, 0.03125D);
            }

            VertexConsumer vertexConsumer = bufferSource.m_6299_(model.m_103119_(appearance.texture()));
            // One overlay value, derived from 0.75F, is used for every piece of this drop.
            int woundOverlay = BodyHealthPlayerModelTint.resolveWoundOverlay(0.75F);
            renderBodyPart(bodyPart, model, appearance, poseStack, bufferSource, vertexConsumer, packedLight, woundOverlay);
        } finally {
            poseStack.m_85849_();
        }
    }

    // Models are baked lazily on first use.
    private PlayerModel<AbstractClientPlayer> resolveModel(boolean slim) {
        // Each kind is baked at most once per renderer, on the first drop that needs it.
        if (slim) {
            if (this.slimModel == null) {
                this.slimModel = bakeModel(ModelLayers.f_171166_, true);
            }
            return this.slimModel;
        }
        if (this.defaultModel == null) {
            this.defaultModel = bakeModel(ModelLayers.f_171162_, false);
        }
        return this.defaultModel;
    }

    private static PlayerModel<AbstractClientPlayer> bakeModel(ModelLayerLocation layerLocation, boolean slim) {
        return new PlayerModel<>(Minecraft.m_91087_().m_167973_().m_171103_(layerLocation), slim);
    }

    private static void renderBodyPart(
            BodyPart bodyPart,
            PlayerModel<AbstractClientPlayer> model,
            BodyPartDropOwnerAppearance appearance,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            VertexConsumer vertexConsumer,
            int packedLight,
            int woundOverlay
    ) {
        // Extra arms reuse the normal arm pieces and chest armor. Sleeves depend on the appearance
        // flag, which fromPlayerInfo always sets true. Any other BodyPart draws nothing.
        switch (bodyPart) {
            case HEAD -> {
                renderModelPart(model.f_102808_, poseStack, vertexConsumer, packedLight, woundOverlay);
                renderModelPart(model.f_102809_, poseStack, vertexConsumer, packedLight, woundOverlay);
                renderArmor(appearance, model, bodyPart, EquipmentSlot.HEAD, poseStack, bufferSource, packedLight);
            }
            case TORSO -> {
                renderModelPart(model.f_102810_, poseStack, vertexConsumer, packedLight, woundOverlay);
                renderModelPart(model.f_103378_, poseStack, vertexConsumer, packedLight, woundOverlay);
                renderArmor(appearance, model, bodyPart, EquipmentSlot.CHEST, poseStack, bufferSource, packedLight);
            }
            case RIGHT_ARM, RIGHT_EXTRA_ARM -> {
                renderArm(model.f_102811_, model.f_103375_, appearance.rightSleeve(), poseStack, vertexConsumer, packedLight, woundOverlay);
                renderArmor(appearance, model, bodyPart, EquipmentSlot.CHEST, poseStack, bufferSource, packedLight);
            }
            case LEFT_ARM, LEFT_EXTRA_ARM -> {
                renderArm(model.f_102812_, model.f_103374_, appearance.leftSleeve(), poseStack, vertexConsumer, packedLight, woundOverlay);
                renderArmor(appearance, model, bodyPart, EquipmentSlot.CHEST, poseStack, bufferSource, packedLight);
            }
            // Unlike arms, legs always draw their second piece, with no flag check.
            case RIGHT_LEG -> renderLeg(model.f_102813_, model.f_103377_, appearance, model, bodyPart, poseStack, bufferSource, vertexConsumer, packedLight, woundOverlay);
            case LEFT_LEG -> renderLeg(model.f_102814_, model.f_103376_, appearance, model, bodyPart, poseStack, bufferSource, vertexConsumer, packedLight, woundOverlay);
            default -> {
            }
        }
    }

    private static void renderArm(
            ModelPart arm,
            ModelPart sleeve,
            boolean renderSleeve,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,
            int woundOverlay
    ) {
        renderModelPart(arm, poseStack, vertexConsumer, packedLight, woundOverlay);
        if (renderSleeve) {
            renderModelPart(sleeve, poseStack, vertexConsumer, packedLight, woundOverlay);
        }
    }

    private static void renderLeg(
            ModelPart leg,
            ModelPart pants,
            BodyPartDropOwnerAppearance appearance,
            PlayerModel<AbstractClientPlayer> model,
            BodyPart bodyPart,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            VertexConsumer vertexConsumer,
            int packedLight,
            int woundOverlay
    ) {
        renderModelPart(leg, poseStack, vertexConsumer, packedLight, woundOverlay);
        renderModelPart(pants, poseStack, vertexConsumer, packedLight, woundOverlay);
        // A leg draws both LEGS and FEET armor, in that order.
        renderArmor(appearance, model, bodyPart, EquipmentSlot.LEGS, poseStack, bufferSource, packedLight);
        renderArmor(appearance, model, bodyPart, EquipmentSlot.FEET, poseStack, bufferSource, packedLight);
    }

    private static void renderModelPart(
            ModelPart modelPart,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,
            int woundOverlay
    ) {
        // All four trailing multipliers are 1.0F, so the texture colour is left unchanged.
        modelPart.m_104306_(poseStack, vertexConsumer, packedLight, woundOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void renderArmor(
            BodyPartDropOwnerAppearance appearance,
            PlayerModel<AbstractClientPlayer> model,
            BodyPart bodyPart,
            EquipmentSlot equipmentSlot,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight
    ) {
        LivingEntity armorOwner = appearance.armorOwner();
        ItemStack armorStack = appearance.armorItem(equipmentSlot);
        // Armor is skipped when there is no armor entity or when the stack's m_41619_ is true.
        if (armorOwner == null || armorStack.m_41619_()) {
            return;
        }

        BodyHealthArmorRenderer.renderBodyPartArmor(armorStack, armorOwner, equipmentSlot, model, bodyPart, poseStack, bufferSource, packedLight);
    }
}
