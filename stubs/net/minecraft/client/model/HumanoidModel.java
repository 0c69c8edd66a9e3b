// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel: only the members this mod calls.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public ArmPose f_102815_ = ArmPose.EMPTY;
    public ArmPose f_102816_ = ArmPose.EMPTY;
    public boolean f_102817_;
    public float f_102818_;

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::m_110458_);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        this.f_102808_ = part(root, "head");
        this.f_102809_ = part(root, "hat");
        this.f_102810_ = part(root, "body");
        this.f_102811_ = part(root, "right_arm");
        this.f_102812_ = part(root, "left_arm");
        this.f_102813_ = part(root, "right_leg");
        this.f_102814_ = part(root, "left_leg");
    }

    /**
     * A missing child yields an empty part here, unlike Minecraft, where looking up a missing part
     * throws NoSuchElementException.
     */
    protected static ModelPart part(ModelPart root, String name) {
        return root.hasChild(name) ? root.m_171324_(name) : new ModelPart(List.of(), Map.of());
    }

    public void m_8009_(boolean visible) {
        f_102808_.f_104207_ = visible;
        f_102809_.f_104207_ = visible;
        f_102810_.f_104207_ = visible;
        f_102811_.f_104207_ = visible;
        f_102812_.f_104207_ = visible;
        f_102813_.f_104207_ = visible;
        f_102814_.f_104207_ = visible;
    }

    public enum ArmPose {
        EMPTY,
        ITEM
    }

    /**
     * This stub leaves the pose stack untouched, unlike Minecraft, which moves and rotates it to
     * the given arm.
     */
    public void m_6002_(net.minecraft.world.entity.HumanoidArm arm, com.mojang.blaze3d.vertex.PoseStack poseStack) {
    }
}
