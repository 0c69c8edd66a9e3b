/*
 * Registers a "damagePart" command tree with one fixed branch per body part plus "all", each
 * taking a float amount and an optional player name. A call resolves the target player, either the
 * source's own entity or an online player found by name. It checks that body-health rules are
 * enabled and that a mode state exists with the chosen part active. Positive amounts then go to
 * BodyDamageRouteOverride as damage, and zero or negative amounts go to BodyHealthMutationService
 * as healing. The command returns 1 when something was applied and 0 otherwise, while refused
 * damage raises an error instead.
 */
package com.miravio.jja.feature.player.health.body.command;

import com.miravio.jja.jujutsu.body.BodyDamageRouteOverride;
import com.miravio.jja.jujutsu.body.BodyHealthModeService;
import com.miravio.jja.jujutsu.body.BodyHealthMutationService;
import com.miravio.jja.jujutsu.body.BodyHealthRules;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class DamagePartCommand {
	/**
	 * Key for the branch that damages or heals every part at once instead of a single one.
	 */
	private static final String ALL_PARTS = "all";
	/**
	 * Raised by applyDamage when the damage route reports that nothing was applied, so the caller
	 * sees an error rather than a silent 0.
	 */
	private static final SimpleCommandExceptionType ERROR_INVULNERABLE =
		new SimpleCommandExceptionType(Component.m_237115_("commands.damage.invulnerable"));

	private DamagePartCommand() {
	}

	@SubscribeEvent
	public static void registerCommand(RegisterCommandsEvent event) {
		// The requires predicate sits on the root node, so every part branch below is gated by the
		// same check.
		var root = Commands.m_82127_("damagePart")
			.requires(source -> source.m_6761_(2));

		// Each part gets its own fixed sub-branch rather than one string argument, so a new
		// BodyPart constant needs its own line here to be reachable.
		root = root.then(partLiteral(BodyPart.HEAD.key(), PartTarget.part(BodyPart.HEAD)));
		root = root.then(partLiteral(BodyPart.TORSO.key(), PartTarget.part(BodyPart.TORSO)));
		root = root.then(partLiteral(BodyPart.RIGHT_ARM.key(), PartTarget.part(BodyPart.RIGHT_ARM)));
		root = root.then(partLiteral(BodyPart.LEFT_ARM.key(), PartTarget.part(BodyPart.LEFT_ARM)));
		root = root.then(partLiteral(BodyPart.RIGHT_EXTRA_ARM.key(), PartTarget.part(BodyPart.RIGHT_EXTRA_ARM)));
		root = root.then(partLiteral(BodyPart.LEFT_EXTRA_ARM.key(), PartTarget.part(BodyPart.LEFT_EXTRA_ARM)));
		root = root.then(partLiteral(BodyPart.RIGHT_LEG.key(), PartTarget.part(BodyPart.RIGHT_LEG)));
		root = root.then(partLiteral(BodyPart.LEFT_LEG.key(), PartTarget.part(BodyPart.LEFT_LEG)));
		root = root.then(partLiteral(ALL_PARTS, PartTarget.all()));

		event.getDispatcher().register(root);
	}

	/**
	 * Builds "<key> <amount> [player]": without a name the command targets the source's own
	 * entity, with one it targets the named player, and both executors share the same captured
	 * PartTarget.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> partLiteral(String key, PartTarget target) {
		return Commands.m_82127_(key)
			.then(Commands.m_82129_("amount", FloatArgumentType.floatArg())
				.executes(ctx -> execute(ctx.getSource(), resolveSourcePlayer(ctx.getSource()), target, FloatArgumentType.getFloat(ctx, "amount")))
				.then(playerNameArgument()
					.executes(ctx -> execute(ctx.getSource(), resolveOnlinePlayer(ctx.getSource(), StringArgumentType.getString(ctx, "player")), target, FloatArgumentType.getFloat(ctx, "amount")))));
	}

	/**
	 * word() takes a single token, and suggestions come from the name collection the command
	 * source returns.
	 */
	private static RequiredArgumentBuilder<CommandSourceStack, String> playerNameArgument() {
		return Commands.m_82129_("player", StringArgumentType.word())
			.suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(
				ctx.getSource().m_5982_(), builder));
	}

	@Nullable
	private static ServerPlayer resolveOnlinePlayer(CommandSourceStack source, String playerName) {
		// May return null when no player matches, which execute turns into a silent 0.
		return source.m_81377_().m_6846_().m_11255_(playerName);
	}

	@Nullable
	private static ServerPlayer resolveSourcePlayer(CommandSourceStack source) {
		// Yields null when the source has no entity or its entity is not a ServerPlayer.
		return source.m_81373_() instanceof ServerPlayer player ? player : null;
	}

	/**
	 * Each early exit returns 0 without a message: no player, rules disabled, no state, or an
	 * inactive single part.
	 */
	private static int execute(CommandSourceStack source, @Nullable ServerPlayer player, PartTarget target, float amount)
		throws CommandSyntaxException {
		if (player == null) {
			return 0;
		}

		if (!BodyHealthRules.isEnabled(player)) {
			return 0;
		}

		var state = BodyHealthModeService.ensureMode(player);
		if (state == null || !target.isActive(state)) {
			return 0;
		}

		// Positive amounts damage, non-positive amounts heal by the negated value.
		boolean applied = amount > 0.0F
			? applyDamage(source, player, target, amount)
			: applyHeal(player, target, -amount);
		return applied ? 1 : 0;
	}

	private static boolean applyDamage(CommandSourceStack source, ServerPlayer player, PartTarget target, float amount)
		throws CommandSyntaxException {
		// Both branches build the damage source the same way; only the all-parts versus
		// single-part routing differs.
		boolean applied = target.allParts()
			? BodyDamageRouteOverride.hurtAllParts(
				player, source.m_81372_().m_269111_().m_269264_(), amount)
			: BodyDamageRouteOverride.hurtPart(
				player, source.m_81372_().m_269111_().m_269264_(), target.part(), amount);
		if (!applied) {
			throw ERROR_INVULNERABLE.create();
		}
		return true;
	}

	private static boolean applyHeal(ServerPlayer player, PartTarget target, float amount) {
		// An amount of 0 reaches here as -0.0F after negation, and -0.0F <= 0.0F holds, so a zero
		// command is a no-op returning 0.
		if (amount <= 0.0F) {
			return false;
		}

		// A null part tells the mutation service to heal every part.
		var mutation = BodyHealthMutationService.applyCommandHeal(player, target.allParts() ? null : target.part(), amount);
		return mutation.applied();
	}

	/**
	 * Holds either one part with allParts false, or a null part with allParts true; part is null
	 * only in the "all" case.
	 */
	private record PartTarget(@Nullable BodyPart part, boolean allParts) {
		static PartTarget part(BodyPart part) {
			return new PartTarget(part, false);
		}

		static PartTarget all() {
			return new PartTarget(null, true);
		}

		boolean isActive(PlayerBodyHealthState state) {
			// The allParts check short-circuits, so isPartActive is never called with the null
			// part.
			return allParts || state.isPartActive(part);
		}
	}
}
