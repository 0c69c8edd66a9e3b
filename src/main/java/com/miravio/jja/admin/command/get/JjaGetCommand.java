/*
 * Builds the "jja get" branch of read-only player queries: numeric stats, boolean and text flags,
 * body health per part, soul conditions and talent values. Every query goes through reading(),
 * which adds an optional operator-only player argument and hands the chosen player to a formatter.
 * read() resolves the target and sends the formatted component as feedback. Numeric stats reuse
 * JjaNumericStat's own format and operator flag, while the other readings are formatted here or in
 * JjaStatFormatter and JjaSoulStatFormatter.
 */
package com.miravio.jja.admin.command.get;

import com.miravio.jja.admin.command.CommandTargets;
import com.miravio.jja.admin.command.JjaNumericStat;
import com.miravio.jja.admin.command.JjaSoulStatFormatter;
import com.miravio.jja.admin.command.JjaStatFormatter;
import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;
import com.miravio.jja.jujutsu.ce.CEColorName;
import com.miravio.jja.jujutsu.ce.CEColorService;
import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;
import com.miravio.jja.jujutsu.soul.SoulCondition;
import com.miravio.jja.jujutsu.talent.JjaTalentService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyRuntimeStateAccess;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * "jja get ..." reads back what "jja set ..." writes, in the same feedback format. Every reading
 * takes an optional player; without one it reads the command's own player.
 */
public final class JjaGetCommand {
    /**
     * Permission level 2, shared by every operator-only node in this tree.
     */
    private static final Predicate<CommandSourceStack> OPERATOR = source -> source.m_6761_(2);

    private JjaGetCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(create());
    }

    /**
     * No requirement sits on "get" itself; each child decides, so non-operators can still reach
     * the stats that are open to them.
     */
    static LiteralArgumentBuilder<CommandSourceStack> create() {
        LiteralArgumentBuilder<CommandSourceStack> get = Commands.m_82127_("get");
        get.then(numeric("bf_randed", JjaNumericStat.BF_RANDED));
        get.then(numeric("curtain_radius", JjaNumericStat.CURTAIN_RADIUS));
        get.then(numeric("ct_used", JjaNumericStat.CT_USED));
        get.then(numeric("de_used", JjaNumericStat.DE_USED));
        get.then(numeric("fame", JjaNumericStat.FAME));
        get.then(numeric("physical_used", JjaNumericStat.PHYSICAL_USED));
        get.then(numeric("rct_used", JjaNumericStat.RCT_USED));
        get.then(numeric("remaining_revives", JjaNumericStat.REMAINING_REVIVES));
        get.then(numeric("sd_used", JjaNumericStat.SD_USED));
        get.then(numeric("fbe_used", JjaNumericStat.FBE_USED));
        get.then(reading("six_eyes", true, player -> JjaStatFormatter.formatRawBoolean("FlagSixEyes",
                JjcPlayerStates.getOrDefault(player).FlagSixEyes)));
        get.then(reading("twinned_body", true, player -> JjaStatFormatter.formatRawBoolean("TwinnedBody",
                TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(player))));
        get.then(reading("ce_color", true, JjaGetCommand::formatCEColor));
        get.then(reading("attack_target", true, JjaGetCommand::formatAttackTargets));
        get.then(bodyHealth());
        get.then(soul());
        get.then(talent());
        return Commands.m_82127_("jja").then(get);
    }

    /**
     * A stat that needs no operator rights can be read by anyone for themselves; reading another
     * player always needs operator rights.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> numeric(String name, JjaNumericStat stat) {
        return reading(name, stat.requiresOp(), stat::format);
    }

    private static LiteralArgumentBuilder<CommandSourceStack> reading(String name, boolean requiresOp,
            Function<ServerPlayer, Component> reader) {
        LiteralArgumentBuilder<CommandSourceStack> literal = Commands.m_82127_(name);
        // Only operator-only readings gate the literal; an open reading stays usable by any player
        // for themselves.
        if (requiresOp) {
            literal.requires(OPERATOR);
        }
        // The bare literal reads the caller, while the player argument carries its own operator
        // check whatever requiresOp says.
        return literal
                .executes(ctx -> read(ctx.getSource(), null, reader))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .requires(OPERATOR)
                        .executes(ctx -> read(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), reader)));
    }

    private static int read(CommandSourceStack source, @Nullable ServerPlayer target, Function<ServerPlayer, Component> reader) {
        // A null target asks CommandTargets for the source's own player; when nothing resolves, 0
        // is returned and no feedback is sent.
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null) {
            return 0;
        }
        Component value = reader.apply(resolved);
        // Sent with false, where the debug and default_gamerule commands pass true.
        source.m_288197_(() -> value, false);
        return 1;
    }

    /**
     * "body_health" lists every active part; "body_health <part>" one part.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> bodyHealth() {
        // The bare literal lists all active parts; the loop adds one child literal per BodyPart
        // key, each lambda capturing its own part.
        LiteralArgumentBuilder<CommandSourceStack> builder = reading("body_health", true, player -> formatBodyHealth(player, null));
        for (BodyPart part : BodyPart.values()) {
            builder.then(reading(part.key(), true, player -> formatBodyHealth(player, part)));
        }
        return builder;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> soul() {
        LiteralArgumentBuilder<CommandSourceStack> builder = reading("soul", true, JjaSoulStatFormatter::formatAll);
        for (SoulCondition condition : SoulCondition.values()) {
            // Same pattern: "soul" formats every condition, and each condition's literal formats
            // only that one.
            builder.then(reading(condition.literal(), true, player -> JjaSoulStatFormatter.format(player, condition)));
        }
        return builder;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> talent() {
        // The talent group is operator-only and has no executes of its own, so "jja get talent"
        // alone does not run; a child must be named.
        return Commands.m_82127_("talent")
                .requires(OPERATOR)
                .then(reading("rct_output", true, player -> JjaStatFormatter.formatRawBoolean("Talent.RctOutput",
                        JjaTalentService.hasRctOutput(player))))
                .then(reading("ce_pool", true, player -> JjaStatFormatter.formatRawNumber("Talent.CursedEnergyPool",
                        JjaTalentService.getCEPool(player))))
                .then(reading("prodigy", true, player -> JjaStatFormatter.formatRawBoolean("Talent.Prodigy",
                        JjaTalentService.hasProdigy(player))));
    }

    private static Component formatCEColor(ServerPlayer player) {
        // A player with no resolved colour gets the shared none() text rather than an empty value.
        CEColorName color = CEColorService.resolveCurrentColorName(player);
        return JjaStatFormatter.formatRawText("CursedEnergyColor",
                color == null ? JjaStatFormatter.none() : Component.m_237113_(color.literal()));
    }

    /**
     * Same lines as the set command's feedback: "part: health/max", active parts joined by commas.
     */
    private static Component formatBodyHealth(ServerPlayer player, @Nullable BodyPart part) {
        PlayerBodyHealthState state = BodyHealthAccess.getState(player);
        // A missing or uninitialized state gives a single BodyHealth: none line, both for the
        // whole list and for a single part.
        if (state == null || !state.isInitialized()) {
            return JjaStatFormatter.formatRawText("BodyHealth", JjaStatFormatter.none());
        }
        if (part != null) {
            // A single named part is printed even when it is not active; only the full listing
            // filters.
            return Component.m_237113_(formatBodyPart(state, part));
        }
        // Parts keep BodyPart declaration order; with no active part the joined text is empty.
        return Component.m_237113_(Arrays.stream(BodyPart.values())
                .filter(state::isPartActive)
                .map(each -> formatBodyPart(state, each))
                .collect(Collectors.joining(", ")));
    }

    private static String formatBodyPart(PlayerBodyHealthState state, BodyPart part) {
        return part.key() + ": " + formatNumber(state.getHealth(part)) + "/" + formatNumber(state.getMaxHealth(part));
    }

    private static String formatNumber(float value) {
        // Whole values drop the fraction: 20.0 prints as "20", while 12.5 stays "12.5".
        return value == Math.rint(value) ? Integer.toString((int) value) : Float.toString(value);
    }

    /**
     * Online targets show their name, anything else its stored key; sorted, one per line.
     */
    private static Component formatAttackTargets(ServerPlayer player) {
        // Keys are turned into labels before sorting, so the order follows the shown names,
        // ignoring case.
        List<String> names = RCTStateRepository.attackTargetKeys(player).stream()
                .map(raw -> attackTargetLabel(player, raw))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        // Labels go on separate lines within one component; an empty list shows none().
        Component value = names.isEmpty() ? JjaStatFormatter.none() : Component.m_237113_(String.join("\n", names));
        return JjaStatFormatter.formatRawText("AttackTargets", value);
    }

    private static String attackTargetLabel(ServerPlayer player, String raw) {
        try {
            // Keys that are not UUIDs throw here and fall back to the raw text.
            UUID uuid = UUID.fromString(raw);
            // Only a player online on this server is found; an offline player, or a missing
            // server, keeps the raw key.
            ServerPlayer online = player.m_20194_() == null ? null : player.m_20194_().m_6846_().m_11259_(uuid);
            return online == null ? raw : online.m_36316_().getName();
        } catch (IllegalArgumentException ignored) {
            return raw;
        }
    }
}
