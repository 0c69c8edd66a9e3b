/*
 * Builds the command subtrees for settable stats. Each integer or decimal stat gets a literal node
 * with a direct value form and += and -= adjustment forms; boolean settings get only the value
 * form, and every form can be followed by an optional player argument. Each executor resolves the
 * player through CommandTargets.resolveOrSelf, hands the value to a caller-supplied setter, and
 * returns 0 if the player is missing or the setter returns false. Adjustments read the current
 * value with stat.extract, apply sign times amount and clamp it before calling the same setter.
 * Numeric feedback comes from stat.format read after the write.
 */
package com.miravio.jja.admin.command.set;

import com.miravio.jja.admin.command.CommandTargets;
import com.miravio.jja.admin.command.JjaNumericStat;
import com.miravio.jja.admin.command.JjaStatFormatter;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

final class SetCommandArgumentBuilders {
    private SetCommandArgumentBuilders() {}

    /**
     * Shorthand with minimum 0, so both a typed value and any adjusted result are floored at 0.
     */
    static LiteralArgumentBuilder<CommandSourceStack> integer(String name, JjaNumericStat stat, IntSetter setter) {
        return integer(name, 0, stat, setter);
    }

    /**
     * The requires check sits on the top literal, so the value branch and both adjustment branches
     * below it are reachable only when it passes. minimum bounds the typed value at parse time and
     * is also given to the adjustment branches as their lower clamp.
     */
    static LiteralArgumentBuilder<CommandSourceStack> integer(String name, int minimum, JjaNumericStat stat,
            IntSetter setter) {
        LiteralArgumentBuilder<CommandSourceStack> literal = Commands.m_82127_(name)
                .requires(source -> source.m_6761_(2));
        // Leaving out the player argument passes null as the target, so the choice of player is
        // left to resolveOrSelf.
        literal.then(Commands.m_82129_("value", IntegerArgumentType.integer(minimum))
                .executes(context -> executeInteger(context.getSource(), null, IntegerArgumentType.getInteger(context, "value"), stat, setter))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> executeInteger(context.getSource(), EntityArgument.m_91474_(context, "player"),
                                IntegerArgumentType.getInteger(context, "value"), stat, setter))));
        // Amounts parse as non-negative and the direction comes from sign, so "-= 5" subtracts 5.
        literal.then(integerAdjustment("+=", 1, minimum, stat, setter));
        literal.then(integerAdjustment("-=", -1, minimum, stat, setter));
        return literal;
    }

    /**
     * Same shape as integer, but the floor is fixed at 0.0 and adjustments have no upper clamp.
     */
    static LiteralArgumentBuilder<CommandSourceStack> decimal(String name, JjaNumericStat stat, DoubleSetter setter) {
        LiteralArgumentBuilder<CommandSourceStack> literal = Commands.m_82127_(name)
                .requires(source -> source.m_6761_(2));
        literal.then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.0D))
                .executes(context -> executeDouble(context.getSource(), null, DoubleArgumentType.getDouble(context, "value"), stat, setter))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> executeDouble(context.getSource(), EntityArgument.m_91474_(context, "player"),
                                DoubleArgumentType.getDouble(context, "value"), stat, setter))));
        literal.then(decimalAdjustment("+=", 1.0D, stat, setter));
        literal.then(decimalAdjustment("-=", -1.0D, stat, setter));
        return literal;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> integerAdjustment(String operator, int sign,
            int minimum, JjaNumericStat stat, IntSetter setter) {
        return Commands.m_82127_(operator)
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                        .executes(context -> executeIntegerAdjustment(context.getSource(), null,
                                IntegerArgumentType.getInteger(context, "amount"), sign, minimum, stat, setter))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> executeIntegerAdjustment(context.getSource(),
                                        EntityArgument.m_91474_(context, "player"),
                                        IntegerArgumentType.getInteger(context, "amount"), sign, minimum, stat, setter))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> decimalAdjustment(String operator,
            double sign, JjaNumericStat stat, DoubleSetter setter) {
        return Commands.m_82127_(operator)
                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0D))
                        .executes(context -> executeDoubleAdjustment(context.getSource(), null,
                                DoubleArgumentType.getDouble(context, "amount"), sign, stat, setter))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> executeDoubleAdjustment(context.getSource(),
                                        EntityArgument.m_91474_(context, "player"),
                                        DoubleArgumentType.getDouble(context, "amount"), sign, stat, setter))));
    }

    /**
     * Boolean settings have no += or -= forms, and key names the setting in the feedback line.
     */
    static LiteralArgumentBuilder<CommandSourceStack> bool(String name, String key, BooleanSetter setter) {
        return Commands.m_82127_(name)
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                        .executes(context -> executeBoolean(context.getSource(), null, BoolArgumentType.getBool(context, "value"), key, setter))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> executeBoolean(context.getSource(), EntityArgument.m_91474_(context, "player"),
                                        BoolArgumentType.getBool(context, "value"), key, setter))));
    }

    /**
     * A false from the setter counts as a rejection, which means no feedback and a result of 0.
     */
    private static int executeInteger(CommandSourceStack source, @Nullable ServerPlayer target,
            int value, JjaNumericStat stat, IntSetter setter) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null || !setter.apply(resolved, value)) {
            return 0;
        }
        source.m_288197_(() -> stat.format(resolved), false);
        return 1;
    }

    /**
     * Returns whether the value was accepted; false makes the command report 0.
     */
    @FunctionalInterface
    interface IntSetter {
        boolean apply(ServerPlayer player, int value);
    }

    private static int executeDouble(CommandSourceStack source, @Nullable ServerPlayer target,
            double value, JjaNumericStat stat, DoubleSetter setter) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null || !setter.apply(resolved, value)) {
            return 0;
        }
        source.m_288197_(() -> stat.format(resolved), false);
        return 1;
    }

    /**
     * Example with minimum 0: a stat extracted as 4.6 rounds to 5, and "-= 8" gives -3, which
     * clamps to 0. "+= 100" on 2147483600 gives 2147483700 in long arithmetic, which clamps to
     * Integer.MAX_VALUE.
     */
    private static int executeIntegerAdjustment(CommandSourceStack source, @Nullable ServerPlayer target,
            int amount, int sign, int minimum, JjaNumericStat stat, IntSetter setter) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null) {
            return 0;
        }
        // extract can return a fractional value, so it is rounded to the nearest whole number
        // before the delta is applied.
        long current = Math.round(stat.extract(resolved));
        long next = current + (long) sign * amount;
        // Clamp in long space so the result always fits an int
        int clamped = (int) Math.max(minimum, Math.min(Integer.MAX_VALUE, next));
        if (!setter.apply(resolved, clamped)) {
            return 0;
        }
        source.m_288197_(() -> stat.format(resolved), false);
        return 1;
    }

    private static int executeDoubleAdjustment(CommandSourceStack source, @Nullable ServerPlayer target,
            double amount, double sign, JjaNumericStat stat, DoubleSetter setter) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null) {
            return 0;
        }
        // Only the lower bound is applied: 1.5 with "-= 4" gives max(0.0, -2.5) = 0.0, while
        // additions are not capped.
        double next = Math.max(0.0D, stat.extract(resolved) + sign * amount);
        if (!setter.apply(resolved, next)) {
            return 0;
        }
        source.m_288197_(() -> stat.format(resolved), false);
        return 1;
    }

    private static int executeBoolean(CommandSourceStack source, @Nullable ServerPlayer target,
            boolean value, String key, BooleanSetter setter) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null || !setter.apply(resolved, value)) {
            return 0;
        }
        // Unlike the numeric stats, the feedback echoes the requested value instead of reading it
        // back from the player.
        source.m_288197_(() -> JjaStatFormatter.formatRawBoolean(key, value), false);
        return 1;
    }

    /**
     * Same contract as IntSetter, for decimal stats.
     */
    @FunctionalInterface
    interface DoubleSetter {
        boolean apply(ServerPlayer player, double value);
    }

    @FunctionalInterface
    interface BooleanSetter {
        boolean apply(ServerPlayer player, boolean value);
    }
}
