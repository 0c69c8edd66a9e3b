/*
 * Builds the operator-only "jja debug" branch, with one child literal per world debug setting. Run
 * bare, a child shows its setting; given a boolean, it writes the value through a setter that
 * takes the server, then reads it back. Getters and setters are method references into
 * JjaDebugWorldSettingsService, and every reply goes through show(), which labels the value with
 * the setting's key.
 */
package com.miravio.jja.admin.command.debug;

import com.miravio.jja.admin.command.JjaStatFormatter;
import com.miravio.jja.admin.debug.JjaDebugWorldSettingsService;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * "jja debug <setting> [true|false]": shows or changes a per-world debug setting. Operators only.
 */
public final class JjaDebugCommand {
    private JjaDebugCommand() {
    }

    /**
     * Registers the tree on each command registration event; Brigadier merges this "jja" root with
     * the "jja" roots that other commands register.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(create());
    }

    static LiteralArgumentBuilder<CommandSourceStack> create() {
        // The permission-level-2 check sits on "debug", so every setting below it inherits it.
        LiteralArgumentBuilder<CommandSourceStack> debug = Commands.m_82127_("debug")
                .requires(source -> source.m_6761_(2));
        debug.then(setting("body_part_drops", "BodyPartDrops",
                JjaDebugWorldSettingsService::areBodyPartDropsEnabled,
                JjaDebugWorldSettingsService::setBodyPartDropsEnabled));
        debug.then(setting("cooldown_time_zero", "CooldownTimeZero",
                JjaDebugWorldSettingsService::isCooldownTimeZeroEnabled,
                JjaDebugWorldSettingsService::setCooldownTimeZeroEnabled));
        return Commands.m_82127_("jja").then(debug);
    }

    /**
     * name is the typed literal and key is the label in feedback, e.g. "cooldown_time_zero" is
     * shown as CooldownTimeZero.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> setting(String name, String key,
            Function<MinecraftServer, Boolean> getter, BiConsumer<MinecraftServer, Boolean> setter) {
        return Commands.m_82127_(name)
                .executes(ctx -> show(ctx.getSource(), key, getter))
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            setter.accept(ctx.getSource().m_81377_(), BoolArgumentType.getBool(ctx, "value"));
                            return show(ctx.getSource(), key, getter);
                        }));
    }

    /**
     * Reads the stored value back, so the feedback shows what the world now holds.
     */
    private static int show(CommandSourceStack source, String key, Function<MinecraftServer, Boolean> getter) {
        MinecraftServer server = source.m_81377_();
        // With no server there is nothing to read, so returning 0 reports that the command did
        // nothing.
        if (server == null) {
            return 0;
        }
        // The value is read now and captured, since the feedback supplier may run later.
        boolean value = getter.apply(server);
        source.m_288197_(() -> JjaStatFormatter.formatRawBoolean(key, value), true);
        return 1;
    }
}
