// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: only the members this mod calls.
// Keeps its pose fields; rendering does nothing.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private float initialX;
    private float initialY;
    private float initialZ;
    private float initialXRot;
    private float initialYRot;
    private float initialZRot;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void setInitialPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        this.initialX = x;
        this.initialY = y;
        this.initialZ = z;
        this.initialXRot = xRot;
        this.initialYRot = yRot;
        this.initialZRot = zRot;
        m_233569_();
    }

    public void m_233569_() {
        this.f_104200_ = initialX;
        this.f_104201_ = initialY;
        this.f_104202_ = initialZ;
        this.f_104203_ = initialXRot;
        this.f_104204_ = initialYRot;
        this.f_104205_ = initialZRot;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public void m_104301_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay) {
        m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * This stub draws nothing, unlike Minecraft, which renders the cubes and children of a visible
     * part with its pose applied.
     */
    public void m_104306_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
    }

    public static final class Cube {
    }
}
