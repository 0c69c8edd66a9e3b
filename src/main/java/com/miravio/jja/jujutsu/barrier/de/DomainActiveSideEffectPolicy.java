/*
 * Decides whether attack side effects set off by a server player during an active domain tick
 * should be suppressed. Every public check funnels into one predicate backed by
 * DomainActiveTickContext. A tick that never entered the context, or whose open scopes allow side
 * effects, keeps native behavior.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class DomainActiveSideEffectPolicy {

	private DomainActiveSideEffectPolicy() {
	}

	public static boolean shouldCancelRangeAttack(@Nullable Entity source) {
		return shouldCancelDomainActiveAttackSideEffect(source);
	}

	public static boolean shouldCancelDomainAttackTargetSelection(@Nullable Entity source) {
		return shouldCancelDomainActiveAttackSideEffect(source);
	}

	/**
	 * Only cancels when an entity was actually spawned; a null spawned entity leaves the ammo
	 * setup alone whatever the source is.
	 */
	public static boolean shouldCancelRangedAmmoSetup(@Nullable Entity source,
			@Nullable Entity spawnedEntity) {
		return spawnedEntity != null
				&& shouldCancelDomainActiveAttackSideEffect(source);
	}

	public static boolean shouldCancelBlockDestroy(@Nullable Entity source) {
		return shouldCancelDomainActiveAttackSideEffect(source);
	}

	/**
	 * Silences the command only when the source is suppressed and the command summons something
	 * other than a firework rocket.
	 */
	public static CommandExecution resolveCommandExecution(@Nullable Entity source,
			@Nullable String command) {
		return shouldCancelDomainActiveAttackSideEffect(source)
				&& isAttackSummonCommand(command)
				? CommandExecution.SILENT_NO_OP
				: CommandExecution.NATIVE;
	}

	private static boolean shouldCancelDomainActiveAttackSideEffect(
			@Nullable Entity source) {
		return source instanceof ServerPlayer
				&& DomainActiveTickContext.isActive(source)
				&& !DomainActiveTickContext.allowsAttackSideEffects(source);
	}

	/**
	 * Example: "  Summon minecraft:Zombie ~ ~ ~" becomes "summon minecraft:zombie ~ ~ ~" and
	 * splits into at most three parts. The id "minecraft:zombie" counts as an attack summon, while
	 * plain and namespaced firework_rocket are exempt.
	 */
	static boolean isAttackSummonCommand(@Nullable String command) {
		if (command == null) {
			return false;
		}
		String normalized = command.stripLeading()
				.toLowerCase(Locale.ROOT);
		if (!normalized.startsWith("summon ")) {
			return false;
		}
		String[] parts = normalized.split("\\s+", 3);
		if (parts.length < 2) {
			return false;
		}
		String entityId = parts[1];
		return !entityId.equals("firework_rocket")
				&& !entityId.equals("minecraft:firework_rocket");
	}

	public enum CommandExecution {
		NATIVE, SILENT_NO_OP
	}

}
