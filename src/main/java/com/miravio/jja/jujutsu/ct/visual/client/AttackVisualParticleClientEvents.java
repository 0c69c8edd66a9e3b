/*
 * Forge client handlers that drive the locally held attack visuals. Visuals are cleared on logout,
 * aged once per client tick, and drawn after entities every frame. Rendering works from a snapshot
 * of the shared state.
 */
package com.miravio.jja.jujutsu.ct.visual.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class AttackVisualParticleClientEvents {
	private AttackVisualParticleClientEvents() {
	}

	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		AttackVisualParticleClientState.clearAll();
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Ageing only in the END phase advances each lifetime exactly once per tick.
		if (event.phase == TickEvent.Phase.END) {
			AttackVisualParticleClientState.tick();
		}
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
			return;
		}

		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
			return;
		}

		Vec3 cameraPosition = event.getCamera().m_90583_();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
		// Visuals are client-only entities, so they are drawn manually relative to the camera.
		for (Entity visual : AttackVisualParticleClientState.snapshot()) {
			// Blends the position stored at the last tick with the current one by partial tick,
			// then shifts the result into camera-relative space.
			double x = Mth.m_14139_(event.getPartialTick(), visual.f_19854_, visual.m_20185_()) - cameraPosition.f_82479_;
			double y = Mth.m_14139_(event.getPartialTick(), visual.f_19855_, visual.m_20186_()) - cameraPosition.f_82480_;
			double z = Mth.m_14139_(event.getPartialTick(), visual.f_19856_, visual.m_20189_()) - cameraPosition.f_82481_;
			// Light is sampled at the visual's current block, not at the interpolated point.
			int packedLight = LevelRenderer.m_109541_(minecraft.f_91073_, BlockPos.m_274561_(visual.m_20185_(), visual.m_20186_(), visual.m_20189_()));
			minecraft.m_91290_().m_114384_(visual, x, y, z, visual.m_146908_(), event.getPartialTick(), poseStack, bufferSource, packedLight);
		}
		// Flushes the buffered geometry once after the loop so the visuals appear this frame.
		bufferSource.m_109911_();
	}
}
