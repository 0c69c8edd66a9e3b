/*
 * The command registers a "jja ct visibility" branch whose single greedy argument holds every name
 * typed after it. Running the command splits that text into a set of names and hands the set to
 * TechniqueVisibilityService.toggleHiddenSkills for the executing player. It then reports either
 * that nothing changed or which names were hidden or shown.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * "/jja ct visibility &lt;names&gt;" hides or shows techniques of the player's active technique in
 * the selection cycle. Names are canonical names separated by spaces or commas; if any is visible
 * all are hidden, otherwise all are shown again.
 */
public final class TechniqueVisibilityCommand {
    private TechniqueVisibilityCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The greedy string takes all remaining input, spaces included, so several names fit in
        // one argument.
        dispatcher.register(Commands.m_82127_("jja")
                .then(Commands.m_82127_("ct")
                        .then(Commands.m_82127_("visibility")
                                .then(Commands.m_82129_("names", StringArgumentType.greedyString())
                                        .executes(context -> execute(context.getSource(),
                                                StringArgumentType.getString(context, "names")))))));
    }

    /**
     * Example: ",a, b  a" splits on runs of commas and whitespace into "", "a", "b", "a". The
     * empty first token is filtered out, and the LinkedHashSet drops the repeated "a" while
     * keeping first-seen order, giving {a, b}. Null input gives an empty set.
     */
    static Set<String> parseNames(String rawNames) {
        Set<String> names = new LinkedHashSet<>();
        if (rawNames != null) {
            Arrays.stream(rawNames.split("[,\\s]+"))
                    .map(String::trim)
                    .filter(name -> !name.isEmpty())
                    .forEach(names::add);
        }
        return names;
    }

    private static int execute(CommandSourceStack source, String rawNames) {
        // A source that is not a server player, such as the console, gets no message and a result
        // of 0.
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            return 0;
        }
        Set<String> names = parseNames(rawNames);
        TechniqueVisibilityService.ToggleResult result = TechniqueVisibilityService.toggleHiddenSkills(player, names);
        // An unchanged toggle reports so and returns 0, the same result as a failed run.
        if (!result.changed()) {
            source.m_288197_(() -> Component.m_237115_("message.jja.ct.visibility.unchanged"), false);
            return 0;
        }
        String key = result.hidden() ? "message.jja.ct.visibility.hidden" : "message.jja.ct.visibility.shown";
        source.m_288197_(() -> Component.m_237110_(key, new Object[]{String.join(", ", names)}), false);
        // On a change, the command result is the count of distinct names after duplicates were
        // removed.
        return names.size();
    }
}
