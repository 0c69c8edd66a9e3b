/*
 * Builds the Brigadier command tree for the admin command jja set, with a jja literal as the root
 * and a set child beneath it. create assembles the tree from private helper builders and from
 * SetCommandArgumentBuilders. Each leaf is a lambda that reads the parsed arguments from the
 * context and passes them to SetCommandActions or SetPlayerStateActions. The branches built here
 * mostly share one shape: a value argument that runs with a null player, plus an optional player
 * argument nested after it, so the player comes last on the command line. The += and -= branches
 * reuse that shape, but they take a non-negative amount and multiply it by a sign.
 */
package com.miravio.jja.admin.command.set;

import com.miravio.jja.admin.command.JjaNumericStat;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.soul.SoulCondition;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;

/**
 * Holds only static builders, and the private constructor keeps it from being instantiated.
 */
final class SetCommandTree {

    private SetCommandTree() {}

    /**
     * Children are added to the set node in the order of these calls, and each call contributes
     * one subcommand.
     */
    static LiteralArgumentBuilder<CommandSourceStack> create() {
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.m_82127_("set");
        set.then(attackTarget());
        set.then(bodyHealth());
        set.then(soul());
        // Scalar stats go through SetCommandArgumentBuilders, which pairs a literal with a
        // JjaNumericStat or a string key and a setter reference; none of these calls adds a
        // requires check here.
        set.then(SetCommandArgumentBuilders.integer("bf_randed", JjaNumericStat.BF_RANDED, SetPlayerStateActions::setBlackFlashRanged));
        set.then(ceColor());
        // Only this entry passes an extra integer, 1, ahead of the stat, and the integer overload
        // in SetCommandArgumentBuilders decides what it means.
        set.then(SetCommandArgumentBuilders.integer("curtain_radius", 1, JjaNumericStat.CURTAIN_RADIUS, SetPlayerStateActions::setCurtainRadius));
        set.then(SetCommandArgumentBuilders.integer("ct_used", JjaNumericStat.CT_USED, SetPlayerStateActions::setTechniqueUsed));
        set.then(SetCommandArgumentBuilders.integer("de_used", JjaNumericStat.DE_USED, SetPlayerStateActions::setDomainExpansionUsed));
        set.then(SetCommandArgumentBuilders.decimal("fame", JjaNumericStat.FAME, SetPlayerStateActions::setFame));
        set.then(SetCommandArgumentBuilders.integer("physical_used", JjaNumericStat.PHYSICAL_USED, SetPlayerStateActions::setPhysicalUsed));
        // The boolean flags identify their target with a string key, FlagSixEyes or TwinnedBody,
        // rather than with a JjaNumericStat.
        set.then(SetCommandArgumentBuilders.bool("six_eyes", "FlagSixEyes", SetPlayerStateActions::setSixEyes));
        set.then(SetCommandArgumentBuilders.bool("twinned_body", "TwinnedBody", SetPlayerStateActions::setTwinnedBody));
        set.then(SetCommandArgumentBuilders.integer("rct_used", JjaNumericStat.RCT_USED, SetPlayerStateActions::setRctUsed));
        set.then(SetCommandArgumentBuilders.integer("remaining_revives", JjaNumericStat.REMAINING_REVIVES, SetPlayerStateActions::setRemainingRevives));
        set.then(SetCommandArgumentBuilders.integer("sd_used", JjaNumericStat.SD_USED, SetPlayerStateActions::setSimpleDomainUsed));
        set.then(SetCommandArgumentBuilders.integer("fbe_used", JjaNumericStat.FBE_USED, SetPlayerStateActions::setFallingBlossomEmotionUsed));
        set.then(talent());

        // Returns the jja builder rather than set, so the caller registers a single root and the
        // tree reads jja set followed by a subcommand.
        return Commands.m_82127_("jja").then(set);
    }

    /**
     * Takes only a player argument and has no value. Unlike ce_color, body_health, soul and
     * talent, this node adds no requires predicate.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> attackTarget() {
        return Commands.m_82127_("attack_target")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> SetCommandActions.toggleAttackTarget(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> ceColor() {
        // When source.m_6761_(2) is false, the requires predicate on this node blocks every color
        // branch beneath it.
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_("ce_color")
                .requires(source -> source.m_6761_(2));

        // Each iteration captures its own color, because the enhanced-for variable is effectively
        // final. The bare color form passes null as the player, and the nested form passes the
        // player that was selected.
        for (String color : new String[]{"red", "orange", "blue", "green", "purple"}) {
            builder.then(Commands.m_82127_(color)
                    .executes(ctx -> SetCommandActions.setCEColor(ctx.getSource(), null, color))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                            .executes(ctx -> SetCommandActions.setCEColor(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), color))));
        }

        return builder;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> bodyHealth() {
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_("body_health")
                .requires(source -> source.m_6761_(2));

        // Adds one literal per BodyPart, named by its key, followed by an all literal that passes
        // null as the part to every action beneath it.
        for (BodyPart part : BodyPart.values()) {
            builder.then(bodyHealthPart(part.key(), part));
        }
        builder.then(bodyHealthPart("all", null));

        return builder;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> soul() {
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_("soul")
                .requires(source -> source.m_6761_(2));
        // Adds one subtree per SoulCondition, named by condition.literal().
        for (SoulCondition condition : SoulCondition.values()) {
            builder.then(soulCondition(condition));
        }
        return builder;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> soulCondition(SoulCondition condition) {
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_(condition.literal());
        // Absolute set: doubleArg(0.0) makes the parser reject a negative value before
        // setSoulCondition runs.
        builder.then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.0))
                .executes(ctx -> SetCommandActions.setSoulCondition(ctx.getSource(), null, condition, DoubleArgumentType.getDouble(ctx, "value")))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> SetCommandActions.setSoulCondition(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), condition, DoubleArgumentType.getDouble(ctx, "value")))));
        // Both operators accept only non-negative amounts, and the direction comes from the sign
        // passed in.
        builder.then(soulConditionAdjustment("+=", 1.0, condition));
        builder.then(soulConditionAdjustment("-=", -1.0, condition));
        return builder;
    }

    /**
     * The sign is applied after parsing, so soul with -= 0.5 reaches adjustSoulCondition as -0.5,
     * and += 0.5 reaches it as 0.5.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> soulConditionAdjustment(String operator, double sign, SoulCondition condition) {
        return Commands.m_82127_(operator)
                .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.0))
                        .executes(ctx -> SetCommandActions.adjustSoulCondition(ctx.getSource(), null, condition, sign * DoubleArgumentType.getDouble(ctx, "value")))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> SetCommandActions.adjustSoulCondition(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), condition, sign * DoubleArgumentType.getDouble(ctx, "value")))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> bodyHealthPart(String literal, BodyPart part) {
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_(literal);
        // Unlike the adjustment branches, the absolute value uses floatArg() with no lower bound,
        // so a negative health value parses and is passed to setBodyHealth unchanged.
        builder.then(Commands.m_82129_("value", FloatArgumentType.floatArg())
                .executes(ctx -> SetCommandActions.setBodyHealth(ctx.getSource(), null, part, FloatArgumentType.getFloat(ctx, "value")))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> SetCommandActions.setBodyHealth(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), part, FloatArgumentType.getFloat(ctx, "value")))));
        // Example: body_health all -= 2.5 goes through the branch with sign -1.0F, so
        // adjustBodyHealth is called with a null part and -2.5F.
        builder.then(bodyHealthAdjustment("+=", 1.0F, part));
        builder.then(bodyHealthAdjustment("-=", -1.0F, part));
        return builder;
    }

    /**
     * floatArg(0.0F) rejects negative amounts, so the only source of a negative delta is the -1.0F
     * sign.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> bodyHealthAdjustment(String operator, float sign, BodyPart part) {
        return Commands.m_82127_(operator)
                .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0.0F))
                        .executes(ctx -> SetCommandActions.adjustBodyHealth(ctx.getSource(), null, part, sign * FloatArgumentType.getFloat(ctx, "value")))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> SetCommandActions.adjustBodyHealth(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), part, sign * FloatArgumentType.getFloat(ctx, "value")))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> talent() {
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_("talent")
                .requires(source -> source.m_6761_(2));

        // rct_output and prodigy take a bool and pass it through as is; neither has a += or -=
        // form.
        builder.then(Commands.m_82127_("rct_output")
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                        .executes(ctx -> SetCommandActions.setTalentRctOutput(ctx.getSource(), null, BoolArgumentType.getBool(ctx, "value")))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> SetCommandActions.setTalentRctOutput(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), BoolArgumentType.getBool(ctx, "value"))))));

        LiteralArgumentBuilder<CommandSourceStack> cePool = Commands.m_82127_("ce_pool");
        // An absolute ce_pool value must lie between 100 and 400 inclusive. The parser enforces
        // this range, so a value outside it fails before setTalentCEPool runs.
        cePool.then(Commands.m_82129_("value", IntegerArgumentType.integer(100, 400))
                .executes(ctx -> SetCommandActions.setTalentCEPool(ctx.getSource(), null, IntegerArgumentType.getInteger(ctx, "value")))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> SetCommandActions.setTalentCEPool(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "value")))));
        // Adjustments are bounded only below, at 0, and the parser does not hold them to the 100
        // to 400 range. For example, ce_pool -= 50 reaches adjustTalentCEPool as -50.
        cePool.then(talentCEPoolAdjustment("+=", 1));
        cePool.then(talentCEPoolAdjustment("-=", -1));
        builder.then(cePool);

        builder.then(Commands.m_82127_("prodigy")
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                        .executes(ctx -> SetCommandActions.setTalentProdigy(ctx.getSource(), null, BoolArgumentType.getBool(ctx, "value")))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> SetCommandActions.setTalentProdigy(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), BoolArgumentType.getBool(ctx, "value"))))));

        return builder;
    }

    /**
     * Since the parsed amount is at least 0 and sign is 1 or -1, the product cannot overflow an
     * int.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> talentCEPoolAdjustment(String operator, int sign) {
        return Commands.m_82127_(operator)
                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> SetCommandActions.adjustTalentCEPool(ctx.getSource(), null, sign * IntegerArgumentType.getInteger(ctx, "value")))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> SetCommandActions.adjustTalentCEPool(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), sign * IntegerArgumentType.getInteger(ctx, "value")))));
    }
}
