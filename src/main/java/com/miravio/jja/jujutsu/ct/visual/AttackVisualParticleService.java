/*
 * Turns a server-side strike or slash visual entity into a network message so clients build and
 * draw it themselves. Its kind, position, rotation, size, texture and animation are read once and
 * sent to the owner and every client tracking the owner, with a fixed lifetime. A visual tagged
 * "flame" also plays a blaze shoot sound on the server first.
 */
package com.miravio.jja.jujutsu.ct.visual;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueVisuals;
import com.miravio.jja.network.ServerPlayTransport;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class AttackVisualParticleService {
	/**
	 * Sent as the lifetime of every message; the client ages each visual against it tick by tick.
	 */
	public static final int DEFAULT_LIFETIME_TICKS = 10;
	private static final String KEY_COLOR_3 = "color3";

	private AttackVisualParticleService() {
	}

	/**
	 * Returns true only after the message is sent; false means nothing was played or sent, because
	 * an entity is null or the visual is neither a strike nor a slash.
	 */
	public static boolean replaceEntityWithParticle(@Nullable Entity owner, @Nullable Entity visualEntity) {
		final AttackVisualParticleKind kind = resolveKind(visualEntity);
		if (owner == null || visualEntity == null || kind == null) {
			return false;
		}

		playInitialSoundIfNeeded(visualEntity);
		ServerPlayTransport.sendToTrackingEntityAndSelf(owner, new JjaAttackVisualParticleMessage(
				kind,
				visualEntity.m_20185_(),
				visualEntity.m_20186_(),
				visualEntity.m_20189_(),
				visualEntity.m_146908_(),
				visualEntity.m_146909_(),
				JjcTechniqueVisuals.size(visualEntity),
				resolveTexture(visualEntity),
				resolveAnimation(visualEntity),
				DEFAULT_LIFETIME_TICKS));
		return true;
	}

	@Nullable
	public static AttackVisualParticleKind resolveKind(@Nullable Entity visualEntity) {
		if (JjcEntityKinds.is(visualEntity, JjcEntityKind.EntityAttackStrikeEntity)) {
			return AttackVisualParticleKind.STRIKE;
		}
		return JjcEntityKinds.is(visualEntity, JjcEntityKind.EntityAttackSlashEntity)
				? AttackVisualParticleKind.SLASH
				: null;
	}

	private static String resolveTexture(Entity visualEntity) {
		return JjcTechniqueVisuals.texture(visualEntity);
	}

	private static String resolveAnimation(Entity visualEntity) {
		return normalizeAnimation(JjcTechniqueVisuals.animation(visualEntity));
	}

	/**
	 * Null, empty and the literal "undefined" all collapse to "empty", so the client never
	 * receives a missing animation name.
	 */
	private static String normalizeAnimation(String animation) {
		return animation == null || animation.isEmpty() || "undefined".equals(animation) ? "empty" : animation;
	}

	private static void playInitialSoundIfNeeded(Entity visualEntity) {
		// The sound depends on the color3 tag alone; any other value skips it.
		if (!"flame".equals(visualEntity.getPersistentData().m_128461_(KEY_COLOR_3))) {
			return;
		}

		Level level = visualEntity.m_9236_();
		// Client-side levels are skipped, so the sound plays from the server only.
		if (level.m_5776_()) {
			return;
		}

		// If the lookup fails, the visual is still sent, just silently.
		SoundEvent sound = GameContentRegistry.findSound(ResourceLocation.fromNamespaceAndPath("minecraft", "entity.blaze.shoot"));
		if (sound != null) {
			// A null player excludes no listener; the sound is placed at the entity's vertical
			// midpoint.
			level.m_5594_((Player) null,
					BlockPos.m_274561_(visualEntity.m_20185_(), visualEntity.m_20186_() + (visualEntity.m_20206_() * 0.5D), visualEntity.m_20189_()),
					sound,
					SoundSource.NEUTRAL,
					1.0F,
					1.0F);
		}
	}
}
