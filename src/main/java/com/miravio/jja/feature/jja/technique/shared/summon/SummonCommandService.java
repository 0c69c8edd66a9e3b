/*
 * Carries command modes that a player picks for summoned creatures onto those creatures, and
 * steers summons that are in FOLLOW mode on every tick. onTechniqueStarted stores one pending
 * command per owner in PENDING_COMMANDS, with an expiry game time and a count. tryApplyPending
 * then writes the mode, command key and activation id into the persistent data of each matching
 * summon that appears, until the count runs out. assignMode saves a new mode in the player's addon
 * stats and also writes it onto summons that already exist with that key. tick reads the stored
 * mode back, picks guard targets by score and keeps the summon near its owner.
 */
package com.miravio.jja.feature.jja.technique.shared.summon;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftCompat;
import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftDataAccess;
import com.miravio.jja.feature.combat.targeting.AttackNonHostilePolicy;
import com.miravio.jja.feature.combat.targeting.AttackTargetSelectionRestrictionService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueSetupSummonCommandEntry;
import com.miravio.jja.feature.player.state.PlayerStateAccess;
import com.miravio.jja.feature.player.state.model.PlayerAddonStatsState;
import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.MergedBeastAgitoEntity;
import net.mcreator.jujutsucraft.entity.RoundDeerEntity;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class SummonCommandService {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * These three keys are written into a summon's persistent data by tryApplyPending and
     * applyModeToOwnedSummons. readMode and the owned-summon scan read them back later.
     */
    private static final String KEY_SUMMON_COMMAND_MODE = "jjaSummonCommandMode";
    private static final String KEY_SUMMON_COMMAND_KEY = "jjaSummonCommandKey";
    private static final String KEY_SUMMON_COMMAND_ACTIVATION_ID = "jjaSummonCommandActivationId";
    /**
     * tick resets cnt_noTarget to zero. refreshGuardTargetState writes TARGET_UUID and raises
     * cnt_target.
     */
    private static final String KEY_CNT_NO_TARGET = "cnt_noTarget";
    private static final String KEY_CNT_TARGET = "cnt_target";
    private static final String KEY_TARGET_UUID = "TARGET_UUID";
    /**
     * The full area scan in tick runs only on summon ticks divisible by this value, so once every
     * 10 ticks.
     */
    private static final int TARGET_REFRESH_INTERVAL_TICKS = 10;
    private static final double OWNER_GUARD_ACQUIRE_RADIUS = 8.0D;
    /**
     * Distances are compared in squared form, so each radius is squared once here; 8 becomes 64.
     */
    private static final double OWNER_GUARD_ACQUIRE_RADIUS_SQR = OWNER_GUARD_ACQUIRE_RADIUS * OWNER_GUARD_ACQUIRE_RADIUS;
    private static final double OWNER_GUARD_RETAIN_RADIUS = 32.0D;
    /**
     * The keep radii are larger than the 8-block acquire radius. A target found within 8 blocks is
     * dropped only after it moves past 32 blocks from both the owner and the summon, so the summon
     * does not keep switching targets at the edge.
     */
    private static final double OWNER_GUARD_RETAIN_RADIUS_SQR = OWNER_GUARD_RETAIN_RADIUS * OWNER_GUARD_RETAIN_RADIUS;
    private static final double OWNER_EMERGENCY_RETAIN_RADIUS = 48.0D;
    /**
     * Threat targets may be kept up to 48 blocks from the owner, which is longer than the 32
     * blocks allowed for ordinary targets.
     */
    private static final double OWNER_EMERGENCY_RETAIN_RADIUS_SQR = OWNER_EMERGENCY_RETAIN_RADIUS * OWNER_EMERGENCY_RETAIN_RADIUS;
    private static final double SUMMON_GUARD_RETAIN_RADIUS = 32.0D;
    private static final double SUMMON_GUARD_RETAIN_RADIUS_SQR = SUMMON_GUARD_RETAIN_RADIUS * SUMMON_GUARD_RETAIN_RADIUS;
    /**
     * These three values are already squared: 64 means 8 blocks, 16 means 4 blocks and 4 means 2
     * blocks.
     */
    private static final double OWNER_IDLE_RADIUS_SQR = 64.0D;
    private static final double OWNER_SUPPORT_IDLE_RADIUS_SQR = 16.0D;
    private static final double OWNER_SUPPORT_RECOVERY_RADIUS_SQR = 4.0D;
    private static final double OWNER_MOVE_SPEED = 1.3D;
    private static final double OWNER_SUPPORT_MOVE_SPEED = 1.45D;
    /**
     * The owner's look ray reaches 48 blocks, and the box around it is grown by 1 block on each
     * side.
     */
    private static final double OWNER_LOOK_TARGET_REACH = 48.0D;
    private static final double OWNER_LOOK_TARGET_INFLATE = 1.0D;
    private static final float SUPPORT_LOOK_YAW = 30.0F;
    private static final float SUPPORT_LOOK_PITCH = 30.0F;
    /**
     * Keyed by owner UUID, with at most one pending command per owner; starting a new technique
     * replaces the old entry. The map is concurrent because it is shared static state.
     */
    private static final Map<UUID, PendingCommand> PENDING_COMMANDS = new ConcurrentHashMap<>();

    private SummonCommandService() {
    }

    /**
     * Returns an empty list when the player is null, has no toggleable skill for the active
     * technique, has no active technique id above zero, or has no addon stats. Entries keep the
     * order the catalog returns them in.
     */
    public static List<TechniqueSetupSummonCommandEntry> resolveEntries(ServerPlayer player) {
        if (player == null || !SummonEnhancementCatalog.hasToggleableSkillForActiveCt(player)) {
            return List.of();
        }

        int activeCtId = JjaJujutsucraftCompat.jjaGetActiveCurseTechniqueId(player);
        PlayerAddonStatsState addonStats = PlayerStateAccess.addonStats(player);
        if (activeCtId <= 0 || addonStats == null) {
            return List.of();
        }

        Map<String, TechniqueSetupSummonCommandEntry> entriesByKey = new LinkedHashMap<>();
        for (SummonEnhancementCatalog.ResolvedCommandEntry resolvedEntry : SummonEnhancementCatalog.resolveCommandEntries(player)) {
            addResolvedEntry(
                    entriesByKey,
                    addonStats,
                    activeCtId,
                    resolvedEntry.commandKey(),
                    resolvedEntry.selectTechniqueId(),
                    resolvedEntry.displayName());
        }
        // The returned list is an immutable copy, so callers cannot change the entries.
        return List.copyOf(entriesByKey.values());
    }

    private static void addResolvedEntry(Map<String, TechniqueSetupSummonCommandEntry> entriesByKey,
            PlayerAddonStatsState addonStats,
            int activeCtId,
            String commandKey,
            int selectTechniqueId,
            String displayName) {
        // Entries with a null or empty key or display name are skipped without any message.
        if (commandKey == null || commandKey.isEmpty() || displayName == null || displayName.isEmpty()) {
            return;
        }

        // putIfAbsent keeps the first entry when a key repeats. The shown mode is read from stats
        // for the pair of active technique id and key.
        entriesByKey.putIfAbsent(commandKey, new TechniqueSetupSummonCommandEntry(
                commandKey,
                displayName,
                selectTechniqueId,
                addonStats.getSummonCommandMode(activeCtId, commandKey).id()));
    }

    /**
     * Returns false if the input is invalid, if ctId is not the active technique, if the key is
     * not among the current entries, or if the stats refuse the change. Existing summons are
     * updated only after the mode has been stored.
     */
    public static boolean assignMode(ServerPlayer player, int ctId, String commandKey, SummonCommandMode mode) {
        if (player == null || ctId <= 0 || commandKey == null || commandKey.isEmpty() || mode == null) {
            return false;
        }
        if (JjaJujutsucraftCompat.jjaGetActiveCurseTechniqueId(player) != ctId) {
            return false;
        }
        PlayerAddonStatsState addonStats = PlayerStateAccess.addonStats(player);
        // Rebuilding the entries means only keys offered for the current technique are accepted.
        if (addonStats == null || resolveEntries(player).stream().noneMatch(entry -> entry.commandKey().equals(commandKey))) {
            return false;
        }
        if (!addonStats.setSummonCommandMode(ctId, commandKey, mode)) {
            return false;
        }
        applyModeToOwnedSummons(player, commandKey, mode);
        return true;
    }

    /**
     * Non-players are ignored. When the player variables or stats are missing, or no summon is
     * resolved, any stale pending command is removed so it cannot apply to later spawns.
     */
    public static void onTechniqueStarted(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        JujutsucraftModVariables.PlayerVariables playerVariables = JjaJujutsucraftCompat.jjaGetPlayerVariables(player);
        PlayerAddonStatsState addonStats = PlayerStateAccess.addonStats(player);
        if (playerVariables == null || addonStats == null) {
            PENDING_COMMANDS.remove(player.m_20148_());
            return;
        }

        int activeCtId = JjaJujutsucraftCompat.jjaGetActiveCurseTechniqueId(player);
        // The selected technique is stored as a double and rounded to an int before the lookup;
        // 5.0 becomes 5.
        int selectedTechnique = (int) Math.round(playerVariables.PlayerSelectCurseTechnique);
        SummonEnhancementCatalog.ResolvedSummon resolvedSummon = SummonEnhancementCatalog.resolve(
                player,
                activeCtId,
                selectedTechnique,
                playerVariables.PlayerSelectCurseTechniqueName);
        if (resolvedSummon == null) {
            PENDING_COMMANDS.remove(player.m_20148_());
            return;
        }

        String commandKey = resolvedSummon.commandKey();
        SummonCommandMode mode = addonStats.getSummonCommandMode(activeCtId, commandKey);
        // A fresh random activation id lets tryApplyPending tell this activation apart from
        // earlier ones. Expiry is the current game time plus the validity ticks; for example 1000
        // + 40 gives 1040.
        PENDING_COMMANDS.put(player.m_20148_(), new PendingCommand(
                UUID.randomUUID(),
                commandKey,
                mode,
                resolvedSummon.expectedEntityTypes(),
                resolvedSummon.expectedCount(),
                player.m_284548_().m_46467_() + resolvedSummon.pendingValidityTicks()));
    }

    /**
     * Runs only on the server side and only for living entities. Entities whose owner id is
     * missing or malformed are skipped.
     */
    public static void tryApplyPending(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity) || entity.m_9236_().m_5776_()) {
            return;
        }

        UUID ownerId = parseOwnerId(entity);
        if (ownerId == null) {
            return;
        }
        tryApplyPending(ownerId, livingEntity);
    }

    /**
     * Works only for summons whose owner can be resolved and is alive. The order of the steps
     * below decides which target wins.
     */
    public static void tick(LivingEntity summon) {
        if (summon == null || summon.m_9236_().m_5776_()) {
            return;
        }

        Player owner = AttackTargetSelectionRestrictionService.resolvePlayerOwnedSummonOwner(summon.m_9236_(), summon);
        if (owner == null || !owner.m_6084_()) {
            return;
        }

        // Resets cnt_noTarget on every tick for each owned summon, whatever its mode.
        summon.getPersistentData().m_128347_(KEY_CNT_NO_TARGET, 0.0D);
        if (summon instanceof Mob mob) {
            SummonCommandMode mode = readMode(summon);
            // Support summons drop the owner as a target in every mode, not only in FOLLOW.
            if (supportsOwnerRecoveryTarget(summon)) {
                clearOwnerSupportTarget(summon, owner);
            }
            // The target the owner is looking at is applied before the mode check, so summons in
            // other modes also attack what the owner aims at.
            LivingEntity lookedAtTarget = resolveOwnerLookTarget(summon, owner);
            if (lookedAtTarget != null) {
                setGuardTarget(mob, lookedAtTarget);
            }
            if (mode != SummonCommandMode.FOLLOW) {
                return;
            }

            // Recovery priority holds only for support summons whose owner has less than maximum
            // health.
            boolean recoveryPriority = supportsOwnerRecoveryTarget(summon) && needsOwnerRecovery(owner);
            LivingEntity currentTarget = mob.m_5448_();
            if (shouldClearGuardTarget(currentTarget, owner, summon)) {
                JjaJujutsucraftDataAccess.jjaClearMobTarget(mob);
                currentTarget = null;
            }
            // During recovery, a kept target is dropped unless it is critical for the owner.
            // Threats to the summon itself are excluded here by passing false.
            if (currentTarget != null && recoveryPriority && !isCriticalThreatTarget(currentTarget, owner, summon, false)) {
                JjaJujutsucraftDataAccess.jjaClearMobTarget(mob);
                currentTarget = null;
            }

            // Combines the current target, the looked-at target and the priority threat; the
            // lowest score wins.
            LivingEntity desiredTarget = pickBetterGuardTarget(summon, owner, currentTarget, lookedAtTarget);
            desiredTarget = pickBetterGuardTarget(summon, owner, desiredTarget,
                    resolvePriorityThreatTarget(summon, owner, !recoveryPriority));
            // The periodic nearby scan runs only when nothing else was found and the owner is not
            // recovering.
            if (desiredTarget == null && summon.f_19797_ % TARGET_REFRESH_INTERVAL_TICKS == 0 && !recoveryPriority) {
                desiredTarget = findGuardTarget(summon, owner);
            }
            // A new target is set on the mob. If the target is unchanged, only its UUID and
            // counter are refreshed.
            if (desiredTarget != null) {
                if (desiredTarget != currentTarget) {
                    setGuardTarget(mob, desiredTarget);
                } else {
                    refreshGuardTargetState(mob, desiredTarget);
                }
            }
            // Passes the mob's actual target after the updates above, which may be a target set
            // earlier that is not desiredTarget.
            maintainFollowFormation(mob, owner, mob.m_5448_(), recoveryPriority);
        }
    }

    /**
     * Only changes true to false, and only for FOLLOW summons whose owner resolves and is alive.
     * In every other case the original value is returned unchanged.
     */
    public static boolean shouldPreventIdleDespawn(boolean original, @Nullable Entity entity) {
        if (!original || entity == null || readMode(entity) != SummonCommandMode.FOLLOW) {
            return original;
        }

        Player owner = AttackTargetSelectionRestrictionService.resolvePlayerOwnedSummonOwner(entity.m_9236_(), entity);
        return owner != null && owner.m_6084_() ? false : original;
    }

    /**
     * Removes the pending command keyed by this entity's UUID, so it has an effect only when the
     * entity is an owner.
     */
    public static void clearRuntimeState(Entity entity) {
        if (entity == null) {
            return;
        }
        PENDING_COMMANDS.remove(entity.m_20148_());
    }

    /**
     * True for FOLLOW summons whose owner resolves. Unlike tick, this does not check whether the
     * owner is alive.
     */
    public static boolean shouldUseRangedOnlyFollowAttacks(@Nullable Entity summon) {
        if (summon == null || readMode(summon) != SummonCommandMode.FOLLOW) {
            return false;
        }
        return AttackTargetSelectionRestrictionService.resolvePlayerOwnedSummonOwner(summon.m_9236_(), summon) != null;
    }

    public static int remapFollowAttackRoll(@Nullable Entity summon, int originalRoll) {
        if (!shouldUseRangedOnlyFollowAttacks(summon) || originalRoll <= 3) {
            return originalRoll;
        }
        // Rolls above 3 are folded into the range 1 to 3: 4 gives 1 + floorMod(3,3) = 1, 5 gives
        // 2, 6 gives 3 and 7 gives 1. Rolls of 3 or less, including zero and negative rolls, pass
        // through unchanged.
        return 1 + Math.floorMod(originalRoll - 1, 3);
    }

    private static void tryApplyPending(UUID ownerId, LivingEntity summon) {
        PendingCommand pendingCommand = PENDING_COMMANDS.get(ownerId);
        if (pendingCommand == null) {
            return;
        }

        long gameTime = summon.m_9236_().m_46467_();
        // Expiry uses a strict less-than, so the command still applies on its exact expiry tick.
        if (pendingCommand.expiresAtGameTime() < gameTime) {
            PENDING_COMMANDS.remove(ownerId);
            return;
        }

        boolean expectedEntityType = pendingCommand.expectedEntityTypes().contains(summon.m_6095_());
        // Comparing the stored activation id stops the same summon from using up the count twice
        // if it is processed again.
        boolean alreadyApplied = pendingCommand.activationId().toString().equals(
                summon.getPersistentData().m_128461_(KEY_SUMMON_COMMAND_ACTIVATION_ID));
        // Entities of the wrong type leave the command untouched, so unrelated spawns do not use
        // up the count.
        if (!expectedEntityType || alreadyApplied) {
            return;
        }

        summon.getPersistentData().m_128359_(KEY_SUMMON_COMMAND_ACTIVATION_ID, pendingCommand.activationId().toString());
        summon.getPersistentData().m_128359_(KEY_SUMMON_COMMAND_KEY, pendingCommand.commandKey());
        summon.getPersistentData().m_128405_(KEY_SUMMON_COMMAND_MODE, pendingCommand.mode().id());

        // For example, an expected count of 2 leaves 1 after the first summon, and the second
        // summon removes the entry.
        if (pendingCommand.remainingCount() <= 1) {
            PENDING_COMMANDS.remove(ownerId);
            return;
        }

        // Records are immutable, so the entry is replaced by a copy with the count lowered by one.
        PENDING_COMMANDS.put(ownerId, new PendingCommand(
                pendingCommand.activationId(),
                pendingCommand.commandKey(),
                pendingCommand.mode(),
                pendingCommand.expectedEntityTypes(),
                pendingCommand.remainingCount() - 1,
                pendingCommand.expiresAtGameTime()));
    }

    /**
     * Checks every entity in every server level. Only living entities whose owner string equals
     * the player's and whose stored key matches get the new mode.
     */
    private static void applyModeToOwnedSummons(ServerPlayer player, String commandKey, SummonCommandMode mode) {
        if (player == null || commandKey == null || commandKey.isEmpty() || mode == null) {
            return;
        }

        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity candidate : level.m_8583_()) {
                if (!(candidate instanceof LivingEntity livingEntity)) {
                    continue;
                }
                if (!player.m_20149_().equals(JjaJujutsucraftDataAccess.jjaGetOwnerUuid(candidate))) {
                    continue;
                }
                if (!commandKey.equals(candidate.getPersistentData().m_128461_(KEY_SUMMON_COMMAND_KEY))) {
                    continue;
                }
                candidate.getPersistentData().m_128405_(KEY_SUMMON_COMMAND_MODE, mode.id());
                // Switching to NORMAL also drops any support target that is aimed at the owner.
                if (mode == SummonCommandMode.NORMAL) {
                    clearOwnerSupportTarget(livingEntity, player);
                }
            }
        }
    }

    /**
     * Clears the target when the mob targets the owner directly, or when the stored TARGET_UUID
     * equals the owner's id.
     */
    private static void clearOwnerSupportTarget(LivingEntity summon, Player owner) {
        if (!(summon instanceof Mob mob) || owner == null) {
            return;
        }

        String ownerUuid = owner.m_20149_();
        if (mob.m_5448_() == owner || ownerUuid.equals(summon.getPersistentData().m_128461_(KEY_TARGET_UUID))) {
            JjaJujutsucraftDataAccess.jjaClearMobTarget(mob);
        }
    }

    /**
     * The idle distance is 2 blocks while recovering, 4 blocks for support summons and 8 for
     * others. Beyond that distance the mob moves toward the owner; inside it, navigation stops.
     */
    private static void maintainFollowFormation(Mob summon,
            Player owner,
            @Nullable LivingEntity currentTarget,
            boolean recoveryPriority) {
        boolean supportSummon = supportsOwnerRecoveryTarget(summon);
        double idleRadiusSqr = recoveryPriority
                ? OWNER_SUPPORT_RECOVERY_RADIUS_SQR
                : supportSummon ? OWNER_SUPPORT_IDLE_RADIUS_SQR : OWNER_IDLE_RADIUS_SQR;
        double moveSpeed = supportSummon ? OWNER_SUPPORT_MOVE_SPEED : OWNER_MOVE_SPEED;

        if (summon.m_20280_(owner) > idleRadiusSqr) {
            summon.m_21573_().m_5624_(owner, moveSpeed);
        } else {
            summon.m_21573_().m_26573_();
        }

        // Where the summon looks: at the owner during recovery, otherwise at a live target,
        // otherwise at the owner.
        if (recoveryPriority) {
            summon.m_21563_().m_24960_(owner, SUPPORT_LOOK_YAW, SUPPORT_LOOK_PITCH);
            return;
        }

        if (currentTarget != null && currentTarget.m_6084_()) {
            summon.m_21563_().m_24960_(currentTarget, SUPPORT_LOOK_YAW, SUPPORT_LOOK_PITCH);
            return;
        }

        summon.m_21563_().m_24960_(owner, SUPPORT_LOOK_YAW, SUPPORT_LOOK_PITCH);
    }

    /**
     * Returns true when the target should be dropped. A target is dropped only when it is past the
     * limit from both the owner and the summon; one 40 blocks from the owner but 10 from the
     * summon is kept.
     */
    private static boolean shouldClearGuardTarget(@Nullable LivingEntity target, Player owner, LivingEntity summon) {
        if (target == null || !target.m_6084_()) {
            return true;
        }
        if (target == owner) {
            return true;
        }
        if (!isGuardTargetCandidate(summon, owner, target)) {
            return true;
        }

        // Threat targets get the 48-block limit from the owner; the limit from the summon stays
        // 32.
        if (isImmediateThreatTarget(target, owner, summon, true)) {
            return target.m_20280_(owner) > OWNER_EMERGENCY_RETAIN_RADIUS_SQR
                    && target.m_20280_(summon) > SUMMON_GUARD_RETAIN_RADIUS_SQR;
        }

        return target.m_20280_(owner) > OWNER_GUARD_RETAIN_RADIUS_SQR
                && target.m_20280_(summon) > SUMMON_GUARD_RETAIN_RADIUS_SQR;
    }

    /**
     * Candidates are the two entities the owner records through m_21188_ and m_21214_, the
     * summon's two when the flag is set, and immediate threats in a 32-block cube around the
     * owner's box.
     */
    @Nullable
    private static LivingEntity resolvePriorityThreatTarget(LivingEntity summon,
            Player owner,
            boolean includeSummonThreats) {
        LivingEntity bestTarget = null;

        bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, owner.m_21188_());
        bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, owner.m_21214_());
        if (includeSummonThreats) {
            bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, summon.m_21188_());
            bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, summon.m_21214_());
        }

        for (LivingEntity candidate : owner.m_9236_().m_6443_(
                LivingEntity.class,
                owner.m_20191_().m_82400_(OWNER_GUARD_RETAIN_RADIUS),
                LivingEntity::m_6084_)) {
            if (!isImmediateThreatTarget(candidate, owner, summon, includeSummonThreats)) {
                continue;
            }
            bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, candidate);
        }

        return bestTarget;
    }

    @Nullable
    private static LivingEntity findGuardTarget(LivingEntity summon, Player owner) {
        LivingEntity bestTarget = null;

        for (LivingEntity candidate : owner.m_9236_().m_6443_(
                LivingEntity.class,
                owner.m_20191_().m_82400_(OWNER_GUARD_ACQUIRE_RADIUS),
                LivingEntity::m_6084_)) {
            if (candidate.m_20280_(owner) > OWNER_GUARD_ACQUIRE_RADIUS_SQR) {
                continue;
            }
            bestTarget = pickBetterGuardTarget(summon, owner, bestTarget, candidate);
        }
        return bestTarget;
    }

    /**
     * An invalid candidate never replaces the current best, and a null best always takes a valid
     * candidate. The lower score wins, and a tie keeps the current best.
     */
    @Nullable
    private static LivingEntity pickBetterGuardTarget(LivingEntity summon,
            Player owner,
            @Nullable LivingEntity currentBest,
            @Nullable LivingEntity candidate) {
        if (!isGuardTargetCandidate(summon, owner, candidate)) {
            return currentBest;
        }
        if (currentBest == null) {
            return candidate;
        }

        double candidatePriority = guardTargetPriority(summon, owner, candidate);
        double bestPriority = guardTargetPriority(summon, owner, currentBest);
        return candidatePriority < bestPriority ? candidate : currentBest;
    }

    /**
     * The score is the squared distance to the owner minus bonuses that add up. For example, a mob
     * 10 blocks away that targets the owner and is within 8 blocks of the summon scores 100 - 650
     * - 100 = -650. A plain mob 5 blocks away and close to the summon scores 25 - 100 = -75, so
     * the first mob wins.
     */
    private static double guardTargetPriority(LivingEntity summon, Player owner, LivingEntity candidate) {
        double priority = candidate.m_20280_(owner);
        if (candidate == owner.m_21188_()) {
            priority -= 800.0D;
        }
        if (candidate == summon.m_21188_()) {
            priority -= 700.0D;
        }
        if (candidate == owner.m_21214_()) {
            priority -= 500.0D;
        }
        if (candidate == summon.m_21214_()) {
            priority -= 450.0D;
        }
        // This 650 bonus applies once, even if the candidate targets both the owner and the
        // summon.
        if (targetsProtectedEntity(candidate, owner) || targetsProtectedEntity(candidate, summon)) {
            priority -= 650.0D;
        }
        if (candidate.m_20280_(summon) <= 64.0D) {
            priority -= 100.0D;
        }
        return priority;
    }

    private static boolean isImmediateThreatTarget(LivingEntity candidate,
            Player owner,
            LivingEntity summon,
            boolean includeSummonThreats) {
        if (!isGuardTargetCandidate(summon, owner, candidate)) {
            return false;
        }
        return isOwnerThreatTarget(candidate, owner)
                || (includeSummonThreats && isSummonThreatTarget(candidate, summon));
    }

    /**
     * Narrower than isImmediateThreatTarget, because entries from m_21214_ do not count as
     * critical.
     */
    private static boolean isCriticalThreatTarget(LivingEntity candidate,
            Player owner,
            LivingEntity summon,
            boolean includeSummonThreats) {
        if (!isGuardTargetCandidate(summon, owner, candidate)) {
            return false;
        }
        return candidate == owner.m_21188_()
                || targetsProtectedEntity(candidate, owner)
                || (includeSummonThreats && (candidate == summon.m_21188_()
                || targetsProtectedEntity(candidate, summon)));
    }

    private static boolean isOwnerThreatTarget(LivingEntity candidate, Player owner) {
        return candidate == owner.m_21188_()
                || candidate == owner.m_21214_()
                || targetsProtectedEntity(candidate, owner);
    }

    private static boolean isSummonThreatTarget(LivingEntity candidate, LivingEntity summon) {
        return candidate == summon.m_21188_()
                || candidate == summon.m_21214_()
                || targetsProtectedEntity(candidate, summon);
    }

    /**
     * Only a Mob has a target here, so non-mob candidates, including players, never count.
     */
    private static boolean targetsProtectedEntity(LivingEntity candidate, LivingEntity protectedEntity) {
        if (!(candidate instanceof Mob candidateMob)) {
            return false;
        }
        LivingEntity candidateTarget = candidateMob.m_5448_();
        return candidateTarget == protectedEntity;
    }

    /**
     * Rejects null, the summon itself, the owner, entities for which m_213877_ is true, and
     * players for which m_7500_ or m_5833_ is true. Affinity must then allow the attack in both
     * directions.
     */
    private static boolean isGuardTargetCandidate(LivingEntity summon, Player owner, @Nullable LivingEntity candidate) {
        if (candidate == null
                || candidate == summon
                || candidate == owner
                || candidate.m_213877_()) {
            return false;
        }
        if (candidate instanceof Player playerCandidate && (playerCandidate.m_7500_() || playerCandidate.m_5833_())) {
            return false;
        }
        return AttackNonHostilePolicy.canAttackByAffinity(summon.m_9236_(), candidate, owner)
                && AttackNonHostilePolicy.canAttackByAffinity(summon.m_9236_(), summon, candidate);
    }

    @Nullable
    private static LivingEntity resolveOwnerLookTarget(LivingEntity summon, Player owner) {
        // The owner's look ray is cut short at the first block outline it hits, so entities behind
        // walls are not chosen.
        Vec3 start = owner.m_146892_();
        Vec3 intendedEnd = start.m_82549_(owner.m_20252_(1.0F).m_82490_(OWNER_LOOK_TARGET_REACH));
        BlockHitResult blockHitResult = owner.m_9236_().m_45547_(new ClipContext(
                start,
                intendedEnd,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                owner));
        Vec3 end = blockHitResult.m_6662_() == HitResult.Type.MISS ? intendedEnd : blockHitResult.m_82450_();
        // The owner's box is stretched along the ray and grown by 1 block. Each candidate must
        // still cross the ray with its own box grown by m_6143_, and the nearest crossing point
        // wins.
        AABB searchBox = owner.m_20191_()
                .m_82369_(end.m_82546_(start))
                .m_82400_(OWNER_LOOK_TARGET_INFLATE);

        LivingEntity closestTarget = null;
        double closestDistanceSqr = Double.MAX_VALUE;
        for (LivingEntity candidate : owner.m_9236_().m_6443_(
                LivingEntity.class,
                searchBox,
                livingEntity -> EntitySelector.f_20406_.test(livingEntity) && livingEntity.m_6084_())) {
            if (!isGuardTargetCandidate(summon, owner, candidate)) {
                continue;
            }

            Optional<Vec3> hitLocation = candidate.m_20191_()
                    .m_82400_(candidate.m_6143_())
                    .m_82371_(start, end);
            if (hitLocation.isEmpty()) {
                continue;
            }

            double distanceSqr = start.m_82557_(hitLocation.get());
            if (distanceSqr < closestDistanceSqr) {
                closestDistanceSqr = distanceSqr;
                closestTarget = candidate;
            }
        }

        return closestTarget;
    }

    /**
     * The state is written before the target is set, so the UUID and counter are already in place.
     */
    private static void setGuardTarget(Mob mob, LivingEntity target) {
        refreshGuardTargetState(mob, target);
        mob.m_6710_(target);
    }

    private static void refreshGuardTargetState(Mob mob, LivingEntity target) {
        mob.getPersistentData().m_128359_(KEY_TARGET_UUID, target.m_20149_());
        // cnt_target is raised to at least 40 and never lowered: 25 becomes 40, while 60 stays 60.
        mob.getPersistentData().m_128347_(KEY_CNT_TARGET, Math.max(mob.getPersistentData().m_128459_(KEY_CNT_TARGET), 40.0D));
    }

    private static boolean needsOwnerRecovery(Player owner) {
        // The 0.1 margin ignores tiny gaps in health; 19.95 of 20 gives 20.05 < 20, which is
        // false.
        return owner.m_21223_() + 0.1F < owner.m_21233_();
    }

    /**
     * Only these two entity types count as support summons.
     */
    private static boolean supportsOwnerRecoveryTarget(Entity summon) {
        return summon instanceof RoundDeerEntity || summon instanceof MergedBeastAgitoEntity;
    }

    /**
     * A null entity reads as NORMAL; otherwise the stored id is passed to fromId.
     */
    private static SummonCommandMode readMode(@Nullable Entity summon) {
        return summon == null
                ? SummonCommandMode.NORMAL
                : SummonCommandMode.fromId(summon.getPersistentData().m_128451_(KEY_SUMMON_COMMAND_MODE));
    }

    @Nullable
    private static UUID parseOwnerId(Entity entity) {
        String rawOwnerId = JjaJujutsucraftDataAccess.jjaGetOwnerUuid(entity);
        if (rawOwnerId == null || rawOwnerId.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(rawOwnerId);
        } catch (IllegalArgumentException exception) {
            LOGGER.warn("Invalid summon owner UUID '{}' on entity {}.", rawOwnerId, entity, exception);
            return null;
        }
    }

    /**
     * remainingCount is how many matching summons are still to be marked before the entry is
     * removed.
     */
    private record PendingCommand(UUID activationId,
            String commandKey,
            SummonCommandMode mode,
            Set<EntityType<?>> expectedEntityTypes,
            int remainingCount,
            long expiresAtGameTime) {
    }
}
