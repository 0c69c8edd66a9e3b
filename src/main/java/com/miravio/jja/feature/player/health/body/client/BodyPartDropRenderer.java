/*
 * Draws a dropped body part lying back-down, turned by the drop's render yaw. If the owner's type
 * is registered, is not f_20532_ and passes BodyHealthEntityProfile, a new living entity of that
 * type is built from the drop's saved NBT and armor each frame, then drawn by its looked-up
 * renderer limited to the dropped part through GeoEntityRendererHook. Otherwise the owner's skin,
 * model variant, sleeve flags and armor are resolved from a loaded player or the player info list,
 * cached per drop in a weak map, and drawn as matching player model parts with a wound overlay.
 * All three paths through m_7392_ end with the inherited m_7392_.
 */
package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.feature.equipment.armor.client.HumanoidArmorRenderHelper;
import com.miravio.jja.feature.player.health.body.BodyHealthEntityProfile;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.BodyPartDropEntity;
import com.miravio.jja.hook.geckolib.client.GeoEntityRendererHook;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.WeakHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

@OnlyIn(Dist.CLIENT)
public final class BodyPartDropRenderer extends EntityRenderer<BodyPartDropEntity> {
    /**
     * Returned by m_5478_ whenever resolveOwnerAppearance yields null, for example when the drop
     * has no owner UUID or the client knows nothing of that owner.
     */
    private static final ResourceLocation EMPTY_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/unknown_pack.png");
    /**
     * Null until resolveModel first needs the non-slim variant; it is then built once and reused
     * by this renderer instance.
     */
    @Nullable
    private PlayerModel<AbstractClientPlayer> defaultModel;
    /**
     * Same lazy build as defaultModel, for owners whose skin model reports "slim".
     */
    @Nullable
    private PlayerModel<AbstractClientPlayer> slimModel;
    // Appearance per drop entity UUID, kept once the owner could be resolved.
    // Keys are the drops' own UUID objects held weakly, so an entry goes once its drop entity is gone.
    private static final Map<UUID, OwnerAppearance> PLAYER_APPEARANCE_SNAPSHOTS = new WeakHashMap<>();

    public BodyPartDropRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.15F;
    }

    public void m_7392_(BodyPartDropEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // When a snapshot entity can be built, the skin-model path below is skipped entirely.
        if (renderSnapshotEntity(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight)) {
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
            return;
        }

        // Reached when createSnapshotEntity returned null, for example when the owner type id does
        // not parse, is f_20532_, or fails the profile check.
        OwnerAppearance appearance = resolveOwnerAppearance(entity);
        // No resolvable owner: no part geometry is drawn, only the inherited m_7392_ runs.
        if (appearance == null) {
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
            return;
        }

        PlayerModel<AbstractClientPlayer> model = resolveModel(appearance.slim());
        BodyPart bodyPart = entity.getBodyPart();
        poseStack.m_85836_();
        try {
            applyRestingBackDownPose(poseStack, entity.getRenderYaw());
            // Extra arms get an additional offset of (0, 0.25, 0.03125) applied after the rest
            // rotation, so it acts in the rotated frame.
            if (bodyPart.isExtraArm()) {
                poseStack.m_85837_(0.0, 0.25, 0.03125);
            }
            VertexConsumer vertexConsumer = bufferSource.m_6299_(model.m_103119_(appearance.texture()));
            // Same overlay value as the snapshot path, so both kinds of drop look equally wounded.
            int woundOverlay = BodyHealthPlayerModelTint.resolveWoundOverlay(0.75F);
            renderBodyPart(bodyPart, model, appearance, poseStack, bufferSource, vertexConsumer, packedLight, woundOverlay);
        } finally {
            // Runs even if drawing throws, undoing every pose change made since m_85836_ before
            // the inherited m_7392_ below.
            poseStack.m_85849_();
        }

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Goes through the same cache as m_7392_, so asking for the texture can also store the owner's
     * appearance.
     */
    public ResourceLocation m_5478_(BodyPartDropEntity entity) {
        OwnerAppearance appearance = resolveOwnerAppearance(entity);
        return appearance == null ? EMPTY_TEXTURE : appearance.texture();
    }

    /**
     * Models are held per renderer instance, so each variant is built at most once for this
     * renderer.
     */
    private PlayerModel<AbstractClientPlayer> resolveModel(boolean slim) {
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

    /**
     * Builds a new model from the layer each call; resolveModel keeps calls to one per variant.
     */
    private static PlayerModel<AbstractClientPlayer> bakeModel(ModelLayerLocation layerLocation, boolean slim) {
        return new PlayerModel<>(Minecraft.m_91087_().m_167973_().m_171103_(layerLocation), slim);
    }

    /**
     * Each case draws a base part and a second model part, then armor for the matching slots.
     * Extra arms reuse the normal arm parts of their side, and legs draw both LEGS and FEET armor.
     */
    private static void renderBodyPart(BodyPart bodyPart, PlayerModel<AbstractClientPlayer> model, OwnerAppearance appearance, PoseStack poseStack, MultiBufferSource bufferSource, VertexConsumer vertexConsumer, int packedLight, int woundOverlay) {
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
                renderArm(model.f_102811_, model.f_103375_, appearance, bodyPart, poseStack, vertexConsumer, packedLight, woundOverlay);
                renderArmor(appearance, model, bodyPart, EquipmentSlot.CHEST, poseStack, bufferSource, packedLight);
            }
            case LEFT_ARM, LEFT_EXTRA_ARM -> {
                renderArm(model.f_102812_, model.f_103374_, appearance, bodyPart, poseStack, vertexConsumer, packedLight, woundOverlay);
                renderArmor(appearance, model, bodyPart, EquipmentSlot.CHEST, poseStack, bufferSource, packedLight);
            }
            case RIGHT_LEG -> {
                renderModelPart(model.f_102813_, poseStack, vertexConsumer, packedLight, woundOverlay);
                renderModelPart(model.f_103377_, poseStack, vertexConsumer, packedLight, woundOverlay);
                renderArmor(appearance, model, bodyPart, EquipmentSlot.LEGS, poseStack, bufferSource, packedLight);
                renderArmor(appearance, model, bodyPart, EquipmentSlot.FEET, poseStack, bufferSource, packedLight);
            }
            case LEFT_LEG -> {
                renderModelPart(model.f_102814_, poseStack, vertexConsumer, packedLight, woundOverlay);
                renderModelPart(model.f_103376_, poseStack, vertexConsumer, packedLight, woundOverlay);
                renderArmor(appearance, model, bodyPart, EquipmentSlot.LEGS, poseStack, bufferSource, packedLight);
                renderArmor(appearance, model, bodyPart, EquipmentSlot.FEET, poseStack, bufferSource, packedLight);
            }
        }
    }

    /**
     * Only arms consult the owner's sleeve flags; the head, torso and legs draw their second part
     * unconditionally.
     */
    private static void renderArm(ModelPart arm, ModelPart sleeve, OwnerAppearance appearance, BodyPart bodyPart, PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int woundOverlay) {
        renderModelPart(arm, poseStack, vertexConsumer, packedLight, woundOverlay);
        if (shouldRenderSleeve(appearance, bodyPart)) {
            renderModelPart(sleeve, poseStack, vertexConsumer, packedLight, woundOverlay);
        }
    }

    /**
     * The default branch only covers parts that renderArm is never given.
     */
    private static boolean shouldRenderSleeve(OwnerAppearance appearance, BodyPart bodyPart) {
        return switch (bodyPart) {
            case RIGHT_ARM, RIGHT_EXTRA_ARM -> appearance.rightSleeve();
            case LEFT_ARM, LEFT_EXTRA_ARM -> appearance.leftSleeve();
            default -> true;
        };
    }

    /**
     * All four color factors are 1.0, so the only tint comes from the woundOverlay value.
     */
    private static void renderModelPart(ModelPart modelPart, PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int woundOverlay) {
        modelPart.m_104306_(poseStack, vertexConsumer, packedLight, woundOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Armor is skipped when there is no armor owner (fromInfo may receive null) or the stack for
     * the slot is empty.
     */
    private static void renderArmor(OwnerAppearance appearance, PlayerModel<AbstractClientPlayer> model, BodyPart bodyPart, EquipmentSlot equipmentSlot, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        LivingEntity armorOwner = appearance.armorOwner();
        ItemStack armorStack = appearance.armorItem(equipmentSlot);
        if (armorOwner == null || armorStack.m_41619_()) {
            return;
        }
        HumanoidArmorRenderHelper.renderBodyPartArmor(armorStack, armorOwner, equipmentSlot, model, bodyPart, poseStack, bufferSource, packedLight);
    }

    /**
     * Tries the cache, then a player loaded in the client level, then the player info list. A null
     * result is not cached, so resolution is retried on every frame until the owner becomes known.
     */
    @Nullable
    private static OwnerAppearance resolveOwnerAppearance(BodyPartDropEntity entity) {
        // The cache is keyed by the drop's own UUID, not the owner's. The first resolved
        // appearance stays while the drop entity exists, so later skin or sleeve changes by the owner
        // never reach an already cached drop.
        OwnerAppearance cached = PLAYER_APPEARANCE_SNAPSHOTS.get(entity.m_20148_());
        if (cached != null) {
            return cached;
        }

        // A loaded player gives the exact skin, model variant and sleeve settings, and becomes the
        // armor owner.
        AbstractClientPlayer owner = resolveOwnerPlayer(entity.getOwnerUuid().orElse(null));
        if (owner != null) {
            return cacheOwnerAppearance(entity, OwnerAppearance.fromPlayer(entity, owner));
        }

        // Fallback when the owner is not in the level: only texture and model type are known, so
        // both sleeves are shown and the armor owner is the client's f_91074_.
        PlayerInfo playerInfo = resolveOwnerPlayerInfo(entity.getOwnerUuid().orElse(null));
        if (playerInfo != null) {
            return cacheOwnerAppearance(
                entity,
                OwnerAppearance.fromInfo(
                    entity,
                    playerInfo.m_105337_(),
                    "slim".equals(playerInfo.m_105336_()),
                    Minecraft.m_91087_().f_91074_
                )
            );
        }

        // Nothing is stored here, so a later frame can still resolve and cache the owner.
        return null;
    }

    private static OwnerAppearance cacheOwnerAppearance(BodyPartDropEntity entity, OwnerAppearance appearance) {
        PLAYER_APPEARANCE_SNAPSHOTS.put(entity.m_20148_(), appearance);
        return appearance;
    }

    @Nullable
    private static AbstractClientPlayer resolveOwnerPlayer(@Nullable UUID ownerUuid) {
        if (ownerUuid == null) {
            return null;
        }
        // No level means no players to search, so the player info fallback is tried next.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return null;
        }
        // Linear scan over the level's players, repeated each frame while the drop is uncached.
        for (AbstractClientPlayer player : level.m_6907_()) {
            if (ownerUuid.equals(player.m_20148_())) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    private static PlayerInfo resolveOwnerPlayerInfo(@Nullable UUID ownerUuid) {
        // Both a null UUID and a null m_91403_ end the lookup, since there is nothing to query.
        if (ownerUuid == null || Minecraft.m_91087_().m_91403_() == null) {
            return null;
        }
        return Minecraft.m_91087_().m_91403_().m_104949_(ownerUuid);
    }

    /**
     * Returns false only when no snapshot entity can be built. The entity is rebuilt and reloaded
     * from NBT on every call, with nothing cached for this path.
     */
    private static boolean renderSnapshotEntity(BodyPartDropEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        LivingEntity snapshot = createSnapshotEntity(entity);
        if (snapshot == null) {
            return false;
        }

        poseStack.m_85836_();
        try {
            applyRestingBackDownPose(poseStack, entity.getRenderYaw());
            int woundOverlay = BodyHealthPlayerModelTint.resolveWoundOverlay(0.75F);
            // BodyPartDropRenderContext wraps the draw with the snapshot, and renderOnlyBodyPart
            // limits it to the dropped part with the overlay. The innermost call draws the entity
            // at the already rotated pose.
            BodyPartDropRenderContext.renderSnapshot(
                snapshot,
                () -> GeoEntityRendererHook.renderOnlyBodyPart(
                    entity.getBodyPart(),
                    woundOverlay,
                    () -> renderLivingEntity(snapshot, partialTicks, poseStack, bufferSource, packedLight)
                )
            );
        } finally {
            poseStack.m_85849_();
        }
        return true;
    }

    /**
     * Order matters: the yaw turn comes first, then the fixed 90 degree tip, so the part lies flat
     * facing the drop's yaw rather than tipping around a turned axis.
     */
    private static void applyRestingBackDownPose(PoseStack poseStack, float entityYaw) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(resolveRestingBackDownYaw(entityYaw)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
    }

    /**
     * Negates the yaw, for example 30 becomes -30, so the rotation mirrors the stored render yaw.
     */
    private static float resolveRestingBackDownYaw(float entityYaw) {
        return -entityYaw;
    }

    // Builds a stand-in of the owner's (non-player) entity type; players are drawn through the skin model instead.
    @Nullable
    private static LivingEntity createSnapshotEntity(BodyPartDropEntity entity) {
        // A null parse result, or an id whose registered type is f_20532_, sends the drop to the
        // player path.
        ResourceLocation ownerTypeId = ResourceLocation.m_135820_(entity.getOwnerEntityTypeId());
        if (ownerTypeId == null || EntityType.f_20532_.equals(ForgeRegistries.ENTITY_TYPES.getValue(ownerTypeId))) {
            return null;
        }
        // Types the profile rejects get no snapshot; they then rely on the owner player lookup,
        // which normally fails and draws nothing.
        if (!BodyHealthEntityProfile.isCompatible(ownerTypeId)) {
            return null;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // A null lookup means the id is not registered on this client.
        EntityType<?> ownerType = ForgeRegistries.ENTITY_TYPES.getValue(ownerTypeId);
        if (level == null || ownerType == null) {
            return null;
        }

        // Types whose created instance is not a LivingEntity cannot be rendered this way.
        Entity created = ownerType.m_20615_(level);
        if (!(created instanceof LivingEntity livingEntity)) {
            return null;
        }

        CompoundTag snapshot = entity.getOwnerSnapshot();
        // An empty tag is skipped so the new entity keeps its default state.
        if (!snapshot.m_128456_()) {
            livingEntity.m_20258_(snapshot);
        }

        // Set after the NBT load so saved rotation and position are overwritten; every yaw field
        // gets renderYaw and the origin position keeps the entity at the pose stack origin.
        float renderYaw = entity.getRenderYaw();
        livingEntity.m_20124_(Pose.STANDING);
        livingEntity.m_6034_(0.0, 0.0, 0.0);
        livingEntity.m_146922_(renderYaw);
        livingEntity.f_19859_ = renderYaw;
        livingEntity.f_20883_ = renderYaw;
        livingEntity.f_20884_ = renderYaw;
        livingEntity.f_20885_ = renderYaw;
        livingEntity.f_20886_ = renderYaw;
        livingEntity.m_146926_(0.0F);
        livingEntity.f_19860_ = 0.0F;
        // These counters are zeroed after loading so values saved in the NBT do not carry into the
        // drawn pose.
        livingEntity.f_20916_ = 0;
        livingEntity.f_20917_ = 0;
        livingEntity.f_20919_ = 0;
        // Armor comes from the drop's own snapshot, replacing any equipment loaded from the NBT.
        livingEntity.m_8061_(EquipmentSlot.HEAD, entity.getSnapshotArmorItem(EquipmentSlot.HEAD));
        livingEntity.m_8061_(EquipmentSlot.CHEST, entity.getSnapshotArmorItem(EquipmentSlot.CHEST));
        livingEntity.m_8061_(EquipmentSlot.LEGS, entity.getSnapshotArmorItem(EquipmentSlot.LEGS));
        livingEntity.m_8061_(EquipmentSlot.FEET, entity.getSnapshotArmorItem(EquipmentSlot.FEET));
        return livingEntity;
    }

    /**
     * Passes yaw 0.0 because the yaw is already in the pose stack and the entity's rotation
     * fields.
     */
    private static void renderLivingEntity(LivingEntity entity, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity);
        // The cast is unchecked; it relies on the renderer returned for a LivingEntity accepting
        // that entity.
        @SuppressWarnings("unchecked")
        EntityRenderer<LivingEntity> typedRenderer = (EntityRenderer<LivingEntity>)renderer;
        typedRenderer.m_7392_(entity, 0.0F, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Per-drop appearance held in the cache. Armor stacks come from the drop's snapshot, not the
     * owner's current equipment, and armorOwner may be null.
     */
    private record OwnerAppearance(
        ResourceLocation texture,
        boolean slim,
        boolean rightSleeve,
        boolean leftSleeve,
        @Nullable LivingEntity armorOwner,
        ItemStack headArmor,
        ItemStack chestArmor,
        ItemStack legArmor,
        ItemStack feetArmor
    ) {
        /**
         * Skin, model type and sleeve flags are read from the live player, who also serves as
         * armor owner.
         */
        private static OwnerAppearance fromPlayer(BodyPartDropEntity entity, AbstractClientPlayer owner) {
            return new OwnerAppearance(
                owner.m_108560_(),
                "slim".equals(owner.m_108564_()),
                owner.m_36170_(PlayerModelPart.RIGHT_SLEEVE),
                owner.m_36170_(PlayerModelPart.LEFT_SLEEVE),
                owner,
                entity.getSnapshotArmorItem(EquipmentSlot.HEAD),
                entity.getSnapshotArmorItem(EquipmentSlot.CHEST),
                entity.getSnapshotArmorItem(EquipmentSlot.LEGS),
                entity.getSnapshotArmorItem(EquipmentSlot.FEET)
            );
        }

        /**
         * Sleeves are fixed to true because player info carries no sleeve settings.
         */
        private static OwnerAppearance fromInfo(BodyPartDropEntity entity, ResourceLocation texture, boolean slim, @Nullable LivingEntity armorOwner) {
            return new OwnerAppearance(
                texture,
                slim,
                true,
                true,
                armorOwner,
                entity.getSnapshotArmorItem(EquipmentSlot.HEAD),
                entity.getSnapshotArmorItem(EquipmentSlot.CHEST),
                entity.getSnapshotArmorItem(EquipmentSlot.LEGS),
                entity.getSnapshotArmorItem(EquipmentSlot.FEET)
            );
        }

        private ItemStack armorItem(EquipmentSlot equipmentSlot) {
            return switch (equipmentSlot) {
                case HEAD -> this.headArmor;
                case CHEST -> this.chestArmor;
                case LEGS -> this.legArmor;
                case FEET -> this.feetArmor;
                // Any other slot yields the empty stack, so renderArmor returns before drawing.
                default -> ItemStack.f_41583_;
            };
        }
    }
}
