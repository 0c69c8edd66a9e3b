package com.miravio.jja.feature.jja.technique.shared.command;

import com.miravio.jja.feature.jja.technique.family.gojo.GojoCommandTeleportService;
import com.miravio.jja.feature.jja.technique.family.megumi.MegumiCommandSummonKillService;
import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRikaReserveService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.TodoAoiEntity;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class JjaCtCommand {
	private static final double RIKA_SEARCH_RADIUS = 128.0D;
	/**
	 * Used only for suggestions; resolveMegumiTechniqueIndex accepts more aliases than these.
	 */
	private static final List<String> MEGUMI_SUGGESTIONS = List.of(
			"nue",
			"great_serpent",
			"toad",
			"max_elephant",
			"rabbit_escape",
			"round_deer",
			"piercing_ox",
			"tiger_funeral",
			"mahoraga");

	private JjaCtCommand() {
	}

	@SubscribeEvent
	public static void registerCommand(RegisterCommandsEvent event) {
		register(event.getDispatcher());
	}

	/**
	 * Package-private, so any dispatcher can receive the same tree.
	 */
	static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("jja");

		root.then(Commands.m_82127_("ct")
				.then(Commands.m_82127_("megumi")
						.then(Commands.m_82129_("shikigami", StringArgumentType.greedyString())
								.suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(MEGUMI_SUGGESTIONS, builder))
								.executes(ctx -> executeMegumi(ctx.getSource(), StringArgumentType.getString(ctx, "shikigami")))))
				.then(Commands.m_82127_("okkotsu")
						.executes(ctx -> executeOkkotsuShow(ctx.getSource()))
						.then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0D))
								.executes(ctx -> executeOkkotsuStore(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "amount")))))
				.then(Commands.m_82127_("itadori")
						.executes(ctx -> executeItadori(ctx.getSource())))
				.then(Commands.m_82127_("gojo")
						.then(Commands.m_82129_("target", EntityArgument.m_91466_())
								.executes(ctx -> executeGojo(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), false))
								.then(Commands.m_82129_("carry", BoolArgumentType.bool())
										.executes(ctx -> executeGojo(
												ctx.getSource(),
												EntityArgument.m_91474_(ctx, "target"),
												BoolArgumentType.getBool(ctx, "carry")))))));

		dispatcher.register(root);
	}

	private static int executeMegumi(CommandSourceStack source, String rawName) {
		if (!(source.m_81373_() instanceof ServerPlayer player))
			return 0;
		int techniqueIndex = resolveMegumiTechniqueIndex(rawName);
		// An unknown name gives -1 and fails with no message.
		if (techniqueIndex <= 0)
			return 0;
		return MegumiCommandSummonKillService.killTamedSummons(player, techniqueIndex);
	}

	private static int executeOkkotsuShow(CommandSourceStack source) {
		if (!(source.m_81373_() instanceof ServerPlayer player))
			return 0;

		double max = OkkotsuRikaReserveService.resolveStoredCursePowerMax(player);
		double current = OkkotsuRikaReserveService.resolveStoredCursePower(player);
		// Both okkotsu branches send the same translation key, with the current value first and
		// the maximum second.
		source.m_288197_(() -> Component.m_237110_("message.jja.ct.okkotsu.stored", new Object[] { formatAmount(current), formatAmount(max) }), false);
		return 1;
	}

	private static int executeOkkotsuStore(CommandSourceStack source, double amount) {
		if (!(source.m_81373_() instanceof ServerPlayer player))
			return 0;

		double max = OkkotsuRikaReserveService.resolveStoredCursePowerMax(player);
		// Displays the value the setter returns, not the requested amount.
		double stored = OkkotsuRikaReserveService.setStoredCursePower(player, amount);
		source.m_288197_(() -> Component.m_237110_("message.jja.ct.okkotsu.stored", new Object[] { formatAmount(stored), formatAmount(max) }), false);
		return 1;
	}

	private static int executeItadori(CommandSourceStack source) {
		if (!(source.m_81373_() instanceof ServerPlayer player))
			return 0;

		TodoAoiEntity todo = findNearestTodo(player);
		if (todo == null) {
			player.m_5661_(Component.m_237113_("..."), false);
			return 0;
		}

		RotateEntityProcedure.execute(todo.m_20185_(), todo.m_20186_() + todo.m_20206_() * 0.5D, todo.m_20189_(), player);
		player.m_5661_(Component.m_237115_("message.jja.ct.itadori.todo"), false);
		return 1;
	}

	private static int executeGojo(CommandSourceStack source, ServerPlayer target, boolean carry) {
		if (!(source.m_81373_() instanceof ServerPlayer player))
			return 0;

		GojoCommandTeleportService.TeleportResult result = GojoCommandTeleportService.teleportExecutorNearTarget(player, target, carry);
		if (!result.success())
			return 0;
		return 1;
	}

	/**
	 * Example: " Great-Serpent " normalizes to "great_serpent" and yields 5. No name maps to 12 or
	 * 13. Null and unmatched names yield -1.
	 */
	static int resolveMegumiTechniqueIndex(@Nullable String rawName) {
		if (rawName == null)
			return -1;
		String key = normalizeName(rawName);
		return switch (key) {
			case "nue", "鵺" -> 4;
			case "great_serpent", "greatserpent", "orochi", "大蛇" -> 5;
			case "toad", "gama", "蝦蟇", "がま" -> 6;
			case "max_elephant", "maxelephant", "満象" -> 7;
			case "rabbit_escape", "rabbitescape", "脱兎" -> 8;
			case "round_deer", "rounddeer", "円鹿" -> 9;
			case "piercing_ox", "piercingox", "貫牛" -> 10;
			case "tiger_funeral", "tigerfuneral", "虎葬" -> 11;
			case "mahoraga", "魔虚羅" -> 14;
			default -> -1;
		};
	}

	/**
	 * toLowerCase does not change the Japanese aliases. Names written without separators need
	 * their own cases, such as "greatserpent".
	 */
	private static String normalizeName(String rawName) {
		return rawName.trim().toLowerCase(Locale.ROOT).replace(" ", "_").replace("-", "_");
	}

	@Nullable
	private static TodoAoiEntity findNearestTodo(ServerPlayer player) {
		TodoAoiEntity nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		AABB area = player.m_20191_().m_82400_(RIKA_SEARCH_RADIUS);
		for (Entity candidate : player.m_9236_().m_6249_(player, area, entity -> entity instanceof TodoAoiEntity)) {
			// Dead candidates are skipped even though the query filter already restricts the type.
			if (!(candidate instanceof TodoAoiEntity todo) || !todo.m_6084_())
				continue;
			double distance = todo.m_20280_(player);
			// The strict comparison keeps the first candidate found when distances tie.
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = todo;
			}
		}
		return nearest;
	}

	/**
	 * NaN or infinity shows as "0". Other values are rounded half up with no decimals, so 12.5
	 * shows as "13".
	 */
	private static String formatAmount(double amount) {
		if (Double.isNaN(amount) || Double.isInfinite(amount))
			return "0";
		return String.format(Locale.ROOT, "%.0f", amount);
	}
}
