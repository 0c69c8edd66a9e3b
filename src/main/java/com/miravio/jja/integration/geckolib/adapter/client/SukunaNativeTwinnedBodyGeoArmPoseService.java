/*
 * Poses a main arm bone for rendering an entity's twinned-body extra arm, then restores it.
 * applyMainArmPose saves the bone per thread and adds a fixed arm offset. Later,
 * renderExtraArmAndRestoreMainArmPose, called with the same bone, takes that save back and, if the
 * extra arm is visible, draws the bone once more moved into the extra-arm pose under a body-part
 * override. It always puts the saved pose back afterward, whether or not anything was drawn.
 */
package com.miravio.jja.integration.geckolib.adapter.client;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;

@OnlyIn(Dist.CLIENT)
final class SukunaNativeTwinnedBodyGeoArmPoseService {

    /**
     * Added to rotX through toGeoModelPartXRotOffset, so the bone's rotX grows by 0.349066.
     */
    private static final float MAIN_ARM_POSE_X_ROT = -0.349066F;
    private static final float MAIN_ARM_POSE_Z_OFFSET = -0.5F;
    /**
     * Applied to posY through toGeoModelPartYOffset, so the extra arm's posY drops by 4.
     */
    private static final float EXTRA_ARM_BONE_Y_OFFSET = 4.0F;
    private static final float EXTRA_ARM_BONE_POSITION_Z_OFFSET = 0.5F;
    private static final float EXTRA_ARM_BONE_X_ROT = 0.0F;
    private static final float EXTRA_ARM_BONE_Z_ROT = 0.0F;
    private static final float ARM_X_ROT_OFFSET_SIGN = -1.0F;
    private static final float Y_OFFSET_SIGN = -1.0F;

    /**
     * Per-thread pose of each main arm bone taken before applyMainArmPose changes it, keyed by
     * bone identity. Only renderExtraArmAndRestoreMainArmPose removes entries.
     */
    private static final ThreadLocal<Map<GeoBone, GeoBoneSnapshot>> ARM_RENDER_SNAPSHOTS =
        ThreadLocal.withInitial(IdentityHashMap::new);

    private SukunaNativeTwinnedBodyGeoArmPoseService() {
    }

    /**
     * Bones with no extra-arm part are left untouched. The snapshot is taken before the optional
     * reset to the rest pose, so the restore brings back the animated values. The pose offsets are
     * then added either to the animated pose or, when main-arm animation is suppressed, to the
     * rest pose.
     */
    public static void applyMainArmPose(@Nullable Entity entity, @Nullable GeoBone bone, boolean isReRender) {
        GeckolibBodyHealthContract.Part extraArmPart = resolveExtraArmPart(entity, bone, isReRender);
        if (extraArmPart == null) {
            return;
        }

        ARM_RENDER_SNAPSHOTS.get().putIfAbsent(bone, GeoBoneSnapshot.capture(bone));
        if (shouldSuppressMainArmAnimation(entity)) {
            applyInitialTransform(bone);
        }
        applyPlayerStyleMainArmPose(bone, extraArmPart);
    }

    /**
     * Without a snapshot from applyMainArmPose, nothing is restored and renderExtraArm never runs.
     * The snapshot is restored first so that the extra-arm pose starts from the unposed arm. Only
     * the position is then reset to rest, which keeps the animated rotation and scale. For
     * example, a saved posY of 2 with an initial offsetY of 0 becomes 0 and then -4. The finally
     * block restores the saved pose on every path, including an early return or an exception.
     */
    public static void renderExtraArmAndRestoreMainArmPose(
        Entity entity,
        GeoBone bone,
        boolean isReRender,
        Runnable renderExtraArm
    ) {
        GeoBoneSnapshot snapshot = removeSnapshot(bone);
        if (snapshot == null) {
            return;
        }

        try {
            GeckolibBodyHealthContract.Part extraArmPart = resolveExtraArmPart(entity, bone, isReRender);
            if (extraArmPart == null || !isExtraArmVisible(entity, extraArmPart)) {
                return;
            }

            snapshot.restore(bone);
            applyInitialPosition(bone);
            applyPlayerStyleExtraArmPose(bone);
            GeoEntityRendererAdapter.renderWithBodyPartOverride(extraArmPart, renderExtraArm);
        } finally {
            snapshot.restore(bone);
        }
    }

    @Nullable
    private static GeckolibBodyHealthContract.Part resolveExtraArmPart(
        @Nullable Entity entity,
        @Nullable GeoBone bone,
        boolean isReRender
    ) {
        return GeckolibTwinnedBodyContract.resolveExtraArm(entity, bone == null ? null : bone.getName(), isReRender);
    }

    @Nullable
    private static GeoBoneSnapshot removeSnapshot(GeoBone bone) {
        Map<GeoBone, GeoBoneSnapshot> snapshots = ARM_RENDER_SNAPSHOTS.get();
        GeoBoneSnapshot snapshot = snapshots.remove(bone);
        if (snapshots.isEmpty()) {
            ARM_RENDER_SNAPSHOTS.remove();
        }
        return snapshot;
    }

    private static boolean isExtraArmVisible(Entity entity, GeckolibBodyHealthContract.Part part) {
        return GeckolibTwinnedBodyContract.isExtraArmVisible(entity, part);
    }

    private static boolean shouldSuppressMainArmAnimation(@Nullable Entity entity) {
        return GeckolibTwinnedBodyContract.shouldSuppressMainArmAnimation(entity);
    }

    private static void applyPlayerStyleMainArmPose(GeoBone bone, GeckolibBodyHealthContract.Part sourcePart) {
        bone.setRotX(bone.getRotX() + toGeoModelPartXRotOffset(MAIN_ARM_POSE_X_ROT));
        bone.setRotZ(bone.getRotZ() + signedZRotOffset(sourcePart));
        bone.setPosZ(bone.getPosZ() + MAIN_ARM_POSE_Z_OFFSET);
        markTransformChanged(bone);
    }

    /**
     * A right extra arm turns the main arm by +0.261799 on Z, and any other part by -0.261799.
     */
    private static float signedZRotOffset(GeckolibBodyHealthContract.Part sourcePart) {
        return sourcePart == GeckolibBodyHealthContract.Part.RIGHT_EXTRA_ARM
            ? 0.261799F
            : -0.261799F;
    }

    /**
     * The X and Z rotation constants are both zero, so only the two position offsets change the
     * bone.
     */
    private static void applyPlayerStyleExtraArmPose(GeoBone bone) {
        bone.setPosY(bone.getPosY() + toGeoModelPartYOffset(EXTRA_ARM_BONE_Y_OFFSET));
        bone.setPosZ(bone.getPosZ() + EXTRA_ARM_BONE_POSITION_Z_OFFSET);
        bone.setRotX(bone.getRotX() + toGeoModelPartXRotOffset(EXTRA_ARM_BONE_X_ROT));
        bone.setRotZ(bone.getRotZ() + EXTRA_ARM_BONE_Z_ROT);
        markTransformChanged(bone);
    }

    private static float toGeoModelPartYOffset(float modelPartYOffset) {
        return modelPartYOffset * Y_OFFSET_SIGN;
    }

    private static float toGeoModelPartXRotOffset(float modelPartXRotOffset) {
        return modelPartXRotOffset * ARM_X_ROT_OFFSET_SIGN;
    }

    /**
     * Used when main-arm animation is suppressed, so the pose offsets are added to the model's
     * rest pose.
     */
    private static void applyInitialTransform(GeoBone bone) {
        BoneSnapshot initialSnapshot = bone.getInitialSnapshot();
        bone.setPosX(initialSnapshot.getOffsetX());
        bone.setPosY(initialSnapshot.getOffsetY());
        bone.setPosZ(initialSnapshot.getOffsetZ());
        bone.setRotX(initialSnapshot.getRotX());
        bone.setRotY(initialSnapshot.getRotY());
        bone.setRotZ(initialSnapshot.getRotZ());
        bone.setScaleX(initialSnapshot.getScaleX());
        bone.setScaleY(initialSnapshot.getScaleY());
        bone.setScaleZ(initialSnapshot.getScaleZ());
        markTransformChanged(bone);
    }

    /**
     * Unlike applyInitialTransform, this resets position only, leaving rotation and scale as they
     * were restored from the snapshot.
     */
    private static void applyInitialPosition(GeoBone bone) {
        BoneSnapshot initialSnapshot = bone.getInitialSnapshot();
        bone.setPosX(initialSnapshot.getOffsetX());
        bone.setPosY(initialSnapshot.getOffsetY());
        bone.setPosZ(initialSnapshot.getOffsetZ());
        markTransformChanged(bone);
    }

    private static void markTransformChanged(GeoBone bone) {
        bone.markPositionAsChanged();
        bone.markRotationAsChanged();
        bone.markScaleAsChanged();
    }

    /**
     * Holds only the transform, since this service never hides bones.
     */
    private record GeoBoneSnapshot(
        float posX,
        float posY,
        float posZ,
        float rotX,
        float rotY,
        float rotZ,
        float scaleX,
        float scaleY,
        float scaleZ
    ) {
        private static GeoBoneSnapshot capture(GeoBone bone) {
            return new GeoBoneSnapshot(
                bone.getPosX(),
                bone.getPosY(),
                bone.getPosZ(),
                bone.getRotX(),
                bone.getRotY(),
                bone.getRotZ(),
                bone.getScaleX(),
                bone.getScaleY(),
                bone.getScaleZ()
            );
        }

        private void restore(GeoBone bone) {
            bone.setPosX(posX);
            bone.setPosY(posY);
            bone.setPosZ(posZ);
            bone.setRotX(rotX);
            bone.setRotY(rotY);
            bone.setRotZ(rotZ);
            bone.setScaleX(scaleX);
            bone.setScaleY(scaleY);
            bone.setScaleZ(scaleZ);
            markTransformChanged(bone);
        }
    }
}
