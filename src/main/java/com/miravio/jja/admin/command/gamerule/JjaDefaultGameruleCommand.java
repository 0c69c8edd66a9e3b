package com.miravio.jja.admin.command.gamerule;

import com.miravio.jja.admin.command.JjaStatFormatter;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * "jja debug default_gamerule" applies JJA's game-rule preset to the server. The same preset is
 * applied to a new world when the debug.default_gamerule config is on.
 */
public final class JjaDefaultGameruleCommand {
    /**
     * JJA's mastery, fame and combat features expect JJC's usage progression and PvP rules on.
     */
    private static final List<GameRules.Key<GameRules.BooleanValue>> ENABLED_RULES = List.of(
            JujutsucraftModGameRules.JUJUTSU_GAIN_FAME,
            JujutsucraftModGameRules.JUJUTSUPVP);

    private JjaDefaultGameruleCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(create());
    }

    static LiteralArgumentBuilder<CommandSourceStack> create() {
        return Commands.m_82127_("jja")
                .then(Commands.m_82127_("debug")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("default_gamerule")
                                .executes(ctx -> execute(ctx.getSource()))));
    }

    private static int execute(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        if (server == null) {
            return 0;
        }
        applyPreset(server, server.m_129900_());
        for (GameRules.Key<GameRules.BooleanValue> rule : ENABLED_RULES) {
            boolean value = server.m_129900_().m_46207_(rule);
            source.m_288197_(() -> JjaStatFormatter.formatRawBoolean(rule.m_46328_(), value), true);
        }
        return 1;
    }

    /**
     * Sets every rule of the preset on the given rules; the server, when known, is told of each
     * change.
     */
    static void applyPreset(@Nullable MinecraftServer server, GameRules gameRules) {
        for (GameRules.Key<GameRules.BooleanValue> rule : ENABLED_RULES) {
            gameRules.m_46170_(rule).m_46246_(true, server);
        }
    }
}
