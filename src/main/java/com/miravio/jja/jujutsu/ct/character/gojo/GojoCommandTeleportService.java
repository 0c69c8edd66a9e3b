/*
 * Moves a player who passes GojoTeleportProgression.canUseTeleportCommand to a random safe spot
 * near a target player, and can bring nearby players along. teleportExecutorNearTarget finds the
 * executor's destination first, then collects passengers around the executor's current position,
 * then moves the executor, then places each passenger near the executor's new spot. Every
 * destination comes from resolveRandomSafeTeleportAround. It samples points evenly over a
 * horizontal disc and tests a few heights at each point with GojoTeleportTargeting.isSafePosition.
 */
package com.miravio.jja.jujutsu.ct.character.gojo;

import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Teleportation helper for Gojo's teleport command.
 *
 * <p>Moves the executor to a random safe spot around the target and can carry nearby
 * players that are not registered attack targets of the executor along with it.
 */
public final class GojoCommandTeleportService {
    public static final double TARGET_TELEPORT_RADIUS = 2.0D;

    /**
     * Works out to 2 * 2 + 1 = 5 blocks; shouldCarryCandidate compares it in squared form, against
     * 25.
     */
    public static final double CARRY_SOURCE_RADIUS = TARGET_TELEPORT_RADIUS * 2.0D + 1.0D;

    public static final double CARRY_DESTINATION_RADIUS = TARGET_TELEPORT_RADIUS;

    /**
     * If none of the 64 sampled columns has a safe height, the search returns null. The executor's
     * command then fails, or a passenger is skipped.
     */
    private static final int MAX_RANDOM_TELEPORT_ATTEMPTS = 64;

    /**
     * Heights are tried nearest first, alternating up then down, so a base Y of 64 is probed as
     * 64, 65, 63, 66, 62, 67, 61.
     */
    private static final int[] VERTICAL_SEARCH_OFFSETS = {0, 1, -1, 2, -2, 3, -3};

    private GojoCommandTeleportService() {
    }

    /**
     * Fails without moving anyone if either player is null, or the executor fails the progression
     * check, or the target's m_9236_ result is not a ServerLevel, or no safe spot exists near the
     * target. The result reports success even when no passenger could be placed.
     */
    public static TeleportResult teleportExecutorNearTarget(ServerPlayer executor, ServerPlayer target, boolean carry) {
        if (executor == null || target == null
                || !GojoTeleportProgression.canUseTeleportCommand(executor)
                || !(target.m_9236_() instanceof ServerLevel targetLevel)) {
            return TeleportResult.failure();
        }

        RandomSource random = targetLevel.m_213780_();
        Vec3 destination = resolveRandomSafeTeleportAround(targetLevel, executor, target.m_20182_(), TARGET_TELEPORT_RADIUS, random);
        if (destination == null) {
            return TeleportResult.failure();
        }

        // Candidates are gathered before the executor leaves the source position.
        List<ServerPlayer> carryCandidates = carry ? resolveCarryCandidates(executor) : List.of();
        teleportPlayer(executor, targetLevel, destination);

        int carriedCount = 0;
        for (ServerPlayer candidate : carryCandidates) {
            // Each passenger is scattered around the executor's new position, not the target's,
            // with its own random search. Passengers always land in the target's level.
            Vec3 carryDestination = resolveRandomSafeTeleportAround(
                    targetLevel,
                    candidate,
                    destination,
                    CARRY_DESTINATION_RADIUS,
                    random);
            // A passenger with no safe spot stays behind and is not counted.
            if (carryDestination == null) {
                continue;
            }

            teleportPlayer(candidate, targetLevel, carryDestination);
            carriedCount++;
        }

        return new TeleportResult(true, carriedCount);
    }

    static List<ServerPlayer> resolveCarryCandidates(ServerPlayer executor) {
        if (executor == null || !(executor.m_9236_() instanceof ServerLevel sourceLevel)) {
            return List.of();
        }

        List<ServerPlayer> candidates = new ArrayList<>();
        for (ServerPlayer candidate : sourceLevel.m_6907_()) {
            // Players registered in RCTStateRepository as the executor's attack targets are never
            // carried.
            boolean registeredAttackTarget = RCTStateRepository.hasAttackTarget(executor, candidate.m_20148_());
            if (shouldCarryCandidate(
                    candidate == executor,
                    candidate.m_6084_(),
                    registeredAttackTarget,
                    candidate.m_20280_(executor))) {
                candidates.add(candidate);
            }
        }

        return candidates;
    }

    /**
     * A candidate qualifies only if it is not the executor, is alive, is not a registered attack
     * target, and has a squared distance of at most 25, so exactly 25 still qualifies.
     */
    static boolean shouldCarryCandidate(
            boolean sameAsExecutor,
            boolean alive,
            boolean registeredAttackTarget,
            double distanceSqr) {
        return !sameAsExecutor
                && alive
                && !registeredAttackTarget
                && distanceSqr <= CARRY_SOURCE_RADIUS * CARRY_SOURCE_RADIUS;
    }

    @Nullable
    public static Vec3 resolveRandomSafeTeleportAround(
            ServerLevel level,
            ServerPlayer player,
            Vec3 anchor,
            double maxRadius,
            RandomSource random) {
        // A radius of 0 is accepted; every attempt then tests the anchor's own column.
        if (level == null
                || player == null
                || anchor == null
                || random == null
                || maxRadius < 0.0D
                || !Double.isFinite(maxRadius)) {
            return null;
        }

        for (int attempt = 0; attempt < MAX_RANDOM_TELEPORT_ATTEMPTS; attempt++) {
            Vec3 horizontalOffset = resolveRandomHorizontalOffset(maxRadius, random.m_188500_(), random.m_188500_());
            Vec3 horizontalCandidate = new Vec3(
                    anchor.f_82479_ + horizontalOffset.f_82479_,
                    anchor.f_82480_,
                    anchor.f_82481_ + horizontalOffset.f_82481_);
            Vec3 safeCandidate = resolveSafeVerticalCandidate(level, player, horizontalCandidate);
            if (safeCandidate != null) {
                return safeCandidate;
            }
        }

        return null;
    }

    /**
     * Maps two samples to a point on the XZ plane. For maxRadius 2, radiusSample 0.25 and
     * angleSample 0.25, the distance is sqrt(0.25) * 2 = 1.0 and the angle is pi/2, so the offset
     * is about (0, 0, 1).
     */
    static Vec3 resolveRandomHorizontalOffset(double maxRadius, double radiusSample, double angleSample) {
        double clampedRadius = Math.max(0.0D, maxRadius);
        // Square root keeps the samples uniformly distributed over the disc area.
        double distance = Math.sqrt(clampUnit(radiusSample)) * clampedRadius;
        double angle = clampUnit(angleSample) * Math.PI * 2.0D;
        return new Vec3(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance);
    }

    @Nullable
    private static Vec3 resolveSafeVerticalCandidate(ServerLevel level, ServerPlayer player, Vec3 horizontalCandidate) {
        int baseY = Mth.m_14107_(horizontalCandidate.f_82480_);
        for (int offset : VERTICAL_SEARCH_OFFSETS) {
            int y = baseY + offset;
            // Heights outside the half-open range from m_141937_ up to m_151558_ are skipped
            // rather than clamped.
            if (y < level.m_141937_() || y >= level.m_151558_()) {
                continue;
            }

            Vec3 candidate = new Vec3(horizontalCandidate.f_82479_, y, horizontalCandidate.f_82481_);
            if (GojoTeleportTargeting.isSafePosition(level, player, candidate)) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Passes the player's own m_146908_ and m_146909_ values to m_8999_ unchanged. Only the level
     * and the coordinates change.
     */
    private static void teleportPlayer(ServerPlayer player, ServerLevel level, Vec3 destination) {
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.f_19812_ = true;
        player.m_8999_(
                level,
                destination.f_82479_,
                destination.f_82480_,
                destination.f_82481_,
                player.m_146908_(),
                player.m_146909_());
    }

    /**
     * NaN and infinities become 0. Other values are clamped into 0..1, so 1.7 becomes 1.0 and -0.3
     * becomes 0.0.
     */
    private static double clampUnit(double value) {
        if (!Double.isFinite(value)) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(value, 1.0D));
    }

    /**
     * success is false only on the failure path, and there carriedCount is 0.
     */
    public record TeleportResult(boolean success, int carriedCount) {
        static TeleportResult failure() {
            return new TeleportResult(false, 0);
        }
    }
}
