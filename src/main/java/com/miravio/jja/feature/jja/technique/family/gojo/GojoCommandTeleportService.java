/*
 * Server-side teleport to another player: the executor lands at a random safe spot within 2 blocks
 * of the target. With carry set, nearby players land within 2 blocks of the executor's new spot.
 * Spots come from up to 64 random points on a disc around an anchor, each tried at a few heights
 * and accepted by GojoProgressionService.isSafeTeleportPosition. The result reports success and
 * how many carried players were moved.
 */
package com.miravio.jja.feature.jja.technique.family.gojo;

import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class GojoCommandTeleportService {
    public static final double TARGET_TELEPORT_RADIUS = 2.0D;
    public static final double CARRY_SOURCE_RADIUS = 5.0D;
    public static final double CARRY_DESTINATION_RADIUS = 2.0D;

    private static final int MAX_RANDOM_TELEPORT_ATTEMPTS = 64;
    /**
     * Heights are tried outward from the anchor level, upward first at each distance, so the
     * closest safe height wins.
     */
    private static final int[] VERTICAL_SEARCH_OFFSETS = {0, 1, -1, 2, -2, 3, -3};

    private GojoCommandTeleportService() {}

    public static TeleportResult teleportExecutorNearTarget(ServerPlayer executor, ServerPlayer target, boolean carry) {
        // Fails without moving anyone when either player is null, the executor may not use the
        // command, or the target is not in a server level.
        if (executor == null || target == null || !GojoProgressionService.canUseTeleportCommand(executor)
                || !(target.m_9236_() instanceof ServerLevel targetLevel)) {
            return TeleportResult.failure();
        }

        RandomSource random = targetLevel.m_213780_();
        Vec3 destination = resolveRandomSafeTeleportAround(targetLevel, executor, target.m_20182_(), TARGET_TELEPORT_RADIUS, random);
        if (destination == null) {
            return TeleportResult.failure();
        }

        // Candidates are gathered before the executor moves, so the 5-block radius is measured
        // from where the executor stood.
        List<ServerPlayer> carryCandidates = carry ? resolveCarryCandidates(executor) : List.of();
        teleportPlayer(executor, targetLevel, destination);

        int carryCount = 0;
        // Each carried player is placed around the executor's destination in the target's level. A
        // player with no safe spot is skipped and not counted.
        for (ServerPlayer carryPlayer : carryCandidates) {
            Vec3 carryDestination = resolveRandomSafeTeleportAround(
                    targetLevel, carryPlayer, destination, CARRY_DESTINATION_RADIUS, random);
            if (carryDestination == null) {
                continue;
            }
            teleportPlayer(carryPlayer, targetLevel, carryDestination);
            carryCount++;
        }
        return new TeleportResult(true, carryCount);
    }

    static List<ServerPlayer> resolveCarryCandidates(ServerPlayer executor) {
        if (executor == null || !(executor.m_9236_() instanceof ServerLevel sourceLevel)) {
            return List.of();
        }
        List<ServerPlayer> carried = new ArrayList<>();
        // Only players in the executor's own level are considered, and any player that is the
        // executor's RCT attack target is left behind.
        for (ServerPlayer player : sourceLevel.m_6907_()) {
            boolean rctAttackTarget = JjaPlayerStateApi.hasRctAttackTarget(executor, player.m_20148_());
            if (shouldCarryCandidate(player == executor, player.m_6084_(), rctAttackTarget,
                    player.m_20280_(executor))) {
                carried.add(player);
            }
        }
        return carried;
    }

    static boolean shouldCarryCandidate(boolean sameAsExecutor, boolean alive, boolean rctAttackTarget,
            double distanceSqr) {
        // Squared distance is compared against 25, the square of the 5-block radius, so no square
        // root is needed.
        return !sameAsExecutor && alive && !rctAttackTarget && distanceSqr <= CARRY_SOURCE_RADIUS * CARRY_SOURCE_RADIUS;
    }

    @Nullable
    public static Vec3 resolveRandomSafeTeleportAround(ServerLevel level, ServerPlayer player, Vec3 anchor,
            double radius, RandomSource random) {
        // Null inputs, or a negative or non-finite radius, give null. Null is also returned after
        // 64 attempts with no safe spot.
        if (level == null || player == null || anchor == null || random == null
                || radius < 0.0D || !Double.isFinite(radius)) {
            return null;
        }
        for (int i = 0; i < MAX_RANDOM_TELEPORT_ATTEMPTS; i++) {
            Vec3 horizontal = resolveRandomHorizontalOffset(radius, random.m_188500_(), random.m_188500_());
            Vec3 candidate = resolveSafeVerticalCandidate(level, player, new Vec3(
                    anchor.f_82479_ + horizontal.f_82479_, anchor.f_82480_, anchor.f_82481_ + horizontal.f_82481_));
            if (candidate != null) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Example: radialUnit 0.25 and maxRadius 2 give a distance of 0.5 * 2 = 1. angleUnit 0.25
     * gives a quarter turn, so the offset is about (0, 0, 1).
     */
    static Vec3 resolveRandomHorizontalOffset(double maxRadius, double radialUnit, double angleUnit) {
        double radius = Math.max(0.0D, maxRadius);
        // The square root spreads points evenly over the disc.
        double distance = Math.sqrt(clampUnit(radialUnit)) * radius;
        double angle = clampUnit(angleUnit) * Math.PI * 2.0D;
        return new Vec3(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance);
    }

    @Nullable
    private static Vec3 resolveSafeVerticalCandidate(ServerLevel level, ServerPlayer player, Vec3 horizontalCandidate) {
        // The anchor's Y is floored to a block level. Heights outside the level's range, from the
        // bottom (inclusive) to the top (exclusive), are skipped.
        int baseY = Mth.m_14107_(horizontalCandidate.f_82480_);
        for (int offset : VERTICAL_SEARCH_OFFSETS) {
            int y = baseY + offset;
            if (y < level.m_141937_() || y >= level.m_151558_()) {
                continue;
            }
            Vec3 candidate = new Vec3(horizontalCandidate.f_82479_, y, horizontalCandidate.f_82481_);
            if (GojoProgressionService.isSafeTeleportPosition(level, player, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private static void teleportPlayer(ServerPlayer player, ServerLevel level, Vec3 target) {
        // Motion and two movement fields are reset before the move, and the player's current
        // rotation values are passed through unchanged.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.f_19812_ = true;
        player.m_8999_(level, target.f_82479_, target.f_82480_, target.f_82481_, player.m_146908_(), player.m_146909_());
    }

    private static double clampUnit(double value) {
        // NaN and infinities become 0, and other values are clamped into [0, 1].
        if (!Double.isFinite(value)) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(value, 1.0D));
    }

    public record TeleportResult(boolean success, int carriedCount) {
        static TeleportResult failure() { return new TeleportResult(false, 0); }
    }
}
