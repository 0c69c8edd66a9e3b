/*
 * Adjusts GeckoLib bones just before they are drawn so an entity's model reflects per-part body
 * health, mirrored attack poses and single-part drop renders, and chooses the packed overlay each
 * bone is drawn with. Each bone edit here first records the bone's visibility, position, rotation
 * and scale in a per-thread identity map, keeping only the first record per bone. That lets
 * restoreBodyHealthBoneVisibility return the bone to its state from before any of these edits.
 * Three more thread-locals act as scoped render modes that the render* methods set around a
 * Runnable and then reset, so calls can nest.
 */
package com.miravio.jja.hook.geckolib.client;

import com.miravio.jja.feature.jja.technique.shared.activation.client.PhysicalAttackAnimationMirrorClientState;
import com.miravio.jja.feature.player.health.body.BodyHealthEntityProfile;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;
import com.miravio.jja.feature.player.health.body.client.BodyHealthClientSync;
import com.miravio.jja.feature.player.health.body.client.BodyHealthDamageOverlayState;
import com.miravio.jja.feature.player.health.body.client.BodyHealthHeadOnlyModelAlignmentService;
import com.miravio.jja.feature.player.health.body.client.BodyHealthPartOverlay;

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
public final class GeoEntityRendererHook {
    /**
     * Keyed by bone identity rather than equals, so each GeoBone instance gets its own record.
     * Every write uses putIfAbsent, so the first capture stands until the bone is restored and
     * later edits never overwrite it.
     */
    private static final ThreadLocal<Map<GeoBone, BoneRenderSnapshot>> BONE_RENDER_SNAPSHOTS =
            ThreadLocal.withInitial(IdentityHashMap::new);
    /**
     * While set, applyBodyHealthBoneVisibility runs in drop-only mode and skips both mirroring and
     * health-based hiding.
     */
    private static final ThreadLocal<BodyPart> BODY_PART_DROP_ONLY = new ThreadLocal<>();
    /**
     * Set together with the drop-only part. While it is non-null it takes precedence over every
     * other overlay in resolveBodyHealthPackedOverlay.
     */
    private static final ThreadLocal<Integer> BODY_PART_DROP_WOUND_OVERLAY = new ThreadLocal<>();
    /**
     * Changes the part that arm bones resolve to, but only for the health and overlay lookups.
     * Drop-only matching and mirroring use the raw bone-name mapping.
     */
    private static final ThreadLocal<BodyPart> BODY_PART_OVERRIDE = new ThreadLocal<>();

    private GeoEntityRendererHook() {
    }

    /**
     * Order matters: drop-only mode short-circuits first, then the attack mirror runs for any
     * entity, and only then come the health checks, so mirroring still applies to entities without
     * body health. A bone on a part with zero health is hidden along with its children. A bone on
     * a living part may instead get the head-only root alignment, which is captured first so it
     * can be undone.
     */
    public static void applyBodyHealthBoneVisibility(@Nullable GeoAnimatable animatable, @Nullable GeoBone bone) {
        if (bone == null) {
            return;
        }

        BodyPart visibleDropPart = BODY_PART_DROP_ONLY.get();
        if (visibleDropPart != null) {
            applyBodyPartDropOnlyVisibility(visibleDropPart, bone);
            return;
        }

        applyPhysicalAttackMirror(animatable, bone);

        if (!(animatable instanceof LivingEntity entity) || !BodyHealthClientSync.isEnabled(entity)) {
            return;
        }
        if (!BodyHealthEntityProfile.isCompatible(entity)) {
            return;
        }

        // Bones whose names map to no part, and entities whose state is absent or not yet
        // initialized, are left untouched.
        BodyPart bodyPart = resolveRenderBodyPart(bone.getName());
        PlayerBodyHealthState state = JjaBodyHealthApi.getState(entity);
        if (bodyPart == null || state == null || !state.isInitialized()) {
            return;
        }

        if (!state.isPartZero(bodyPart)) {
            if (BodyHealthHeadOnlyModelAlignmentService.shouldAlignHeadOnlyGeoRootHead(entity, bodyPart, bone)) {
                captureSnapshot(bone);
                BodyHealthHeadOnlyModelAlignmentService.applyHeadOnlyGeoRootHead(entity, bodyPart, bone);
            }
            return;
        }

        // If the mirror already captured this bone, that earlier record is kept, so restoring
        // undoes the mirror as well as the hiding.
        BONE_RENDER_SNAPSHOTS.get().putIfAbsent(bone, BoneRenderSnapshot.capture(bone));
        bone.setHidden(true);
        bone.setChildrenHidden(true);
    }

    /**
     * Precedence: an active drop wound overlay comes first. For living entities, the vanilla
     * damage overlay is returned when per-part overlays are not in control. Otherwise the per-part
     * damage overlay is used, falling back to the part's wound overlay when that value equals
     * OverlayTexture.f_118083_. Animatables that are not living entities get packedOverlay back
     * unchanged.
     */
    public static int resolveBodyHealthPackedOverlay(@Nullable GeoAnimatable animatable,
                                                     @Nullable GeoBone bone,
                                                     int packedOverlay) {
        Integer dropWoundOverlay = BODY_PART_DROP_WOUND_OVERLAY.get();
        if (dropWoundOverlay != null) {
            return dropWoundOverlay;
        }

        if (animatable instanceof LivingEntity entity) {
            int damageOverlay = BodyHealthDamageOverlayState.resolveVanillaDamageOverlay(entity, packedOverlay);
            if (!BodyHealthPartOverlay.shouldControlRendering(entity)) {
                return damageOverlay;
            }
            BodyPart bodyPart = bone == null ? null : resolveRenderBodyPart(bone.getName());
            int partDamageOverlay = BodyHealthDamageOverlayState.resolvePartOverlay(entity, bodyPart, damageOverlay);
            return partDamageOverlay != OverlayTexture.f_118083_
                    ? partDamageOverlay
                    : BodyHealthPartOverlay.resolveWoundOverlay(entity, bodyPart);
        }
        return packedOverlay;
    }

    /**
     * Works like the per-bone resolution but without a bone, and so without a part. It ignores the
     * drop wound overlay and asks for the layer overlay instead of a part overlay.
     */
    public static int resolveBodyHealthLayerPackedOverlay(@Nullable GeoAnimatable animatable, int packedOverlay) {
        if (animatable instanceof LivingEntity entity) {
            int damageOverlay = BodyHealthDamageOverlayState.resolveVanillaDamageOverlay(entity, packedOverlay);
            return BodyHealthPartOverlay.shouldControlRendering(entity)
                    ? BodyHealthDamageOverlayState.resolveLayerOverlay(entity, damageOverlay)
                    : damageOverlay;
        }
        return packedOverlay;
    }

    /**
     * Uses OverlayTexture.f_118083_ as the wound overlay. Because that value is never null, it is
     * what resolveBodyHealthPackedOverlay returns for every bone drawn inside the action.
     */
    public static void renderOnlyBodyPart(BodyPart bodyPart, Runnable renderAction) {
        renderOnlyBodyPart(bodyPart, OverlayTexture.f_118083_, renderAction);
    }

    /**
     * Both thread-locals are saved and put back in finally, so a nested call or an exception from
     * the action leaves the outer mode in place.
     */
    public static void renderOnlyBodyPart(BodyPart bodyPart, int woundOverlay, Runnable renderAction) {
        BodyPart previous = BODY_PART_DROP_ONLY.get();
        Integer previousOverlay = BODY_PART_DROP_WOUND_OVERLAY.get();
        BODY_PART_DROP_ONLY.set(bodyPart);
        BODY_PART_DROP_WOUND_OVERLAY.set(woundOverlay);
        try {
            renderAction.run();
        } finally {
            if (previous == null) {
                BODY_PART_DROP_ONLY.remove();
            } else {
                BODY_PART_DROP_ONLY.set(previous);
            }
            if (previousOverlay == null) {
                BODY_PART_DROP_WOUND_OVERLAY.remove();
            } else {
                BODY_PART_DROP_WOUND_OVERLAY.set(previousOverlay);
            }
        }
    }

    /**
     * A null action returns without touching the override. Otherwise the previous override is put
     * back in finally, as in renderOnlyBodyPart.
     */
    public static void renderWithBodyPartOverride(BodyPart bodyPart, Runnable renderAction) {
        if (renderAction == null) {
            return;
        }
        BodyPart previous = BODY_PART_OVERRIDE.get();
        BODY_PART_OVERRIDE.set(bodyPart);
        try {
            renderAction.run();
        } finally {
            if (previous == null) {
                BODY_PART_OVERRIDE.remove();
            } else {
                BODY_PART_OVERRIDE.set(previous);
            }
        }
    }

    /**
     * Undoes whatever the apply step recorded for this bone; a bone with no record keeps its
     * current state. Once the map is empty the thread-local entry is dropped, and the next get
     * creates a fresh map.
     */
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
     * Maps both naming styles of bone, plus armor and held-item bones, onto body parts. Matching
     * is exact and case-sensitive, so "rightArm" maps to null. No name maps to an extra-arm part.
     */
    @Nullable
    static BodyPart resolveBodyPart(@Nullable String boneName) {
        if (boneName == null) {
            return null;
        }

        return switch (boneName) {
            case "head", "Head", "hat", "armorHead" -> BodyPart.HEAD;
            case "torso", "Body", "armorBody" -> BodyPart.TORSO;
            case "right_arm", "RightArm", "armorRightArm", "itemMainHand", "itemMainHand2", "itemMainHand3" ->
                    BodyPart.RIGHT_ARM;
            case "left_arm", "LeftArm", "armorLeftArm", "itemOffHand", "itemOffHand2", "itemOffHand3" ->
                    BodyPart.LEFT_ARM;
            case "right_leg", "RightLeg", "RightLeg2", "armorRightBoot", "armorRightLeg" -> BodyPart.RIGHT_LEG;
            case "left_leg", "LeftLeg", "LeftLeg2", "armorLeftBoot", "armorLeftLeg" -> BodyPart.LEFT_LEG;
            default -> null;
        };
    }

    /**
     * Only arm results are replaced. With an override set, a bone whose part reports isArm()
     * resolves to the override, while unmapped bones and non-arm parts keep their own mapping.
     */
    @Nullable
    private static BodyPart resolveRenderBodyPart(@Nullable String boneName) {
        BodyPart bodyPart = resolveBodyPart(boneName);
        BodyPart override = BODY_PART_OVERRIDE.get();
        return override != null && bodyPart != null && bodyPart.isArm() ? override : bodyPart;
    }

    /**
     * Bones that map to no part always stay visible, so helper bones still render alongside the
     * dropped part.
     */
    private static void applyBodyPartDropOnlyVisibility(BodyPart visiblePart, GeoBone bone) {
        BodyPart bonePart = resolveBodyPart(bone.getName());
        if (bonePart == null || matchesVisibleDropPart(visiblePart, bonePart)) {
            return;
        }

        Map<GeoBone, BoneRenderSnapshot> snapshots = BONE_RENDER_SNAPSHOTS.get();
        snapshots.putIfAbsent(bone, BoneRenderSnapshot.capture(bone));
        bone.setHidden(true);
        bone.setChildrenHidden(true);
    }

    /**
     * Extra-arm parts are drawn with the matching regular arm bone. For example, RIGHT_EXTRA_ARM
     * keeps "RightArm" visible and hides "LeftArm" along with every other mapped bone.
     */
    private static boolean matchesVisibleDropPart(BodyPart visiblePart, BodyPart bonePart) {
        if (visiblePart == bonePart) {
            return true;
        }
        return (visiblePart == BodyPart.RIGHT_EXTRA_ARM && bonePart == BodyPart.RIGHT_ARM)
                || (visiblePart == BodyPart.LEFT_EXTRA_ARM && bonePart == BodyPart.LEFT_ARM);
    }

    /**
     * Three cases: head and torso are mirrored onto themselves, and a bone on the destination side
     * copies the mirrored transform of its opposite bone. A bone on the other side is reset to its
     * initial pose. For example, with mirrorToLeft true, "LeftArm" takes the mirrored pose of
     * "RightArm", and "RightArm" returns to its initial pose.
     */
    private static void applyPhysicalAttackMirror(@Nullable GeoAnimatable animatable, GeoBone bone) {
        if (!(animatable instanceof Entity entity) || !PhysicalAttackAnimationMirrorClientState.shouldMirror(entity)) {
            return;
        }

        BodyPart bodyPart = resolveBodyPart(bone.getName());
        if (!isMirrorableBodyPart(bodyPart)) {
            return;
        }

        boolean mirrorToLeft = PhysicalAttackAnimationMirrorClientState.shouldMirrorToLeft(entity);
        if (bodyPart == BodyPart.HEAD || bodyPart == BodyPart.TORSO) {
            captureSnapshot(bone);
            applyMirroredTransform(bone, bone);
            return;
        }

        if (isMirrorDestination(bodyPart, mirrorToLeft)) {
            // The opposite bone is searched from the root of this bone's tree. If none is found,
            // the destination bone is left unchanged and nothing is captured for it.
            GeoBone sourceBone = findBone(resolveRootBone(bone), oppositeBoneName(bone.getName()));
            if (sourceBone != null) {
                captureSnapshot(bone);
                applyMirroredTransform(bone, sourceBone);
            }
            return;
        }

        captureSnapshot(bone);
        applyInitialTransform(bone);
    }

    private static boolean isMirrorableBodyPart(@Nullable BodyPart bodyPart) {
        return bodyPart == BodyPart.RIGHT_ARM
                || bodyPart == BodyPart.LEFT_ARM
                || bodyPart == BodyPart.RIGHT_LEG
                || bodyPart == BodyPart.LEFT_LEG
                || bodyPart == BodyPart.HEAD
                || bodyPart == BodyPart.TORSO;
    }

    /**
     * The destination is the side that receives the mirrored pose: the left limbs when
     * mirrorToLeft is true, and the right limbs otherwise.
     */
    private static boolean isMirrorDestination(BodyPart bodyPart, boolean mirrorToLeft) {
        return mirrorToLeft
                ? bodyPart == BodyPart.LEFT_ARM || bodyPart == BodyPart.LEFT_LEG
                : bodyPart == BodyPart.RIGHT_ARM || bodyPart == BodyPart.RIGHT_LEG;
    }

    /**
     * Returns the bone's counterpart on the other side, keeping its naming style. Held-item bones
     * keep their numeric suffix, so "itemMainHand2" becomes "itemOffHand2". Head and torso names
     * give null, which findBone treats as no match.
     */
    @Nullable
    private static String oppositeBoneName(String boneName) {
        return switch (boneName) {
            case "RightArm" -> "LeftArm";
            case "LeftArm" -> "RightArm";
            case "right_arm" -> "left_arm";
            case "left_arm" -> "right_arm";
            case "armorRightArm" -> "armorLeftArm";
            case "armorLeftArm" -> "armorRightArm";
            case "RightLeg" -> "LeftLeg";
            case "LeftLeg" -> "RightLeg";
            case "RightLeg2" -> "LeftLeg2";
            case "LeftLeg2" -> "RightLeg2";
            case "right_leg" -> "left_leg";
            case "left_leg" -> "right_leg";
            case "armorRightBoot" -> "armorLeftBoot";
            case "armorLeftBoot" -> "armorRightBoot";
            case "armorRightLeg" -> "armorLeftLeg";
            case "armorLeftLeg" -> "armorRightLeg";
            case "itemMainHand", "itemMainHand2", "itemMainHand3" ->
                    boneName.replace("itemMainHand", "itemOffHand");
            case "itemOffHand", "itemOffHand2", "itemOffHand3" ->
                    boneName.replace("itemOffHand", "itemMainHand");
            default -> null;
        };
    }

    private static GeoBone resolveRootBone(GeoBone bone) {
        GeoBone current = bone;
        while (current.getParent() != null) {
            current = current.getParent();
        }
        return current;
    }

    /**
     * A depth-first, pre-order search that returns the first bone whose name equals boneName, or
     * null.
     */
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

    private static void applyMirroredTransform(GeoBone target, GeoBone source) {
        // Prefer the source's pre-mirror transform if it was already modified this frame
        BoneRenderSnapshot sourceSnapshot = BONE_RENDER_SNAPSHOTS.get().get(source);
        // For head and torso, target and source are the same bone and its record was just
        // captured, so the bone is mirrored from its own pre-edit values.
        float sourcePosX = sourceSnapshot == null ? source.getPosX() : sourceSnapshot.posX();
        float sourcePosY = sourceSnapshot == null ? source.getPosY() : sourceSnapshot.posY();
        float sourcePosZ = sourceSnapshot == null ? source.getPosZ() : sourceSnapshot.posZ();
        float sourceRotX = sourceSnapshot == null ? source.getRotX() : sourceSnapshot.rotX();
        float sourceRotY = sourceSnapshot == null ? source.getRotY() : sourceSnapshot.rotY();
        float sourceRotZ = sourceSnapshot == null ? source.getRotZ() : sourceSnapshot.rotZ();

        // Mirrors across the model's X axis: position X and rotations Y and Z are negated, and
        // everything else is copied. For example, a source with posX 2, rotY 0.3 and rotZ -0.1
        // gives a target with posX -2, rotY -0.3 and rotZ 0.1.
        target.setPosX(-sourcePosX);
        target.setPosY(sourcePosY);
        target.setPosZ(sourcePosZ);
        target.setRotX(sourceRotX);
        target.setRotY(-sourceRotY);
        target.setRotZ(-sourceRotZ);
        // Scale is read from the source's snapshot when present, like position and rotation.
        target.setScaleX(sourceSnapshot == null ? source.getScaleX() : sourceSnapshot.scaleX());
        target.setScaleY(sourceSnapshot == null ? source.getScaleY() : sourceSnapshot.scaleY());
        target.setScaleZ(sourceSnapshot == null ? source.getScaleZ() : sourceSnapshot.scaleZ());
        markTransformChanged(target);
    }

    /**
     * Resets position, rotation and scale to the bone's initial snapshot, using its offsets as the
     * position. Visibility is not touched.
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

    private static void markTransformChanged(GeoBone bone) {
        bone.markPositionAsChanged();
        bone.markRotationAsChanged();
        bone.markScaleAsChanged();
    }

    /**
     * Holds everything this hook may change on a bone: both hide flags plus position, rotation and
     * scale on each axis.
     */
    private record BoneRenderSnapshot(boolean hidden,
                                      boolean childrenHidden,
                                      float posX,
                                      float posY,
                                      float posZ,
                                      float rotX,
                                      float rotY,
                                      float rotZ,
                                      float scaleX,
                                      float scaleY,
                                      float scaleZ) {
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
                    bone.getScaleZ()
            );
        }

        /**
         * Writes every field back and marks all transforms as changed, so a restored bone matches
         * its captured state even when only its visibility was altered.
         */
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
            GeoEntityRendererHook.markTransformChanged(bone);
        }
    }
}
