/*
 * Rotates the pose stack by a drop's stored rotation, passing its x, y, z and w components to a
 * Quaternionf after narrowing each from double to float.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyPartDropRotation;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

final class BodyPartDropPoseTransform {
    private BodyPartDropPoseTransform() {
    }

    static void apply(PoseStack poseStack, BodyPartDropRotation rotation) {
        // A missing rotation falls back to the identity quaternion.
        BodyPartDropRotation resolved = rotation == null
                ? new BodyPartDropRotation(0.0D, 0.0D, 0.0D, 1.0D)
                : rotation;
        poseStack.m_252781_(new Quaternionf(
                (float) resolved.x(),
                (float) resolved.y(),
                (float) resolved.z(),
                (float) resolved.w()
        ));
    }
}
