/*
 * Drives the client side of the attack visuals on Forge's client event bus. It advances
 * AttackVisualParticleClientState once per client tick and draws that state's entities after the
 * world's entities each frame. It also empties the state on logout so visuals do not carry into
 * the next session.
 */
package com.miravio.jja.feature.jja.technique.shared.visual.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja", value = Dist.CLIENT)
public final class AttackVisualParticleClientEvents {
	private AttackVisualParticleClientEvents() {
	}

	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		AttackVisualParticleClientState.clearAll();
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Only the END phase ticks the state, so each visual ages once per client tick rather than
		// twice.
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

		// snapshot returns a copy, so a tick that removes entries cannot disturb this loop.
		for (Entity visual : AttackVisualParticleClientState.snapshot()) {
			// Subtracting the camera position on each axis gives the camera-relative offsets the
			// render call takes. Because tick copies the current coordinates into f_19854_,
			// f_19855_ and f_19856_, both inputs to the Mth call agree for a visual that stays
			// put.
			double renderX = Mth.m_14139_(event.getPartialTick(), visual.f_19854_, visual.m_20185_()) - cameraPosition.f_82479_;
			double renderY = Mth.m_14139_(event.getPartialTick(), visual.f_19855_, visual.m_20186_()) - cameraPosition.f_82480_;
			double renderZ = Mth.m_14139_(event.getPartialTick(), visual.f_19856_, visual.m_20189_()) - cameraPosition.f_82481_;
			// Light is sampled at the block containing the visual.
			int packedLight = LevelRenderer.m_109541_(minecraft.f_91073_, BlockPos.m_274561_(visual.m_20185_(), visual.m_20186_(), visual.m_20189_()));
			minecraft.m_91290_().m_114384_(visual, renderX, renderY, renderZ, visual.m_146908_(), event.getPartialTick(), poseStack, bufferSource, packedLight);
		}

		// Runs once, after every visual has been submitted to the shared buffer source.
		bufferSource.m_109911_();
	}
}
