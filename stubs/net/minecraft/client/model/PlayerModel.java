// Stand-in for Minecraft's net.minecraft.client.model.PlayerModel: only the members this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root, texture -> new RenderType("entity_translucent", texture));
        this.slim = slim;
        this.f_103374_ = part(root, "left_sleeve");
        this.f_103375_ = part(root, "right_sleeve");
        this.f_103376_ = part(root, "left_pants");
        this.f_103377_ = part(root, "right_pants");
        this.f_103378_ = part(root, "jacket");
    }

    @Override
    public void m_8009_(boolean visible) {
        super.m_8009_(visible);
        f_103374_.f_104207_ = visible;
        f_103375_.f_104207_ = visible;
        f_103376_.f_104207_ = visible;
        f_103377_.f_104207_ = visible;
        f_103378_.f_104207_ = visible;
    }

    /**
     * This stub sets no pose, unlike Minecraft, which animates the limbs and copies them onto the
     * sleeves, pants and jacket.
     */
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
    }
}
