/*
 * Client-side record of which entities should have their attack animation mirrored, and for how
 * long. Network messages call update, which either clears an entity's entry or stores an expiry
 * tick computed from the current game time plus the animation's length and padding. The
 * shouldMirror and shouldMirrorToLeft queries resolve the same active entry. Each lookup first
 * prunes every expired entry and then reads the one keyed by the entity's integer id. Entries
 * therefore vanish only when a query runs, not on their own.
 */
package com.miravio.jja.feature.jja.technique.shared.activation.client;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PhysicalAttackAnimationMirrorClientState {
	/**
	 * Used when the name is blank or no animation is registered under it.
	 */
	private static final int FALLBACK_DURATION_TICKS = 40;
	/**
	 * Added on top of the animation length, so mirroring stays on a few ticks past its end.
	 */
	private static final int DURATION_PADDING_TICKS = 5;

	/**
	 * Keyed by the same integer that update receives; each value holds the last game tick at which
	 * mirroring still applies.
	 */
	private static final Map<Integer, MirrorEntry> MIRRORED_ANIMATIONS = new HashMap<>();

	private PhysicalAttackAnimationMirrorClientState() {
	}

	/**
	 * An unmirrored update removes the entry, and a mirrored one replaces any earlier entry for
	 * that id. Example: a 20-tick animation at game time 1000 gives 20 + 5 = 25, so the entry is
	 * active through tick 1025 inclusive.
	 */
	public static void update(int entityId, String animationName, boolean mirrored, boolean mirrorToLeft) {
		if (!mirrored) {
			MIRRORED_ANIMATIONS.remove(entityId);
			return;
		}
		long gameTime = currentGameTime();
		int durationTicks = resolveDurationTicks(animationName) + DURATION_PADDING_TICKS;
		MIRRORED_ANIMATIONS.put(entityId, new MirrorEntry(gameTime + durationTicks, mirrorToLeft));
	}

	/**
	 * Both Player overloads share the Entity lookup, so they prune and check expiry the same way.
	 */
	public static boolean shouldMirror(AbstractClientPlayer player) {
		return resolveActiveEntry(player) != null;
	}

	public static boolean shouldMirrorToLeft(AbstractClientPlayer player) {
		MirrorEntry entry = resolveActiveEntry(player);
		return entry != null && entry.mirrorToLeft();
	}

	public static boolean shouldMirror(@Nullable Entity entity) {
		return resolveActiveEntry(entity) != null;
	}

	public static boolean shouldMirrorToLeft(@Nullable Entity entity) {
		MirrorEntry entry = resolveActiveEntry(entity);
		return entry != null && entry.mirrorToLeft();
	}

	@Nullable
	private static MirrorEntry resolveActiveEntry(@Nullable Entity entity) {
		if (entity == null)
			return null;
		long gameTime = currentGameTime();
		pruneExpired(gameTime);
		MirrorEntry entry = MIRRORED_ANIMATIONS.get(entity.m_19879_());
		// Expired means strictly earlier than now, so the expiry tick itself still counts as
		// active.
		if (entry == null || entry.activeUntilGameTime() < gameTime)
			return null;
		return entry;
	}

	/**
	 * The name is resolved in the "jujutsucraft" namespace. The max with 1 keeps a zero or
	 * negative length at one tick or more.
	 */
	private static int resolveDurationTicks(@Nullable String animationName) {
		if (animationName == null || animationName.isBlank())
			return FALLBACK_DURATION_TICKS;

		KeyframeAnimation animation = PlayerAnimationRegistry.getAnimation(
				ResourceLocation.fromNamespaceAndPath("jujutsucraft", animationName));

		return animation == null ? FALLBACK_DURATION_TICKS : Math.max(animation.getLength(), 1);
	}

	private static void pruneExpired(long gameTime) {
		Iterator<Map.Entry<Integer, MirrorEntry>> iterator = MIRRORED_ANIMATIONS.entrySet().iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getValue().activeUntilGameTime() < gameTime)
				iterator.remove();
		}
	}

	private static long currentGameTime() {
		// Reads 0 while that field is null, so expiries computed then are measured from tick 0.
		return Minecraft.m_91087_().f_91073_ == null ? 0L : Minecraft.m_91087_().f_91073_.m_46467_();
	}

	private record MirrorEntry(long activeUntilGameTime, boolean mirrorToLeft) {
	}
}
