// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: only the members this mod calls.
// Every entity gets a renderer that draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final EntityRenderer<Entity> noOpRenderer = new EntityRenderer<>(null) {
        @Override
        public ResourceLocation m_5478_(Entity entity) {
            return null;
        }
    };
    private Quaternionf cameraOrientation = new Quaternionf();
    private boolean shouldRenderShadow = true;

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // One shared no-op renderer for any entity, unlike the game's lookup by type.
        return noOpRenderer;
    }

    public void m_252923_(Quaternionf orientation) {
        this.cameraOrientation = orientation;
    }

    public void m_114468_(boolean renderShadow) {
        this.shouldRenderShadow = renderShadow;
    }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The position is ignored; the game translates the pose stack by it first.
        m_114382_(entity).m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    private final net.minecraft.client.renderer.ItemInHandRenderer itemInHandRenderer = new net.minecraft.client.renderer.ItemInHandRenderer();

    public net.minecraft.client.renderer.ItemInHandRenderer m_234586_() {
        return itemInHandRenderer;
    }
}
