/*
 * Holds the client's short-lived attack visuals. add builds a strike or slash entity for the
 * current level, places and styles it, and stores it with an age counter. tick ages each entry
 * once per client tick and drops entries that are past their lifetime or belong to another level.
 * snapshot hands the live entities to the renderer, and clearAll empties the list. add does not
 * put these entities into the level itself.
 */
package com.miravio.jja.feature.jja.technique.shared.visual.client;

import com.miravio.jja.feature.jja.technique.shared.visual.AttackVisualParticleKind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.mcreator.jujutsucraft.entity.EntityAttackSlashEntity;
import net.mcreator.jujutsucraft.entity.EntityAttackStrikeEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.procedures.PlayAnimationEntity2Procedure;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class AttackVisualParticleClientState {
	/**
	 * Shared static list: add appends to it, tick removes through its iterator, and snapshot
	 * copies it.
	 */
	private static final List<Entry> ENTRIES = new ArrayList<>();

	private AttackVisualParticleClientState() {
	}

	public static void add(
			AttackVisualParticleKind kind,
			double x,
			double y,
			double z,
			float yaw,
			float pitch,
			double size,
			String texture,
			String animation,
			int lifetimeTicks
	) {
		Minecraft minecraft = Minecraft.m_91087_();
		ClientLevel level = minecraft.f_91073_;
		// Messages that arrive with no loaded level or no kind are dropped.
		if (level == null || kind == null) {
			return;
		}

		Entity visual = createVisual(kind, level);
		if (visual == null) {
			return;
		}

		String normalizedTexture = normalizeTexture(texture);
		String normalizedAnimation = normalizeAnimation(animation);
		configureVisual(visual, x, y, z, yaw, pitch, size, normalizedTexture, normalizedAnimation);
		// Lifetime is clamped to at least 1, so 0 or a negative value still lives one tick. Age
		// starts at 0.
		ENTRIES.add(new Entry(visual, kind, size, normalizedTexture, normalizedAnimation, Math.max(1, lifetimeTicks), 0));
	}

	public static List<Entity> snapshot() {
		// toList yields an unmodifiable copy, so callers can neither change ENTRIES nor be
		// affected by later removals.
		return ENTRIES.stream().map(Entry::entity).toList();
	}

	public static void tick() {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null) {
			clearAll();
			return;
		}

		Iterator<Entry> iterator = ENTRIES.iterator();
		while (iterator.hasNext()) {
			Entry entry = iterator.next();
			Entity entity = entry.entity();
			// Entities from a level other than the current one are removed. With lifetime 10, the
			// age goes from 0 to 10 over ten calls, and the entry is removed on the eleventh call.
			if (entity.m_9236_() != minecraft.f_91073_ || entry.ageTicks() >= entry.lifetimeTicks()) {
				iterator.remove();
				continue;
			}

			// The entity's own tick logic is not run here; only these fields and the entry's age
			// change.
			entity.f_19854_ = entity.m_20185_();
			entity.f_19855_ = entity.m_20186_();
			entity.f_19856_ = entity.m_20189_();
			entity.f_19797_++;
			entry.incrementAgeTicks();
		}
	}

	public static void clearAll() {
		ENTRIES.clear();
	}

	private static Entity createVisual(AttackVisualParticleKind kind, ClientLevel level) {
		return switch (kind) {
			// add checks the result for null before using it.
			case STRIKE -> JujutsucraftModEntities.ENTITY_ATTACK_STRIKE.get().m_20615_(level);
			case SLASH -> JujutsucraftModEntities.ENTITY_ATTACK_SLASH.get().m_20615_(level);
		};
	}

	private static void configureVisual(
			Entity visual,
			double x,
			double y,
			double z,
			float yaw,
			float pitch,
			double size,
			String texture,
			String animation
	) {
		moveVisual(visual, x, y, z, yaw, pitch);

		// Size is applied only when the visual is a living entity that has the SIZE attribute;
		// otherwise it is ignored.
		if (visual instanceof LivingEntity livingEntity) {
			AttributeInstance sizeAttribute = livingEntity.m_21051_(JujutsucraftModAttributes.SIZE.get());
			if (sizeAttribute != null) {
				sizeAttribute.m_22100_(size);
			}
		}

		if (visual instanceof EntityAttackStrikeEntity strike) {
			strike.setTexture(normalizeTexture(texture));
			PlayAnimationEntity2Procedure.execute(strike, normalizeAnimation(animation));
		} else if (visual instanceof EntityAttackSlashEntity slash) {
			slash.setTexture(normalizeTexture(texture));
			PlayAnimationEntity2Procedure.execute(slash, normalizeAnimation(animation));
		}
	}

	private static void moveVisual(Entity visual, double x, double y, double z, float yaw, float pitch) {
		// f_19854_ through f_19856_ and f_19859_, f_19860_ take the same values just passed to
		// m_7678_, so the first rendered frame sees no difference between the two sets. The
		// living-entity calls and fields below all take yaw.
		visual.m_7678_(x, y, z, yaw, pitch);
		visual.f_19854_ = x;
		visual.f_19855_ = y;
		visual.f_19856_ = z;
		visual.f_19859_ = yaw;
		visual.f_19860_ = pitch;
		visual.m_146922_(yaw);
		visual.m_146926_(pitch);
		if (visual instanceof LivingEntity livingEntity) {
			livingEntity.m_5616_(yaw);
			livingEntity.m_5618_(yaw);
			livingEntity.f_20886_ = yaw;
			livingEntity.f_20884_ = yaw;
		}
	}

	private static String normalizeTexture(String texture) {
		// Null or empty becomes "clear", the same fallback name the server uses.
		return texture == null || texture.isEmpty() ? "clear" : texture;
	}

	private static String normalizeAnimation(String animation) {
		// Unlike the server, this does not map "undefined"; only null or empty becomes "empty".
		return animation == null || animation.isEmpty() ? "empty" : animation;
	}

	/**
	 * Per-visual record. tick reads only entity, lifetimeTicks and ageTicks, and ageTicks is the
	 * one mutable field.
	 */
	private static final class Entry {
		private final Entity entity;
		private final AttackVisualParticleKind kind;
		private final double size;
		private final String texture;
		private final String animation;
		private final int lifetimeTicks;
		private int ageTicks;

		private Entry(Entity entity, AttackVisualParticleKind kind, double size, String texture, String animation, int lifetimeTicks, int ageTicks) {
			this.entity = entity;
			this.kind = kind;
			this.size = size;
			this.texture = texture;
			this.animation = animation;
			this.lifetimeTicks = lifetimeTicks;
			this.ageTicks = ageTicks;
		}

		private Entity entity() {
			return this.entity;
		}

		private int lifetimeTicks() {
			return this.lifetimeTicks;
		}

		private int ageTicks() {
			return this.ageTicks;
		}

		/**
		 * Never below 1. Lifetime 10 at age 4 gives 6, and at age 10 or more it gives 1.
		 */
		private int remainingLifetimeTicks() {
			return Math.max(1, this.lifetimeTicks - this.ageTicks);
		}

		private void incrementAgeTicks() {
			this.ageTicks++;
		}

	}
}
