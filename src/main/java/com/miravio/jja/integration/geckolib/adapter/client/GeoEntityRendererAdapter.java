/*
 * Hides, mirrors and re-tints GeckoLib bones of an entity while it renders, driven by the
 * body-health state that GeckolibBodyHealthContract reports for each bone's body part. The render
 * hooks call applyBodyHealthBoneVisibility on a bone before it is drawn and
 * restoreBodyHealthBoneVisibility after. Every change made in between is undone from a per-thread
 * snapshot taken before the first change to that bone. The overlay resolvers choose a packed
 * overlay per bone or per layer, and the renderOnly and override wrappers run a render action
 * under a chosen body part. The twinned-body arm methods forward to
 * SukunaNativeTwinnedBodyGeoArmPoseService.
 */
package com.miravio.jja.integration.geckolib.adapter.client;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.state.BoneSnapshot;

@OnlyIn(Dist.CLIENT)
public final class GeoEntityRendererAdapter {

    /**
     * Per-thread bone state saved before this class first changes a bone in a render pass. It is
     * keyed by bone identity, and restoreBodyHealthBoneVisibility writes it back. Because every
     * writer uses putIfAbsent, a bone that is mirrored and then hidden keeps its pre-mirror
     * snapshot, so one restore undoes both changes.
     */
    private static final ThreadLocal<Map<GeoBone, BoneRenderSnapshot>> BONE_RENDER_SNAPSHOTS = ThreadLocal.withInitial(IdentityHashMap::new);

    private GeoEntityRendererAdapter() {
    }

    /**
     * Any bone changed here stays changed until restoreBodyHealthBoneVisibility is called with
     * that same bone. When a single visible part is set, only that visibility rule runs, with no
     * mirroring or health check. Otherwise mirroring is applied first, and then a living entity's
     * part is either kept visible or hidden together with its children.
     */
    public static void applyBodyHealthBoneVisibility(@Nullable GeoAnimatable animatable, @Nullable GeoBone bone) {
        if (bone == null) {
            return;
        }
        GeckolibBodyHealthContract.Part visibleDropPart = GeckolibBodyHealthContract.onlyVisiblePart();
        if (visibleDropPart != null) {
            applyBodyPartDropOnlyVisibility(visibleDropPart, bone);
            return;
        }
        applyPhysicalAttackMirror(animatable, bone);
        if (!(animatable instanceof LivingEntity livingEntity)
                || !GeckolibBodyHealthContract.isEnabled(livingEntity)
                || !GeckolibBodyHealthContract.isCompatible(livingEntity)) {
            return;
        }

        GeckolibBodyHealthContract.Part part = resolveRenderBodyPart(bone.getName());
        if (part == null) {
            return;
        }
        if (GeckolibBodyHealthContract.isVisible(livingEntity, part)) {
            // For a head-only root, the bone is moved 24 below its rest height. For example, an
            // initial offsetY of 0 gives posY -24. The snapshot is taken first so the restore can
            // undo the move.
            if (GeckolibBodyHealthContract.shouldAlignHeadOnlyRoot(livingEntity, part, bone.getName())) {
                captureSnapshot(bone);
                BoneSnapshot initialSnapshot = bone.getInitialSnapshot();
                bone.setPosY(initialSnapshot.getOffsetY() + -24.0F);
                bone.markPositionAsChanged();
            }
            return;
        }

        Map<GeoBone, BoneRenderSnapshot> snapshots = BONE_RENDER_SNAPSHOTS.get();
        snapshots.putIfAbsent(bone, BoneRenderSnapshot.capture(bone));
        bone.setHidden(true);
        bone.setChildrenHidden(true);
    }

    /**
     * Precedence runs in this order: a wound overlay set for the drop render, then the passed
     * overlay for anything that is not living, then the vanilla damage overlay when rendering is
     * not controlled. Last comes the part's own overlay, with a fallback to the part's wound
     * overlay when the part overlay equals OverlayTexture.f_118083_. A null bone resolves no part,
     * and that null part is still passed on.
     */
    public static int resolveBodyHealthPackedOverlay(@Nullable GeoAnimatable animatable, @Nullable GeoBone bone, int packedOverlay) {
        Integer dropWoundOverlay = GeckolibBodyHealthContract.woundOverlay();
        if (dropWoundOverlay != null) {
            return dropWoundOverlay;
        }
        if (!(animatable instanceof LivingEntity livingEntity)) {
            return packedOverlay;
        }
        int damageOverlay = GeckolibBodyHealthContract.resolveVanillaDamageOverlay(livingEntity, packedOverlay);
        if (!GeckolibBodyHealthContract.shouldControlRendering(livingEntity)) {
            return damageOverlay;
        }
        GeckolibBodyHealthContract.Part part = bone == null ? null : resolveRenderBodyPart(bone.getName());
        int partDamageOverlay = GeckolibBodyHealthContract.resolvePartOverlay(livingEntity, part, damageOverlay);
        return partDamageOverlay != OverlayTexture.f_118083_
                ? partDamageOverlay
                : GeckolibBodyHealthContract.resolveWoundOverlay(livingEntity, part);
    }

    /**
     * Same flow as the per-bone resolver but for a whole layer, with no part lookup and no
     * drop-render override.
     */
    public static int resolveBodyHealthLayerPackedOverlay(@Nullable GeoAnimatable animatable, int packedOverlay) {
        if (!(animatable instanceof LivingEntity livingEntity)) {
            return packedOverlay;
        }
        int damageOverlay = GeckolibBodyHealthContract.resolveVanillaDamageOverlay(livingEntity, packedOverlay);
        return GeckolibBodyHealthContract.shouldControlRendering(livingEntity)
                ? GeckolibBodyHealthContract.resolveLayerOverlay(livingEntity, damageOverlay)
                : damageOverlay;
    }

    /**
     * Runs the action with OverlayTexture.f_118083_ as the wound overlay.
     */
    public static void renderOnlyBodyPart(GeckolibBodyHealthContract.Part bodyPart, Runnable renderAction) {
        renderOnlyBodyPart(bodyPart, OverlayTexture.f_118083_, renderAction);
    }

    public static void renderOnlyBodyPart(GeckolibBodyHealthContract.Part bodyPart, int woundOverlay, Runnable renderAction) {
        GeckolibBodyHealthContract.renderOnly(bodyPart, woundOverlay, renderAction);
    }

    public static void renderWithBodyPartOverride(GeckolibBodyHealthContract.Part bodyPart, Runnable renderAction) {
        // A null action is a no-op, so no override is applied at all.
        if (renderAction == null) {
            return;
        }
        GeckolibBodyHealthContract.withArmOverride(bodyPart, renderAction);
    }

    /**
     * Forwards to SukunaNativeTwinnedBodyGeoArmPoseService.applyMainArmPose; pair it with
     * renderNativeTwinnedBodyExtraArmAndRestoreMainArmPose on the same bone.
     */
    public static void applyNativeTwinnedBodyMainArmPose(@Nullable Entity entity, @Nullable GeoBone bone, boolean isReRender) {
        SukunaNativeTwinnedBodyGeoArmPoseService.applyMainArmPose(entity, bone, isReRender);
    }

    /**
     * Forwards to SukunaNativeTwinnedBodyGeoArmPoseService.renderExtraArmAndRestoreMainArmPose.
     */
    public static void renderNativeTwinnedBodyExtraArmAndRestoreMainArmPose(Entity entity, GeoBone bone, boolean isReRender,
            Runnable renderExtraArm) {
        SukunaNativeTwinnedBodyGeoArmPoseService.renderExtraArmAndRestoreMainArmPose(entity, bone, isReRender, renderExtraArm);
    }

    public static void restoreBodyHealthBoneVisibility(@Nullable GeoBone bone) {
        if (bone == null) {
            return;
        }
        Map<GeoBone, BoneRenderSnapshot> snapshots = BONE_RENDER_SNAPSHOTS.get();
        BoneRenderSnapshot snapshot = snapshots.remove(bone);
        if (snapshot != null) {
            snapshot.restore(bone);
        }
        if (snapshots.isEmpty()) {
            BONE_RENDER_SNAPSHOTS.remove();
        }
    }

    /**
     * Maps a bone name to its body part with a case-sensitive exact match, so names such as "HEAD"
     * or "rightArm" resolve to null and are left alone by every caller. The null check is needed
     * because a switch on a null String throws NullPointerException. Item-hand bones count as
     * arms.
     */
    @Nullable
    static GeckolibBodyHealthContract.Part resolveBodyPart(@Nullable String boneName) {
        if (boneName == null) {
            return null;
        }
        return switch (boneName) {
            case "head", "Head", "hat", "armorHead" -> GeckolibBodyHealthContract.Part.HEAD;
            case "torso", "Body", "armorBody" -> GeckolibBodyHealthContract.Part.TORSO;
            case "right_arm", "RightArm", "armorRightArm", "itemMainHand", "itemMainHand2", "itemMainHand3"
                    -> GeckolibBodyHealthContract.Part.RIGHT_ARM;
            case "left_arm", "LeftArm", "armorLeftArm", "itemOffHand", "itemOffHand2", "itemOffHand3"
                    -> GeckolibBodyHealthContract.Part.LEFT_ARM;
            case "right_leg", "RightLeg", "RightLeg2", "armorRightBoot", "armorRightLeg"
                    -> GeckolibBodyHealthContract.Part.RIGHT_LEG;
            case "left_leg", "LeftLeg", "LeftLeg2", "armorLeftBoot", "armorLeftLeg"
                    -> GeckolibBodyHealthContract.Part.LEFT_LEG;
            default -> null;
        };
    }

    /**
     * Like resolveBodyPart, except that an active arm override replaces any arm part. For example,
     * "RightArm" under a LEFT_EXTRA_ARM override yields LEFT_EXTRA_ARM, while "Head" still yields
     * HEAD.
     */
    @Nullable
    private static GeckolibBodyHealthContract.Part resolveRenderBodyPart(@Nullable String boneName) {
        GeckolibBodyHealthContract.Part part = resolveBodyPart(boneName);
        GeckolibBodyHealthContract.Part override = GeckolibBodyHealthContract.armOverride();
        return override != null && part != null && part.isArm()
                ? override
                : part;
    }

    /**
     * In single-part mode, bones whose name resolves to no part stay visible. Every other bone
     * outside the visible part is hidden along with its children.
     */
    private static void applyBodyPartDropOnlyVisibility(GeckolibBodyHealthContract.Part visiblePart, GeoBone bone) {
        GeckolibBodyHealthContract.Part bonePart = resolveBodyPart(bone.getName());
        if (bonePart == null || matchesVisibleDropPart(visiblePart, bonePart)) {
            return;
        }
        Map<GeoBone, BoneRenderSnapshot> snapshots = BONE_RENDER_SNAPSHOTS.get();
        snapshots.putIfAbsent(bone, BoneRenderSnapshot.capture(bone));
        bone.setHidden(true);
        bone.setChildrenHidden(true);
    }

    /**
     * An extra-arm part also keeps the regular arm bones of the same side. For example,
     * RIGHT_EXTRA_ARM matches RIGHT_ARM bones but not LEFT_ARM bones.
     */
    private static boolean matchesVisibleDropPart(GeckolibBodyHealthContract.Part visiblePart, GeckolibBodyHealthContract.Part bonePart) {
        return visiblePart == bonePart
                || visiblePart == GeckolibBodyHealthContract.Part.RIGHT_EXTRA_ARM && bonePart == GeckolibBodyHealthContract.Part.RIGHT_ARM
                || visiblePart == GeckolibBodyHealthContract.Part.LEFT_EXTRA_ARM && bonePart == GeckolibBodyHealthContract.Part.LEFT_ARM;
    }

    /**
     * When mirroring is on, head and torso are flipped in place, while source-side limbs are reset
     * to their initial transform. Destination-side limbs copy the mirrored pose of the opposite
     * limb, found by name from the model root. For example, with mirrorToLeft true, "RightArm" is
     * reset and "LeftArm" takes the flipped pose of "RightArm". That pose comes from RightArm's
     * snapshot if it was already reset, so the reset is never what gets copied.
     */
    private static void applyPhysicalAttackMirror(@Nullable GeoAnimatable animatable, GeoBone bone) {
        if (!(animatable instanceof Entity entity) || !GeckolibBodyHealthContract.shouldMirror(entity)) {
            return;
        }

        GeckolibBodyHealthContract.Part part = resolveBodyPart(bone.getName());
        if (!isMirrorableBodyPart(part)) {
            return;
        }

        boolean mirrorToLeft = GeckolibBodyHealthContract.shouldMirrorToLeft(entity);
        if (part == GeckolibBodyHealthContract.Part.HEAD || part == GeckolibBodyHealthContract.Part.TORSO) {
            captureSnapshot(bone);
            applyMirroredTransform(bone, bone);
            return;
        }

        boolean destinationBone = isMirrorDestination(part, mirrorToLeft);
        if (!destinationBone) {
            captureSnapshot(bone);
            applyInitialTransform(bone);
            return;
        }

        GeoBone sourceBone = findBone(resolveRootBone(bone), oppositeBoneName(bone.getName()));
        // If the opposite bone is not in the model, the destination limb keeps its own pose and no
        // snapshot is taken.
        if (sourceBone == null) {
            return;
        }
        captureSnapshot(bone);
        applyMirroredTransform(bone, sourceBone);
    }

    private static boolean isMirrorableBodyPart(@Nullable GeckolibBodyHealthContract.Part part) {
        return part == GeckolibBodyHealthContract.Part.RIGHT_ARM
                || part == GeckolibBodyHealthContract.Part.LEFT_ARM
                || part == GeckolibBodyHealthContract.Part.RIGHT_LEG
                || part == GeckolibBodyHealthContract.Part.LEFT_LEG
                || part == GeckolibBodyHealthContract.Part.HEAD
                || part == GeckolibBodyHealthContract.Part.TORSO;
    }

    private static boolean isMirrorDestination(GeckolibBodyHealthContract.Part part, boolean mirrorToLeft) {
        return mirrorToLeft
                ? part == GeckolibBodyHealthContract.Part.LEFT_ARM || part == GeckolibBodyHealthContract.Part.LEFT_LEG
                : part == GeckolibBodyHealthContract.Part.RIGHT_ARM || part == GeckolibBodyHealthContract.Part.RIGHT_LEG;
    }

    /**
     * Pairs left and right bone names. The item-hand bones keep their numeric suffix, so
     * "itemMainHand2" maps to "itemOffHand2". A name with no listed pair returns null, which makes
     * findBone return null.
     */
    @Nullable
    private static String oppositeBoneName(String boneName) {
        return switch (boneName) {
            case "right_arm" -> "left_arm";
            case "left_arm" -> "right_arm";
            case "RightArm" -> "LeftArm";
            case "LeftArm" -> "RightArm";
            case "armorRightArm" -> "armorLeftArm";
            case "armorLeftArm" -> "armorRightArm";
            case "itemMainHand", "itemMainHand2", "itemMainHand3" -> boneName.replace("itemMainHand", "itemOffHand");
            case "itemOffHand", "itemOffHand2", "itemOffHand3" -> boneName.replace("itemOffHand", "itemMainHand");
            case "right_leg" -> "left_leg";
            case "left_leg" -> "right_leg";
            case "RightLeg" -> "LeftLeg";
            case "LeftLeg" -> "RightLeg";
            case "RightLeg2" -> "LeftLeg2";
            case "LeftLeg2" -> "RightLeg2";
            case "armorRightBoot" -> "armorLeftBoot";
            case "armorLeftBoot" -> "armorRightBoot";
            case "armorRightLeg" -> "armorLeftLeg";
            case "armorLeftLeg" -> "armorRightLeg";
            default -> null;
        };
    }

    /**
     * Walks parent links up to the top bone so the opposite bone can be searched in the whole
     * model, not only below this bone.
     */
    private static GeoBone resolveRootBone(GeoBone bone) {
        GeoBone current = bone;
        while (current.getParent() != null) {
            current = current.getParent();
        }
        return current;
    }

    @Nullable
    private static GeoBone findBone(GeoBone bone, @Nullable String boneName) {
        if (boneName == null) {
            return null;
        }
        if (boneName.equals(bone.getName())) {
            return bone;
        }
        for (GeoBone child : bone.getChildBones()) {
            GeoBone match = findBone(child, boneName);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /**
     * Copies the source pose mirrored across the X axis: posX, rotY and rotZ are negated, and
     * everything else is copied. For example, posX 2, rotY 0.3 and rotZ -0.1 become -2, -0.3 and
     * 0.1. A saved snapshot of the source is read before its live values, so a source already
     * changed this pass still supplies its original pose. That includes head and torso, where
     * target and source are the same bone.
     */
    private static void applyMirroredTransform(GeoBone target, GeoBone source) {
        BoneRenderSnapshot sourceSnapshot = BONE_RENDER_SNAPSHOTS.get().get(source);
        float sourcePosX = sourceSnapshot == null ? source.getPosX() : sourceSnapshot.posX();
        float sourcePosY = sourceSnapshot == null ? source.getPosY() : sourceSnapshot.posY();
        float sourcePosZ = sourceSnapshot == null ? source.getPosZ() : sourceSnapshot.posZ();
        float sourceRotX = sourceSnapshot == null ? source.getRotX() : sourceSnapshot.rotX();
        float sourceRotY = sourceSnapshot == null ? source.getRotY() : sourceSnapshot.rotY();
        float sourceRotZ = sourceSnapshot == null ? source.getRotZ() : sourceSnapshot.rotZ();

        target.setPosX(-sourcePosX);
        target.setPosY(sourcePosY);
        target.setPosZ(sourcePosZ);
        target.setRotX(sourceRotX);
        target.setRotY(-sourceRotY);
        target.setRotZ(-sourceRotZ);
        target.setScaleX(sourceSnapshot == null ? source.getScaleX() : sourceSnapshot.scaleX());
        target.setScaleY(sourceSnapshot == null ? source.getScaleY() : sourceSnapshot.scaleY());
        target.setScaleZ(sourceSnapshot == null ? source.getScaleZ() : sourceSnapshot.scaleZ());
        markTransformChanged(target);
    }

    /**
     * Puts the bone back to its model rest pose from the initial snapshot, dropping any animation
     * applied this frame.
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

    private static void captureSnapshot(GeoBone bone) {
        BONE_RENDER_SNAPSHOTS.get().putIfAbsent(bone, BoneRenderSnapshot.capture(bone));
    }

    /**
     * Flags all three transform channels as changed, so the new values are picked up whatever was
     * edited.
     */
    private static void markTransformChanged(GeoBone bone) {
        bone.markPositionAsChanged();
        bone.markRotationAsChanged();
        bone.markScaleAsChanged();
    }

    /**
     * Saves the hidden flags as well as the transform, so a single restore undoes hiding,
     * mirroring and root alignment together.
     */
    private record BoneRenderSnapshot(
            boolean hidden,
            boolean childrenHidden,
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
        private static BoneRenderSnapshot capture(GeoBone bone) {
            return new BoneRenderSnapshot(
                    bone.isHidden(),
                    bone.isHidingChildren(),
                    bone.getPosX(),
                    bone.getPosY(),
                    bone.getPosZ(),
                    bone.getRotX(),
                    bone.getRotY(),
                    bone.getRotZ(),
                    bone.getScaleX(),
                    bone.getScaleY(),
                    bone.getScaleZ());
        }

        private void restore(GeoBone bone) {
            bone.setHidden(hidden);
            bone.setChildrenHidden(childrenHidden);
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
