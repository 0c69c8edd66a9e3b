package com.miravio.jja.jujutsu.ct.management.command;

import com.miravio.jja.jujutsu.ct.character.gojo.GojoCommandTeleportService;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiCommandSummonKillService;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaReserveService;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityMetrics;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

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

public final class JjaCTCommand {
    /**
     * Sizes the area that findNearestTodo searches around the player's bounding box.
     */
    private static final double RIKA_SEARCH_RADIUS = 128.0;
    /**
     * Tab completions for the megumi argument; each entry matches a case in
     * resolveMegumiTechniqueIndex unchanged, though the resolver also accepts spellings not listed
     * here.
     */
    private static final List<String> MEGUMI_SUGGESTIONS = List.of("nue", "great_serpent", "toad", "max_elephant", "rabbit_escape", "round_deer", "piercing_ox", "tiger_funeral", "mahoraga");

    private JjaCTCommand() {
    }

    /**
     * Passes the server's dispatcher to register, so the same tree can be built on any dispatcher.
     */
    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * The okkotsu node runs both with no argument (show) and with an amount (store);
     * doubleArg(0.0) rejects negative amounts before any handler runs, and gojo's carry argument
     * is optional, with false passed when it is omitted.
     */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("jja");
        LiteralArgumentBuilder<CommandSourceStack> ct = Commands.m_82127_("ct");
        // greedyString takes the rest of the input, so multi-word names such as "great serpent"
        // reach the resolver whole.
        ct.then(Commands.m_82127_("megumi").then(Commands.m_82129_("shikigami", StringArgumentType.greedyString()).suggests((context, builder) -> SharedSuggestionProvider.m_82970_(MEGUMI_SUGGESTIONS, builder)).executes(context -> executeMegumi(context.getSource(), StringArgumentType.getString(context, "shikigami")))));
        ct.then(Commands.m_82127_("okkotsu").executes(context -> executeOkkotsuShow(context.getSource())).then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0)).executes(context -> executeOkkotsuStore(context.getSource(), DoubleArgumentType.getDouble(context, "amount")))));
        ct.then(Commands.m_82127_("itadori").executes(context -> executeItadori(context.getSource())));
        ct.then(Commands.m_82127_("gojo").then(Commands.m_82129_("target", EntityArgument.m_91466_()).executes(context -> executeGojo(context.getSource(), EntityArgument.m_91474_(context, "target"), false)).then(Commands.m_82129_("carry", BoolArgumentType.bool()).executes(context -> executeGojo(context.getSource(), EntityArgument.m_91474_(context, "target"), BoolArgumentType.getBool(context, "carry"))))));
        root.then(ct);
        dispatcher.register(root);
    }

    private static int executeMegumi(CommandSourceStack source, String rawName) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            return 0;
        }
        // Unknown names give -1, so the check below returns 0 without calling the service; for
        // example "Rabbit Escape" normalizes to "rabbit_escape" and yields 8.
        int techniqueIndex = resolveMegumiTechniqueIndex(rawName);
        return techniqueIndex <= 0 ? 0 : MegumiCommandSummonKillService.killTamedSummons(player, techniqueIndex);
    }

    private static int executeOkkotsuShow(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            return 0;
        }
        double maxStored = OkkotsuRikaReserveService.resolveStoredCEMax(player);
        double current = OkkotsuRikaReserveService.resolveStoredCE(player);
        // Both values go through formatAmount before being inserted into the translated message,
        // current first and maximum second.
        source.m_288197_(() -> Component.m_237110_("message.jja.ct.okkotsu.stored", new Object[]{formatAmount(current), formatAmount(maxStored)}), false);
        return 1;
    }

    private static int executeOkkotsuStore(CommandSourceStack source, double amount) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            return 0;
        }
        double maxStored = OkkotsuRikaReserveService.resolveStoredCEMax(player);
        // The message shows the value returned by setStoredCE, not the requested amount.
        double stored = OkkotsuRikaReserveService.setStoredCE(player, amount);
        source.m_288197_(() -> Component.m_237110_("message.jja.ct.okkotsu.stored", new Object[]{formatAmount(stored), formatAmount(maxStored)}), false);
        return 1;
    }

    private static int executeItadori(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            return 0;
        }
        Entity todo = findNearestTodo(player);
        if (todo == null) {
            player.m_5661_(Component.m_237113_("..."), false);
            return 0;
        }
        // Aims at the target's vertical midpoint: an entity at y 64 with height 1.8 gives an aim
        // height of 64.9.
        JjcEntityMetrics.rotateToward(player, todo.m_20185_(), todo.m_20186_() + (double)todo.m_20206_() * 0.5, todo.m_20189_());
        player.m_5661_(Component.m_237115_("message.jja.ct.itadori.todo"), false);
        return 1;
    }

    private static int executeGojo(CommandSourceStack source, ServerPlayer target, boolean carry) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            return 0;
        }
        GojoCommandTeleportService.TeleportResult result = GojoCommandTeleportService.teleportExecutorNearTarget(player, target, carry);
        // Maps the teleport result to the command result: 1 on success, 0 otherwise.
        return !result.success() ? 0 : 1;
    }

    /**
     * Returns -1 for null or unrecognized input. Matching runs on the normalized form, so "
     * Max-Elephant " and "max elephant" both become "max_elephant" and give 7.
     */
    static int resolveMegumiTechniqueIndex(@Nullable String rawName) {
        if (rawName == null) {
            return -1;
        }
        String normalized = normalizeName(rawName);
        return switch (normalized) {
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
     * Lowercases with Locale.ROOT so the result does not depend on the server's default locale.
     * Characters without case, such as the Japanese names, pass through unchanged.
     */
    private static String normalizeName(String rawName) {
        return rawName.trim().toLowerCase(Locale.ROOT)
                .replace(" ", "_")
                .replace("-", "_");
    }

    @Nullable
    private static Entity findNearestTodo(ServerPlayer player) {
        Entity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        AABB area = player.m_20191_().m_82400_(RIKA_SEARCH_RADIUS);
        for (Entity candidate : player.m_9236_().m_6249_(player, area, entity -> JjcEntityKinds.is(entity, JjcEntityKind.TodoAoiEntity))) {
            // Skips candidates for which m_6084_ returns false.
            if (!candidate.m_6084_()) {
                continue;
            }
            double distance = candidate.m_20280_(player);
            // A strict comparison keeps the earlier candidate on ties; the method returns null
            // when no candidate passes.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    private static String formatAmount(double amount) {
        // NaN and infinite values print as "0"; anything else is rounded to a whole number, so
        // 149.5 gives "150" and 12.3 gives "12".
        return Double.isNaN(amount) || Double.isInfinite(amount) ? "0" : String.format(Locale.ROOT, "%.0f", amount);
    }
}
