/*
 * Implements the server-side actions behind the set command: each method resolves a player, asks a
 * repository or service to change a value, and stops with 0 before any sync or feedback when a
 * lookup or write is rejected. A success returns 1, which is the int result a command executor
 * reports. The adjust variants read the current value, work out the next one and hand it to the
 * matching set method, so the write and the feedback stay in one place. Private helpers turn
 * body-health state and stored attack-target keys into the Components used for feedback.
 */
package com.miravio.jja.admin.command.set;

import com.miravio.jja.admin.command.CommandTargets;
import com.miravio.jja.admin.command.JjaSoulStatFormatter;
import com.miravio.jja.admin.command.JjaStatFormatter;
import com.miravio.jja.jujutsu.barrier.curtain.CurtainSyncService;
import com.miravio.jja.jujutsu.body.BodyHealthMutationService;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;
import com.miravio.jja.jujutsu.ce.CEColorService;
import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ce.state.CursedEnergyStateRepository;
import com.miravio.jja.jujutsu.rct.RCTProgressionService;
import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;
import com.miravio.jja.jujutsu.soul.SoulCondition;
import com.miravio.jja.jujutsu.soul.SoulConditionStateRepository;
import com.miravio.jja.jujutsu.talent.JjaTalentService;
import com.miravio.jja.player.state.PlayerStates;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class SetCommandActions {
    private SetCommandActions() {}

    /**
     * Works on the caller's own attack-target set, not the target's. The source entity must itself
     * be a ServerPlayer, so a non-player source, a missing target or a caller failing
     * RCTStateRepository.isAvailable all give 0 without touching state.
     */
    static int toggleAttackTarget(CommandSourceStack source, @Nullable ServerPlayer target) {
        if (!(source.m_81373_() instanceof ServerPlayer player) || target == null || !RCTStateRepository.isAvailable(player)) {
            return 0;
        }
        RCTStateRepository.toggleAttackTarget(player, target.m_20148_());
        PlayerStates.sync(player);
        // Besides the caller's own sync, curtain state is pushed for all players on the server
        // returned by m_81377_.
        CurtainSyncService.syncAllPlayers(source.m_81377_());
        // The feedback is built after the toggle, so it lists the set as it stands once the target
        // has been added or removed.
        source.m_288197_(() -> formatAttackTargets(source, player), false);
        return 1;
    }

    /**
     * The three checks short-circuit in order: an unparseable literal gives null, a player whose
     * colour may not be overridden is refused, and false from setColorOverride means nothing was
     * stored. State is synced only after all three pass.
     */
    static int setCEColor(CommandSourceStack source, @Nullable ServerPlayer target, String value) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null) {
            return 0;
        }
        Integer colorId = CEColorService.parseLiteralColorId(value);
        if (colorId == null || !CEColorService.allowsOverride(resolved) || !CursedEnergyStateRepository.setColorOverride(resolved, colorId)) {
            return 0;
        }
        PlayerStates.sync(resolved);
        // The feedback echoes the raw input string, not the parsed id.
        source.m_288197_(() -> JjaStatFormatter.formatRawText("CursedEnergyColor", Component.m_237113_(value)), false);
        return 1;
    }

    /**
     * A null part is passed through to the mutation service. On success it makes the feedback list
     * every active part instead of one.
     */
    static int setBodyHealth(CommandSourceStack source, @Nullable ServerPlayer target, @Nullable BodyPart part, float value) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null) {
            return 0;
        }
        BodyHealthMutationService.PartMutation mutation = BodyHealthMutationService.setAdminHealth(resolved, part, value);
        // A mutation that was not applied and a missing resulting state both count as failure,
        // because the state is needed to build the feedback.
        if (!mutation.applied() || mutation.state() == null) {
            return 0;
        }
        source.m_288197_(() -> formatBodyHealth(mutation.state(), part), false);
        return 1;
    }

    /**
     * The feedback comes from JjaSoulStatFormatter reading the player after the write, so it
     * reflects what the repository stored.
     */
    static int setSoulCondition(CommandSourceStack source, @Nullable ServerPlayer target, SoulCondition condition, double value) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null || !SoulConditionStateRepository.set(resolved, condition, value)) {
            return 0;
        }
        source.m_288197_(() -> JjaSoulStatFormatter.format(resolved, condition), false);
        return 1;
    }

    /**
     * Reads the current value and lets SoulConditionStateRepository.adjustedValue combine it with
     * the signed delta. It then passes the already resolved player to setSoulCondition as the
     * target, and that method does the write and the feedback.
     */
    static int adjustSoulCondition(CommandSourceStack source, @Nullable ServerPlayer target, SoulCondition condition,
            double signedDelta) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null) {
            return 0;
        }
        double current = SoulConditionStateRepository.get(resolved, condition);
        return setSoulCondition(source, resolved, condition, SoulConditionStateRepository.adjustedValue(current, signedDelta));
    }

    /**
     * Unlike the soul variant, the delta is applied inside
     * BodyHealthMutationService.adjustAdminHealth rather than by reading and re-setting the value
     * here. A null part is passed through, as in setBodyHealth.
     */
    static int adjustBodyHealth(CommandSourceStack source, @Nullable ServerPlayer target, @Nullable BodyPart part,
            float signedDelta) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null) {
            return 0;
        }
        BodyHealthMutationService.PartMutation mutation = BodyHealthMutationService.adjustAdminHealth(resolved, part, signedDelta);
        if (!mutation.applied() || mutation.state() == null) {
            return 0;
        }
        source.m_288197_(() -> formatBodyHealth(mutation.state(), part), false);
        return 1;
    }

    /**
     * Parts are listed in BodyPart declaration order and joined with ", ", skipping those the
     * state reports as inactive. If no part is active, the result is an empty text Component.
     */
    private static Component formatBodyHealth(PlayerBodyHealthState state, @Nullable BodyPart selectedPart) {
        if (selectedPart != null) {
            return formatBodyPart(state, selectedPart);
        }
        String values = Arrays.stream(BodyPart.values())
                .filter(state::isPartActive)
                .map(part -> formatBodyPart(state, part).getString())
                .collect(Collectors.joining(", "));
        return Component.m_237113_(values);
    }

    /**
     * Renders key, current and maximum health, for example a part at 12.5 of 20 shows as "<key>:
     * 12.5/20".
     */
    private static Component formatBodyPart(PlayerBodyHealthState state, BodyPart part) {
        return Component.m_237113_(part.key() + ": " + formatNumber(state.getHealth(part)) + "/"
                + formatNumber(state.getMaxHealth(part)));
    }

    /**
     * Whole values drop the fraction: 20.0f gives "20", while 12.5f goes through Float.toString
     * and gives "12.5".
     */
    private static String formatNumber(float value) {
        return value == Math.rint(value) ? Integer.toString((int) value) : Float.toString(value);
    }

    /**
     * The RCT progression refresh runs after the talent write and the state sync, so it works
     * against the updated talent value.
     */
    static int setTalentRctOutput(CommandSourceStack source, @Nullable ServerPlayer target, boolean value) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null || !JjaTalentService.setRctOutput(resolved, value)) {
            return 0;
        }
        PlayerStates.sync(resolved);
        RCTProgressionService.refresh(resolved);
        source.m_288197_(() -> JjaStatFormatter.formatRawBoolean("Talent.RctOutput", value), false);
        return 1;
    }

    /**
     * The CE accounting refresh follows a successful write, so it runs with the new pool size. The
     * feedback echoes the requested value.
     */
    static int setTalentCEPool(CommandSourceStack source, @Nullable ServerPlayer target, int value) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null || !JjaTalentService.setCEPool(resolved, value)) {
            return 0;
        }
        PlayerStates.sync(resolved);
        JjaCEAccountingService.refreshPlayerCEFormer(resolved);
        source.m_288197_(() -> JjaStatFormatter.formatRawNumber("Talent.CursedEnergyPool", value), false);
        return 1;
    }

    /**
     * Example: a pool of 350 with delta 100 becomes 400, and 150 with delta -80 becomes 100. The
     * clamped value then goes through setTalentCEPool, which can still reject it.
     */
    static int adjustTalentCEPool(CommandSourceStack source, @Nullable ServerPlayer target, int delta) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null) {
            return 0;
        }
        int current = JjaTalentService.getCEPool(resolved);
        // Keep the pool within 100..400
        int next = Math.max(100, Math.min(400, current + delta));
        return setTalentCEPool(source, resolved, next);
    }

    /**
     * Same sequence as setTalentRctOutput: state sync, then the RCT progression refresh, then
     * boolean feedback.
     */
    static int setTalentProdigy(CommandSourceStack source, @Nullable ServerPlayer target, boolean value) {
        ServerPlayer resolved = CommandTargets.resolveOrSelf(source, target);
        if (resolved == null || !JjaTalentService.setProdigy(resolved, value)) {
            return 0;
        }
        PlayerStates.sync(resolved);
        RCTProgressionService.refresh(resolved);
        source.m_288197_(() -> JjaStatFormatter.formatRawBoolean("Talent.Prodigy", value), false);
        return 1;
    }

    /**
     * Each stored key becomes a display label, and the labels are sorted ignoring case and joined
     * one per line. An empty set shows JjaStatFormatter.none() instead of a blank value.
     */
    private static Component formatAttackTargets(CommandSourceStack source, ServerPlayer player) {
        List<String> names = RCTStateRepository.attackTargetKeys(player).stream()
                .map(raw -> resolveAttackTargetLabel(source, raw))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        Component value = names.isEmpty()
                ? JjaStatFormatter.none()
                : Component.m_237113_(String.join("\n", names));
        return JjaStatFormatter.formatRawText("AttackTargets", value);
    }

    /**
     * Returns the raw key in three cases: UUID.fromString throws IllegalArgumentException (caught
     * below), the source has no server, or the lookup through m_6846_().m_11259_ returns null.
     * Otherwise it shows the name from m_36316_().
     */
    private static String resolveAttackTargetLabel(CommandSourceStack source, String raw) {
        try {
            UUID uuid = Objects.requireNonNull(UUID.fromString(raw));
            if (source.m_81377_() == null) {
                return raw;
            }
            ServerPlayer resolved = source.m_81377_().m_6846_().m_11259_(uuid);
            if (resolved == null) {
                return raw;
            }
            return resolved.m_36316_().getName();
        } catch (IllegalArgumentException ignored) {
            return raw;
        }
    }
}
