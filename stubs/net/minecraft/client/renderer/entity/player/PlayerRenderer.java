// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.PlayerRenderer: only the members this mod calls.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean useSlimModel) {
        // Adds no layers, where the game adds armor, held item, cape, head, elytra and other
        // layers.
        super(context, new PlayerModel<>(Minecraft.m_91087_().m_167973_()
                .m_171103_(useSlimModel ? ModelLayers.f_171166_ : ModelLayers.f_171162_), useSlimModel), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        return player.m_108560_();
    }

    @Override
    protected void m_7523_(AbstractClientPlayer player, PoseStack poseStack, float ageInTicks, float rotationYaw,
            float partialTicks) {
    }

    public Vec3 m_7860_(AbstractClientPlayer player, float partialTicks) {
        // Always zero here; the game lowers a crouching player by 0.125.
        return Vec3.f_82478_;
    }

    private void m_117775_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
            ModelPart arm, ModelPart sleeve) {
    }
}
