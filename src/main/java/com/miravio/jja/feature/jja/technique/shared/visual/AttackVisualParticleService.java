/*
 * Replaces a server-side strike or slash attack entity with a client-drawn copy.
 * replaceEntityWithParticle classifies the entity with resolveKind and plays a sound for
 * flame-colored attacks. It then packs the entity's placement, size, texture, animation and a
 * fixed lifetime into one JjaAttackVisualParticleMessage, which it sends through JjaPacketSenders
 * to clients tracking the owner.
 */
package com.miravio.jja.feature.jja.technique.shared.visual;

import com.miravio.jja.feature.jja.technique.shared.visual.network.JjaAttackVisualParticleMessage;
import com.miravio.jja.network.JjaPacketSenders;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.EntityAttackSlashEntity;
import net.mcreator.jujutsucraft.entity.EntityAttackStrikeEntity;
import net.mcreator.jujutsucraft.procedures.SizeByNBTProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class AttackVisualParticleService {
	/**
	 * Every message carries this lifetime. The client clamps it to at least 1, so 10 keeps a
	 * visual for 10 client ticks.
	 */
	public static final int DEFAULT_LIFETIME_TICKS = 10;
	/**
	 * A "flame" value under this persistent-data key triggers the blaze sound.
	 */
	private static final String KEY_COLOR_3 = "color3";

	private AttackVisualParticleService() {
	}

	/**
	 * Returns false, sending nothing, when either entity is null or the visual is neither a strike
	 * nor a slash. resolveKind can run before the null check because it gives null for a null
	 * entity. The sound plays before the message is built, and true means the message was sent.
	 */
	public static boolean replaceEntityWithParticle(@Nullable Entity owner, @Nullable Entity visualEntity) {
		AttackVisualParticleKind kind = resolveKind(visualEntity);
		if (owner == null || visualEntity == null || kind == null) {
			return false;
		}

		playInitialSoundIfNeeded(visualEntity);
		JjaPacketSenders.sendToTrackingEntityAndSelf(owner, new JjaAttackVisualParticleMessage(
				kind,
				visualEntity.m_20185_(),
				visualEntity.m_20186_(),
				visualEntity.m_20189_(),
				visualEntity.m_146908_(),
				visualEntity.m_146909_(),
				SizeByNBTProcedure.execute(visualEntity),
				resolveTexture(visualEntity),
				resolveAnimation(visualEntity),
				DEFAULT_LIFETIME_TICKS
		));
		return true;
	}

	@Nullable
	public static AttackVisualParticleKind resolveKind(@Nullable Entity visualEntity) {
		if (visualEntity instanceof EntityAttackStrikeEntity) {
			return AttackVisualParticleKind.STRIKE;
		}
		if (visualEntity instanceof EntityAttackSlashEntity) {
			return AttackVisualParticleKind.SLASH;
		}
		return null;
	}

	private static String resolveTexture(Entity visualEntity) {
		if (visualEntity instanceof EntityAttackStrikeEntity strike) {
			return strike.getTexture();
		}
		if (visualEntity instanceof EntityAttackSlashEntity slash) {
			return slash.getTexture();
		}
		return "clear";
	}

	private static String resolveAnimation(Entity visualEntity) {
		if (visualEntity instanceof EntityAttackStrikeEntity strike) {
			return normalizeAnimation(strike.getSyncedAnimation());
		}
		if (visualEntity instanceof EntityAttackSlashEntity slash) {
			return normalizeAnimation(slash.getSyncedAnimation());
		}
		return "empty";
	}

	/**
	 * Null, empty and the literal "undefined" all become "empty". For example, "undefined" becomes
	 * "empty" while "swing" passes unchanged.
	 */
	private static String normalizeAnimation(String animation) {
		return animation == null || animation.isEmpty() || "undefined".equals(animation) ? "empty" : animation;
	}

	// Flame-colored attacks play the blaze shoot sound once, on the server only.
	private static void playInitialSoundIfNeeded(Entity visualEntity) {
		if (!"flame".equals(visualEntity.getPersistentData().m_128461_(KEY_COLOR_3))) {
			return;
		}

		Level level = visualEntity.m_9236_();
		if (level.m_5776_()) {
			return;
		}

		// If the registry has no such sound, nothing plays, but the message is still sent.
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", "entity.blaze.shoot"));
		if (sound != null) {
			// The sound is placed at the block holding the entity's second coordinate plus half of
			// m_20206_, and BlockPos truncates the doubles to whole blocks.
			level.m_5594_(null, BlockPos.m_274561_(
					visualEntity.m_20185_(),
					visualEntity.m_20186_() + visualEntity.m_20206_() * 0.5D,
					visualEntity.m_20189_()
			), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
		}
	}
}
