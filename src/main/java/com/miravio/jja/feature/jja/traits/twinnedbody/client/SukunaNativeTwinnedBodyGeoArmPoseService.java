/*
 * Poses the right_arm and left_arm bones of a GeckoLib entity that SukunaNativeTwinnedBodyService
 * reports as a native twinned body, so that one bone draws both a main arm and an extra arm.
 * applyMainArmPose runs first for a bone: it stores a snapshot of the bone's transform in a
 * per-thread map, and then adds the main-arm offsets from TwinnedBodyModelParams.
 * renderExtraArmAndRestoreMainArmPose must follow for the same bone: it removes the snapshot,
 * draws the bone again as the extra arm through GeoEntityRendererHook, and then writes the stored
 * transform back.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody.client;

import com.miravio.jja.feature.jja.traits.twinnedbody.JjaTwinnedBodyTechniqueAnimationRules;
import com.miravio.jja.feature.jja.traits.twinnedbody.SukunaNativeTwinnedBodyService;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;
import com.miravio.jja.hook.geckolib.client.GeoEntityRendererHook;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;

@OnlyIn(Dist.CLIENT)
public final class SukunaNativeTwinnedBodyGeoArmPoseService {
    /**
     * Keyed by bone identity rather than equals, with one map per render thread; an entry lives
     * from applyMainArmPose until renderExtraArmAndRestoreMainArmPose removes it.
     */
    private static final ThreadLocal<Map<GeoBone, GeoBoneSnapshot>> ARM_RENDER_SNAPSHOTS = ThreadLocal.withInitial(IdentityHashMap::new);

    private SukunaNativeTwinnedBodyGeoArmPoseService() {
    }

    public static void applyMainArmPose(@Nullable Entity entity, @Nullable GeoBone bone, boolean isReRender) {
        BodyPart part = resolveExtraArmPart(entity, bone, isReRender);
        if (part == null) {
            return;
        }

        // putIfAbsent keeps the first snapshot if this runs twice before the render call, so the
        // later restore still returns the bone to its state before any main-arm offset was added.
        ARM_RENDER_SNAPSHOTS.get().putIfAbsent(bone, GeoBoneSnapshot.capture(bone));
        // For an extra-arm-only technique animation the animated main-arm pose is discarded, and
        // the offsets are added to the model's initial transform instead.
        if (shouldSuppressMainArmAnimation(entity)) {
            applyInitialTransform(bone);
        }
        applyPlayerStyleMainArmPose(bone, part);
    }

    public static void renderExtraArmAndRestoreMainArmPose(@Nullable DynamicGeoEntityRenderer renderer, PoseStack poseStack, Entity entity, GeoBone bone,
                                                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                                           float partialTicks, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // With no snapshot, applyMainArmPose did not pose this bone, so there is nothing to draw
        // or undo.
        GeoBoneSnapshot snapshot = removeSnapshot(bone);
        if (snapshot == null) {
            return;
        }

        try {
            BodyPart part = resolveExtraArmPart(entity, bone, isReRender);
            if (renderer == null || part == null || !isExtraArmVisible(entity, part)) {
                return;
            }

            // Restoring first drops the main-arm offsets; position is then reset to the initial
            // offsets, while rotation and scale keep the animated values before the extra-arm
            // offsets are added.
            snapshot.restore(bone);
            applyInitialPosition(bone);
            applyPlayerStyleExtraArmPose(bone);
            // The nested render passes isReRender true, and resolveExtraArmPart returns null for
            // that flag, so calls made during it neither pose nor draw the extra arm again.
            GeoEntityRendererHook.renderWithBodyPartOverride(part, () -> renderer.renderRecursively(poseStack, entity, bone, renderType, bufferSource, buffer, true, partialTicks, packedLight, packedOverlay, red, green, blue, alpha));
        } finally {
            // Runs on every path once a snapshot was taken out, including an early return and a
            // throwing render, so the bone never keeps the extra-arm pose.
            snapshot.restore(bone);
        }
    }

    @Nullable
    private static BodyPart resolveExtraArmPart(@Nullable Entity entity, @Nullable GeoBone bone, boolean isReRender) {
        if (isReRender || bone == null || !SukunaNativeTwinnedBodyService.isNativeTwinnedBody(entity)) {
            return null;
        }

        return switch (bone.getName()) {
            case "right_arm" -> BodyPart.RIGHT_EXTRA_ARM;
            case "left_arm" -> BodyPart.LEFT_EXTRA_ARM;
            default -> null;
        };
    }

    @Nullable
    private static GeoBoneSnapshot removeSnapshot(GeoBone bone) {
        Map<GeoBone, GeoBoneSnapshot> snapshots = ARM_RENDER_SNAPSHOTS.get();
        GeoBoneSnapshot snapshot = snapshots.remove(bone);
        // Once the thread's map is empty it is dropped, so no per-thread state lingers; the next
        // get() builds a fresh IdentityHashMap through withInitial.
        if (snapshots.isEmpty()) {
            ARM_RENDER_SNAPSHOTS.remove();
        }
        return snapshot;
    }

    private static boolean isExtraArmVisible(Entity entity, BodyPart part) {
        if (entity instanceof LivingEntity livingEntity) {
            PlayerBodyHealthState state = JjaBodyHealthApi.getState(livingEntity);
            // Hidden only when the body-health state exists, is initialized and reports the part
            // at zero; a missing or uninitialized state keeps the arm visible, as does any
            // non-living entity.
            return state == null || !state.isInitialized() || !state.isPartZero(part);
        }
        return true;
    }

    private static boolean shouldSuppressMainArmAnimation(@Nullable Entity entity) {
        if (entity instanceof LivingEntity livingEntity && livingEntity.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
            // Needs both a LivingEntity that passes m_21023_ for CURSED_TECHNIQUE and an
            // animationprocedure value that JjaTwinnedBodyTechniqueAnimationRules reports as
            // extra-arm-only.
            return JjaTwinnedBodyTechniqueAnimationRules.jjaIsExtraArmOnlyAnimation(readStringField(entity, "animationprocedure"));
        }
        return false;
    }

    @Nullable
    private static String readStringField(Entity entity, String fieldName) {
        try {
            // Class.getField finds only public fields, inherited ones included; a missing field, a
            // non-String value or a reflective failure yields null.
            var field = entity.getClass().getField(fieldName);
            Object value = field.get(entity);
            return value instanceof String stringValue ? stringValue : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static void applyPlayerStyleMainArmPose(GeoBone bone, BodyPart part) {
        // Model-part X rotation offsets are negated for the bone, so BASE_ARM_X_ROT_OFFSET
        // -0.349066 adds 0.349066 to rotX, and posZ moves by -0.5.
        bone.setRotX(bone.getRotX() + toGeoModelPartXRotOffset(TwinnedBodyModelParams.BASE_ARM_X_ROT_OFFSET));
        bone.setRotZ(bone.getRotZ() + signedZRotOffset(part));
        bone.setPosZ(bone.getPosZ() + TwinnedBodyModelParams.BASE_ARM_Z_OFFSET);
        markTransformChanged(bone);
    }

    private static float signedZRotOffset(BodyPart part) {
        // Mirrors the Z roll per side: RIGHT_EXTRA_ARM adds 0.261799 and LEFT_EXTRA_ARM adds
        // -0.261799.
        return part == BodyPart.RIGHT_EXTRA_ARM ? TwinnedBodyModelParams.BASE_ARM_Z_ROT_OFFSET : -TwinnedBodyModelParams.BASE_ARM_Z_ROT_OFFSET;
    }

    private static void applyPlayerStyleExtraArmPose(GeoBone bone) {
        // The Y offset is negated like the X rotation, so EXTRA_ARM_Y_OFFSET 4.0 adds -4.0 to
        // posY; with both extra rotation offsets at 0.0, only the position actually changes.
        bone.setPosY(bone.getPosY() + toGeoModelPartYOffset(TwinnedBodyModelParams.EXTRA_ARM_Y_OFFSET));
        bone.setPosZ(bone.getPosZ() + TwinnedBodyModelParams.EXTRA_ARM_Z_OFFSET);
        bone.setRotX(bone.getRotX() + toGeoModelPartXRotOffset(TwinnedBodyModelParams.EXTRA_ARM_X_ROT_OFFSET));
        bone.setRotZ(bone.getRotZ() + TwinnedBodyModelParams.EXTRA_ARM_Z_ROT_OFFSET);
        markTransformChanged(bone);
    }

    private static float toGeoModelPartYOffset(float modelPartYOffset) {
        return -modelPartYOffset;
    }

    private static float toGeoModelPartXRotOffset(float modelPartXRotOffset) {
        return -modelPartXRotOffset;
    }

    /**
     * Overwrites every position, rotation and scale channel with the bone's initial snapshot,
     * discarding whatever the current animation set.
     */
    private static void applyInitialTransform(GeoBone bone) {
        var snapshot = bone.getInitialSnapshot();
        bone.setPosX(snapshot.getOffsetX());
        bone.setPosY(snapshot.getOffsetY());
        bone.setPosZ(snapshot.getOffsetZ());
        bone.setRotX(snapshot.getRotX());
        bone.setRotY(snapshot.getRotY());
        bone.setRotZ(snapshot.getRotZ());
        bone.setScaleX(snapshot.getScaleX());
        bone.setScaleY(snapshot.getScaleY());
        bone.setScaleZ(snapshot.getScaleZ());
        markTransformChanged(bone);
    }

    private static void applyInitialPosition(GeoBone bone) {
        var snapshot = bone.getInitialSnapshot();
        bone.setPosX(snapshot.getOffsetX());
        bone.setPosY(snapshot.getOffsetY());
        bone.setPosZ(snapshot.getOffsetZ());
        markTransformChanged(bone);
    }

    private static void markTransformChanged(GeoBone bone) {
        bone.markPositionAsChanged();
        bone.markRotationAsChanged();
        bone.markScaleAsChanged();
    }

    /**
     * A full nine-channel copy of the bone's current transform, unlike the bone's own initial
     * snapshot; restore writes every channel back and marks all of them changed.
     */
    private record GeoBoneSnapshot(float posX, float posY, float posZ, float rotX, float rotY, float rotZ,
                                   float scaleX, float scaleY, float scaleZ) {
        private static GeoBoneSnapshot capture(GeoBone bone) {
            return new GeoBoneSnapshot(
                    bone.getPosX(), bone.getPosY(), bone.getPosZ(),
                    bone.getRotX(), bone.getRotY(), bone.getRotZ(),
                    bone.getScaleX(), bone.getScaleY(), bone.getScaleZ()
            );
        }

        private void restore(GeoBone bone) {
            bone.setPosX(this.posX);
            bone.setPosY(this.posY);
            bone.setPosZ(this.posZ);
            bone.setRotX(this.rotX);
            bone.setRotY(this.rotY);
            bone.setRotZ(this.rotZ);
            bone.setScaleX(this.scaleX);
            bone.setScaleY(this.scaleY);
            bone.setScaleZ(this.scaleZ);
            markTransformChanged(bone);
        }
    }
}
