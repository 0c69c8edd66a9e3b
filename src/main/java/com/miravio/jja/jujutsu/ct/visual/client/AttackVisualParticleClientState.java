/*
 * Keeps the client's list of attack visuals, each an entity built from a network message. The add
 * method creates and places the entity through JjcAttackVisualPort. The tick method ages every
 * entry and drops it once it expires or its level is no longer the current one. The render handler
 * reads snapshot. The static list is shared by add, tick, snapshot and clearAll.
 */
package com.miravio.jja.jujutsu.ct.visual.client;

import com.miravio.jja.jujutsu.ct.jjc.visual.client.JjcAttackVisualPort;
import com.miravio.jja.jujutsu.ct.visual.AttackVisualParticleKind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class AttackVisualParticleClientState {
	/**
	 * Entries stay in insertion order and remain here until tick or clearAll removes them.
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
			int lifetimeTicks) {
		Minecraft minecraft = Minecraft.m_91087_();
		ClientLevel level = minecraft.f_91073_;
		// Messages that arrive with no level loaded, or with no kind, are dropped rather than
		// queued.
		if (level == null || kind == null) {
			return;
		}

		Entity visual = JjcAttackVisualPort.create(kind, level);
		// The port may return null for a kind it cannot build, and then nothing is recorded.
		if (visual == null) {
			return;
		}
		String normalizedTexture = normalizeTexture(texture);
		String normalizedAnimation = normalizeAnimation(animation);
		configureVisual(visual, x, y, z, yaw, pitch, size, normalizedTexture, normalizedAnimation);
		// Lifetime is clamped to at least one tick. With lifetime 1 (or 0 or less), the first tick
		// keeps the entry (age 0 < 1) and raises age to 1, and the next tick removes it.
		ENTRIES.add(new Entry(visual, kind, size, normalizedTexture, normalizedAnimation, Math.max(1, lifetimeTicks), 0));
	}

	/**
	 * Returns a new list, so the renderer can iterate while tick changes the entries.
	 */
	public static List<Entity> snapshot() {
		return ENTRIES.stream().map(Entry::entity).toList();
	}

	public static void tick() {
		Minecraft minecraft = Minecraft.m_91087_();
		// With no level, every entry is dropped, so entities from a previous world are not kept.
		if (minecraft.f_91073_ == null) {
			clearAll();
			return;
		}

		Iterator<Entry> iterator = ENTRIES.iterator();
		while (iterator.hasNext()) {
			Entry entry = iterator.next();
			Entity entity = entry.entity();
			// Drop visuals that belong to another level or have outlived their lifetime.
			if (entity.m_9236_() != minecraft.f_91073_ || entry.ageTicks() >= entry.lifetimeTicks()) {
				iterator.remove();
				continue;
			}

			// Copying the current position into the previous one makes the next frames'
			// interpolation land on the current position, so an unmoved visual renders still.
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

	private static void configureVisual(
			Entity visual,
			double x,
			double y,
			double z,
			float yaw,
			float pitch,
			double size,
			String texture,
			String animation) {
		moveVisual(visual, x, y, z, yaw, pitch);
		JjcAttackVisualPort.configure(visual, size, normalizeTexture(texture), normalizeAnimation(animation));
	}

	/**
	 * Sets current and previous position and rotation to the same values, so the first frame does
	 * not blend from stale coordinates. Living entities also get head and body yaw, current and
	 * previous, aligned to the attack's yaw.
	 */
	private static void moveVisual(Entity visual, double x, double y, double z, float yaw, float pitch) {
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

	/**
	 * A missing texture falls back to "clear"; here "undefined" is not treated as missing.
	 */
	private static String normalizeTexture(String texture) {
		return texture == null || texture.isEmpty() ? "clear" : texture;
	}

	private static String normalizeAnimation(String animation) {
		return animation == null || animation.isEmpty() ? "empty" : animation;
	}

	/**
	 * Pairs a visual entity with its lifetime and its mutable age in ticks.
	 */
	private static final class Entry {
		private final Entity entity;
		private final AttackVisualParticleKind kind;
		private final double size;
		private final String texture;
		private final String animation;
		private final int lifetimeTicks;
		private int ageTicks;

		private Entry(
				Entity entity,
				AttackVisualParticleKind kind,
				double size,
				String texture,
				String animation,
				int lifetimeTicks,
				int ageTicks) {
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
		 * Never below one, even once age has reached or passed the lifetime.
		 */
		private int remainingLifetimeTicks() {
			return Math.max(1, this.lifetimeTicks - this.ageTicks);
		}

		private void incrementAgeTicks() {
			this.ageTicks++;
		}
	}
}
