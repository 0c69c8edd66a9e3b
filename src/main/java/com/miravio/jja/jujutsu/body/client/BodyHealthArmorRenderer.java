/*
 * Draws armor worn by a humanoid entity, either whole or limited to one BodyPart, reusing vanilla
 * armor models that are baked on first use. The three public entry points all lead to
 * renderArmorModel. It checks that the item fits the slot, takes a cached default model and copies
 * the parent model's pose into it. It then lets ForgeHooksClient substitute a model, narrows part
 * visibility, and hands off to renderArmorPieces for the base, dye overlay, trim and glint passes.
 * The four cached models and the texture location cache are static and shared by every call, so
 * each call re-copies the pose and resets part visibility before drawing.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyPart;
import com.google.common.collect.Maps;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.ForgeHooksClient;

@OnlyIn(Dist.CLIENT)
public final class BodyHealthArmorRenderer {
    /**
     * Keyed by the final texture path after ForgeHooksClient.getArmorTexture, so each distinct
     * path is parsed into a ResourceLocation once and then reused; entries are never removed.
     */
    private static final Map<String, ResourceLocation> ARMOR_LOCATION_CACHE = Maps.newHashMap();
    /**
     * Each of the four model fields is baked lazily by getDefaultArmorModel and kept afterwards;
     * it stays null until the first request for that variant.
     */
    @Nullable
    private static HumanoidArmorModel<LivingEntity> playerInnerModel;
    @Nullable
    private static HumanoidArmorModel<LivingEntity> playerOuterModel;
    @Nullable
    private static HumanoidArmorModel<LivingEntity> playerSlimInnerModel;
    @Nullable
    private static HumanoidArmorModel<LivingEntity> playerSlimOuterModel;

    private BodyHealthArmorRenderer() {
    }

    /**
     * Whole-armor path: a parent whose model is not a HumanoidModel draws nothing. No BodyPart is
     * passed and applyRenderContext is true, so BodyHealthPlayerModelVisibility adjusts the armor
     * model for this render and the change is restored afterwards.
     */
    public static void renderManagedArmor(ItemStack itemStack, LivingEntity livingEntity, EquipmentSlot slot, RenderLayerParent<?, ?> renderLayerParent, PoseStack poseStack, MultiBufferSource renderTypeBuffer, int light) {
        if (!(renderLayerParent.m_7200_() instanceof HumanoidModel<?> parentModel)) {
            return;
        }

        renderArmorModel(itemStack, livingEntity, slot, parentModel, poseStack, renderTypeBuffer, light, null, true);
    }

    /**
     * Draws the chest piece for one BodyPart, such as a single arm, with the slot fixed to CHEST.
     * It is skipped whenever BodyHealthHudRenderContext reports that this entity's extra player
     * layer is suppressed.
     */
    public static void renderChestArmArmor(ItemStack itemStack, LivingEntity livingEntity, HumanoidModel<?> parentModel, BodyPart bodyPart, PoseStack poseStack, MultiBufferSource renderTypeBuffer, int light) {
        if (BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer(livingEntity)) {
            return;
        }

        renderArmorModel(itemStack, livingEntity, EquipmentSlot.CHEST, parentModel, poseStack, renderTypeBuffer, light, bodyPart, false);
    }

    /**
     * Same as renderChestArmArmor but for any slot; a slot that does not match the body part
     * leaves no part visible after keepOnlyBodyPartVisible.
     */
    public static void renderBodyPartArmor(ItemStack itemStack, LivingEntity livingEntity, EquipmentSlot slot, HumanoidModel<?> parentModel, BodyPart bodyPart, PoseStack poseStack, MultiBufferSource renderTypeBuffer, int light) {
        if (BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer(livingEntity)) {
            return;
        }

        renderArmorModel(itemStack, livingEntity, slot, parentModel, poseStack, renderTypeBuffer, light, bodyPart, false);
    }

    private static void renderArmorModel(ItemStack itemStack, LivingEntity livingEntity, EquipmentSlot slot, HumanoidModel<?> parentModel, PoseStack poseStack, MultiBufferSource renderTypeBuffer, int light, @Nullable BodyPart bodyPart, boolean applyRenderContext) {
        // Bails out when the stack is not armor or is armor for another slot, e.g. a helmet passed
        // with LEGS; getArmorResource later casts the item to ArmorItem and relies on this check.
        if (!(itemStack.m_41720_() instanceof ArmorItem armorItem) || armorItem.m_40402_() != slot) {
            return;
        }

        HumanoidArmorModel<LivingEntity> defaultModel = getDefaultArmorModel(livingEntity, slot);
        // The pose is copied onto the shared cached model on every call, so the armor follows this
        // entity's current limb angles rather than those of the last entity drawn.
        copyModelProperties(parentModel, defaultModel);
        setPartVisibility(defaultModel, slot);
        // Forge may return a replacement model for the item; only HumanoidModel results can have
        // their parts narrowed, so any other model type draws nothing.
        Model model = ForgeHooksClient.getArmorModel(livingEntity, itemStack, slot, defaultModel);
        if (!(model instanceof HumanoidModel<?> armorModel)) {
            return;
        }
        // The snapshot is taken before the try, so the finally block can put the model's
        // visibility back even if drawing throws.
        BodyHealthPlayerModelVisibility.VisibilitySnapshot visibilitySnapshot = applyRenderContext
                ? BodyHealthPlayerModelVisibility.applyArmorModel(livingEntity, armorModel, slot)
                : null;
        boolean usesInnerModel = usesInnerModel(slot);
        try {
            if (bodyPart != null) {
                // Runs after setPartVisibility and can only turn parts off; nothing restores it
                // here, but on the default model the next call's setPartVisibility sets visibility
                // afresh.
                keepOnlyBodyPartVisible(armorModel, slot, bodyPart);
            }
            renderArmorPieces(livingEntity, itemStack, slot, armorItem, poseStack, renderTypeBuffer, light, model, usesInnerModel);
        } finally {
            if (visibilitySnapshot != null) {
                visibilitySnapshot.restore(armorModel);
            }
        }
    }

    private static HumanoidArmorModel<LivingEntity> getDefaultArmorModel(LivingEntity livingEntity, EquipmentSlot slot) {
        // Only client players whose m_108564_ equals "slim" get the slim variants; every other
        // entity, including non-player mobs, uses the standard ones.
        boolean slimModel = livingEntity instanceof AbstractClientPlayer player && "slim".equals(player.m_108564_());
        boolean inner = usesInnerModel(slot);

        // Four variants, slim or standard crossed with inner or outer, each baked once from its
        // ModelLayers entry the first time it is needed.
        if (slimModel) {
            if (inner) {
                if (playerSlimInnerModel == null) {
                    playerSlimInnerModel = bakeArmorModel(ModelLayers.f_171167_);
                }
                return playerSlimInnerModel;
            }
            if (playerSlimOuterModel == null) {
                playerSlimOuterModel = bakeArmorModel(ModelLayers.f_171168_);
            }
            return playerSlimOuterModel;
        }

        if (inner) {
            if (playerInnerModel == null) {
                playerInnerModel = bakeArmorModel(ModelLayers.f_171164_);
            }
            return playerInnerModel;
        }
        if (playerOuterModel == null) {
            playerOuterModel = bakeArmorModel(ModelLayers.f_171165_);
        }
        return playerOuterModel;
    }

    private static HumanoidArmorModel<LivingEntity> bakeArmorModel(ModelLayerLocation modelLayerLocation) {
        // Baking goes through Minecraft's model set at call time, so a variant is built only when
        // it is first requested.
        return new HumanoidArmorModel<>(Minecraft.m_91087_().m_167973_().m_171103_(modelLayerLocation));
    }

    private static void copyModelProperties(HumanoidModel<?> parentModel, HumanoidModel<LivingEntity> armorModel) {
        ForgeHooksClient.copyModelProperties(parentModel, armorModel);
    }

    private static void setPartVisibility(HumanoidModel<?> armorModel, EquipmentSlot slot) {
        // After m_8009_(false), only the parts listed for the slot get f_104207_ set: two for
        // HEAD, three for CHEST, three for LEGS and two for FEET; any other slot sets nothing.
        armorModel.m_8009_(false);
        switch (slot) {
            case HEAD -> {
                armorModel.f_102808_.f_104207_ = true;
                armorModel.f_102809_.f_104207_ = true;
            }
            case CHEST -> {
                armorModel.f_102810_.f_104207_ = true;
                armorModel.f_102811_.f_104207_ = true;
                armorModel.f_102812_.f_104207_ = true;
            }
            case LEGS -> {
                armorModel.f_102810_.f_104207_ = true;
                armorModel.f_102813_.f_104207_ = true;
                armorModel.f_102814_.f_104207_ = true;
            }
            case FEET -> {
                armorModel.f_102813_.f_104207_ = true;
                armorModel.f_102814_.f_104207_ = true;
            }
            default -> {
            }
        }
    }

    private static void keepOnlyBodyPartVisible(HumanoidModel<?> armorModel, EquipmentSlot slot, BodyPart bodyPart) {
        // Each flag is read before m_8009_(false) runs, and each needs the slot, the body part and
        // the part's current f_104207_ to agree, so this can only narrow. Example: slot CHEST with
        // LEFT_EXTRA_ARM keeps f_102812_ only if it was already set; slot HEAD with TORSO leaves
        // every part false.
        boolean head = slot == EquipmentSlot.HEAD && bodyPart == BodyPart.HEAD && armorModel.f_102808_.f_104207_;
        boolean hat = slot == EquipmentSlot.HEAD && bodyPart == BodyPart.HEAD && armorModel.f_102809_.f_104207_;
        boolean body = slot == EquipmentSlot.CHEST && bodyPart == BodyPart.TORSO && armorModel.f_102810_.f_104207_;
        boolean rightArm = slot == EquipmentSlot.CHEST
                && (bodyPart == BodyPart.RIGHT_ARM || bodyPart == BodyPart.RIGHT_EXTRA_ARM)
                && armorModel.f_102811_.f_104207_;
        boolean leftArm = slot == EquipmentSlot.CHEST
                && (bodyPart == BodyPart.LEFT_ARM || bodyPart == BodyPart.LEFT_EXTRA_ARM)
                && armorModel.f_102812_.f_104207_;
        // LEGS and FEET both narrow to the same leg part, since setPartVisibility gives both slots
        // the two leg parts.
        boolean rightLeg = (slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET)
                && bodyPart == BodyPart.RIGHT_LEG
                && armorModel.f_102813_.f_104207_;
        boolean leftLeg = (slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET)
                && bodyPart == BodyPart.LEFT_LEG
                && armorModel.f_102814_.f_104207_;

        armorModel.m_8009_(false);
        armorModel.f_102808_.f_104207_ = head;
        armorModel.f_102809_.f_104207_ = hat;
        armorModel.f_102810_.f_104207_ = body;
        armorModel.f_102811_.f_104207_ = rightArm;
        armorModel.f_102812_.f_104207_ = leftArm;
        armorModel.f_102813_.f_104207_ = rightLeg;
        armorModel.f_102814_.f_104207_ = leftLeg;
    }

    private static boolean usesInnerModel(EquipmentSlot slot) {
        // Only LEGS uses the inner model; the same test picks texture layer 2 in getArmorResource
        // and m_267774_ in renderTrim.
        return slot == EquipmentSlot.LEGS;
    }

    private static void renderArmorPieces(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot slot, ArmorItem armorItem, PoseStack poseStack, MultiBufferSource renderTypeBuffer, int light, Model model, boolean usesInnerModel) {
        // Dyeable armor draws twice: first the base texture tinted by the item colour, then the
        // untinted overlay texture. Example: colour 0xFF8000 gives red 1.0, green 128/255 (about
        // 0.50) and blue 0.0.
        if (armorItem instanceof DyeableLeatherItem dyeableLeatherItem) {
            int color = dyeableLeatherItem.m_41121_(itemStack);
            float red = (float) (color >> 16 & 255) / 255.0F;
            float green = (float) (color >> 8 & 255) / 255.0F;
            float blue = (float) (color & 255) / 255.0F;
            renderModel(poseStack, renderTypeBuffer, light, model, getArmorResource(livingEntity, itemStack, slot, null), red, green, blue);
            renderModel(poseStack, renderTypeBuffer, light, model, getArmorResource(livingEntity, itemStack, slot, "overlay"), 1.0F, 1.0F, 1.0F);
        } else {
            renderModel(poseStack, renderTypeBuffer, light, model, getArmorResource(livingEntity, itemStack, slot, null), 1.0F, 1.0F, 1.0F);
        }

        // The trim and glint passes reuse the same model with its visibility already narrowed, so
        // they cover exactly the parts drawn above; trim is drawn only when the stack has one.
        ArmorTrim.m_266285_(livingEntity.m_9236_().m_9598_(), itemStack)
                .ifPresent(trim -> renderTrim(armorItem.m_40401_(), poseStack, renderTypeBuffer, light, trim, model, usesInnerModel));
        if (itemStack.m_41790_()) {
            renderGlint(poseStack, renderTypeBuffer, light, model);
        }
    }

    private static void renderModel(PoseStack poseStack, MultiBufferSource renderTypeBuffer, int light, Model model, ResourceLocation resourceLocation, float red, float green, float blue) {
        // A render type is made per texture location, so each texture gets its own buffer from the
        // buffer source; alpha is fixed at 1.
        VertexConsumer vertexConsumer = renderTypeBuffer.m_6299_(RenderType.m_110431_(resourceLocation));
        model.m_7695_(poseStack, vertexConsumer, light, OverlayTexture.f_118083_, red, green, blue, 1.0F);
    }

    private static void renderTrim(ArmorMaterial armorMaterial, PoseStack poseStack, MultiBufferSource renderTypeBuffer, int light, ArmorTrim armorTrim, Model model, boolean usesInnerModel) {
        TextureAtlas textureAtlas = Minecraft.m_91087_().m_91304_().m_119428_(Sheets.f_265912_);
        // The sprite comes from the atlas fetched through Sheets.f_265912_; usesInnerModel picks
        // m_267774_ over m_267606_ so the trim matches the model the slot uses.
        TextureAtlasSprite trimSprite = textureAtlas.m_118316_(usesInnerModel ? armorTrim.m_267774_(armorMaterial) : armorTrim.m_267606_(armorMaterial));
        VertexConsumer vertexConsumer = trimSprite.m_118381_(renderTypeBuffer.m_6299_(Sheets.m_266442_()));
        model.m_7695_(poseStack, vertexConsumer, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void renderGlint(PoseStack poseStack, MultiBufferSource renderTypeBuffer, int light, Model model) {
        model.m_7695_(poseStack, renderTypeBuffer.m_6299_(RenderType.m_110484_()), light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static ResourceLocation getArmorResource(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot slot, @Nullable String type) {
        // The path is built as namespace:textures/models/armor/name_layer_n plus an optional
        // suffix and .png. Example: "iron" for CHEST with no type gives
        // minecraft:textures/models/armor/iron_layer_1.png; "mymod:steel" for LEGS with type
        // "overlay" gives mymod:textures/models/armor/steel_layer_2_overlay.png.
        ArmorItem armorItem = (ArmorItem) itemStack.m_41720_();
        String texture = armorItem.m_40401_().m_6082_();
        String namespace = "minecraft";
        // A name without a colon keeps the minecraft namespace, and only the first colon splits
        // the name.
        int separatorIndex = texture.indexOf(':');
        if (separatorIndex != -1) {
            namespace = texture.substring(0, separatorIndex);
            texture = texture.substring(separatorIndex + 1);
        }

        String path = String.format(Locale.ROOT, "%s:textures/models/armor/%s_layer_%d%s.png",
                namespace,
                texture,
                usesInnerModel(slot) ? 2 : 1,
                type == null ? "" : String.format(Locale.ROOT, "_%s", type));

        // Forge may rewrite the path for this item and slot before caching, so the cache key is
        // the final path, not the one built above.
        path = ForgeHooksClient.getArmorTexture(livingEntity, itemStack, path, slot, type);
        return ARMOR_LOCATION_CACHE.computeIfAbsent(path, ResourceLocation::parse);
    }
}
