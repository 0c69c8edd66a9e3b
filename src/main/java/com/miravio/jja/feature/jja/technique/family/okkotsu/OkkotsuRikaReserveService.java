/*
 * Keeps a per-player reserve of curse power in the player's persistent data, fills it with power
 * projected above the player's curse power max, and draws it down when a technique starts. The
 * manifestation kind comes from the entity referenced by the player's stored Rika UUID: a
 * Rika2Entity gives RIKA, which lets the reserve be spent, and a RikaEntity gives ORIMOTO_RIKA,
 * which adds a fixed huge bonus instead and blocks storing. The reserve cap is twice the player's
 * max from CursePowerScalingRules, with the level taken from the nearest owned Rika's strength
 * amplifier when one is in range. The set, add and consume paths sync the HUD after each write.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.resource.ce.CursePowerScalingRules;
import com.miravio.jja.feature.jja.technique.shared.activation.TechniqueSkillResolver;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.Rika2Entity;
import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class OkkotsuRikaReserveService {

    /**
     * Persistent-data key for the reserve, stored as a double; public so other code can read or
     * reset the same value.
     */
    public static final String KEY_STORED_RIKA_CURSE_POWER = "jjaOkkotsuStoredRikaCursePower";
    /**
     * Flat bonus added to available power at technique start for ORIMOTO_RIKA; spends against it
     * never touch the stored reserve.
     */
    static final double ORIMOTO_RIKA_EFFECTIVE_POWER = 1_000_000_000_000.0D;
    private static final double RIKA_SEARCH_RADIUS = 128.0D;
    private static final String KEY_RIKA_UUID = "RIKA_UUID";

    private OkkotsuRikaReserveService() {}

    /**
     * Storing needs technique 5, the Curse Is Lifted skill and any kind but ORIMOTO_RIKA, so NONE
     * qualifies and overflow can build up while no Rika is out.
     */
    public static boolean canStoreReserve(ServerPlayer player) {
        return player != null
                && TechniqueSkillResolver.hasTechnique(player, 5)
                && JjaPlayerProgressionApi.has(
                        player,
                        OkkotsuRikaRules.SKILL_CURSE_IS_LIFTED_ID
                )
                && resolveManifestationKind(player) != OkkotsuRikaManifestationKind.ORIMOTO_RIKA;
    }

    /**
     * Drawing is stricter than storing: the current Rika must also be the RIKA kind.
     */
    public static boolean canDrawReserve(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }
        return canStoreReserve(player)
                && resolveManifestationKind(player) == OkkotsuRikaManifestationKind.RIKA;
    }

    public static boolean hasInfiniteOrimotoRikaPower(Entity entity) {
        return entity instanceof ServerPlayer player
                && TechniqueSkillResolver.hasTechnique(player, 5)
                && resolveManifestationKind(player) == OkkotsuRikaManifestationKind.ORIMOTO_RIKA;
    }

    /**
     * Only the entity under the stored Rika UUID that passes the ownership checks counts; a nearby
     * but unreferenced Rika yields NONE.
     */
    public static OkkotsuRikaManifestationKind resolveManifestationKind(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return OkkotsuRikaManifestationKind.NONE;
        }

        Entity currentRika = findCurrentOwnedRika(player);
        if (currentRika instanceof Rika2Entity) {
            return OkkotsuRikaManifestationKind.RIKA;
        }
        if (currentRika instanceof RikaEntity) {
            return OkkotsuRikaManifestationKind.ORIMOTO_RIKA;
        }
        return OkkotsuRikaManifestationKind.NONE;
    }

    /**
     * Clamps the saved value to the current max, which changes as the Rika level source changes,
     * and writes the clamped value back without a HUD sync, e.g. saved 500 with max 300 returns
     * and saves 300.
     */
    public static double resolveStoredCursePower(ServerPlayer player) {
        double max = resolveStoredCursePowerMax(player);
        double current = clampStoredRikaCursePower(
                player.getPersistentData().m_128459_(KEY_STORED_RIKA_CURSE_POWER),
                max
        );
        if (Double.compare(current, player.getPersistentData().m_128459_(KEY_STORED_RIKA_CURSE_POWER)) != 0) {
            player.getPersistentData().m_128347_(KEY_STORED_RIKA_CURSE_POWER, current);
        }
        return current;
    }

    /**
     * Skips canStoreReserve, clamps to the range 0 to max, then always saves and syncs.
     */
    public static double setStoredCursePower(ServerPlayer player, double amount) {
        double stored = clampStoredRikaCursePower(amount, resolveStoredCursePowerMax(player));
        player.getPersistentData().m_128347_(KEY_STORED_RIKA_CURSE_POWER, stored);
        OkkotsuRikaHudSyncService.sync(player);
        return stored;
    }

    /**
     * Returns only the amount actually added: previous 250, max 300 and amount 100 store 300 and
     * return 50; nothing is written when the reserve is already full or the amount is not
     * positive.
     */
    public static double addStoredCursePower(ServerPlayer player, double amount) {
        if (!canStoreReserve(player)) {
            return 0.0D;
        }
        double normalizedAmount = Math.max(amount, 0.0D);
        if (normalizedAmount <= 0.0D) {
            return 0.0D;
        }
        double max = resolveStoredCursePowerMax(player);
        double previous = clampStoredRikaCursePower(
                player.getPersistentData().m_128459_(KEY_STORED_RIKA_CURSE_POWER),
                max
        );
        double stored = clampStoredRikaCursePower(previous + normalizedAmount, max);
        if (Double.compare(previous, stored) == 0) {
            return 0.0D;
        }
        player.getPersistentData().m_128347_(KEY_STORED_RIKA_CURSE_POWER, stored);
        OkkotsuRikaHudSyncService.sync(player);
        return stored - previous;
    }

    /**
     * Only power above both the previous value and PlayerCursePowerMAX is stored, e.g. previous
     * 80, max 100 and projected 130 store 30.
     */
    public static double captureOverflow(
            @Nullable Entity entity,
            @Nullable JujutsucraftModVariables.PlayerVariables playerVariables,
            double previousPower,
            double projectedPower
    ) {
        if (!(entity instanceof ServerPlayer player)
                || playerVariables == null
                || projectedPower <= previousPower) {
            return 0.0D;
        }

        double overflow = resolvePositiveOverflow(previousPower, playerVariables.PlayerCursePowerMAX, projectedPower);
        return overflow > 0.0D ? addStoredCursePower(player, overflow) : 0.0D;
    }

    /**
     * Available power is native power plus the ORIMOTO_RIKA bonus or, for RIKA, the reserve; the
     * reserve counts as zero when canDrawReserve fails.
     */
    public static double resolveTechniqueStartAvailablePower(
            Entity entity,
            double nativeEffectivePower
    ) {
        if (!(entity instanceof ServerPlayer player)) {
            return nativeEffectivePower;
        }
        // ORIMOTO_RIKA without technique 5 falls back to NONE, so that bonus needs the technique.
        OkkotsuRikaManifestationKind manifestationKind = resolveManifestationKind(player);
        if (manifestationKind == OkkotsuRikaManifestationKind.ORIMOTO_RIKA
                && !TechniqueSkillResolver.hasTechnique(player, 5)) {
            manifestationKind = OkkotsuRikaManifestationKind.NONE;
        }
        return resolveTechniqueStartAvailablePower(
                nativeEffectivePower,
                manifestationKind,
                canDrawReserve(player) ? resolveStoredCursePower(player) : 0.0D
        );
    }

    /**
     * Pure form of the sum; a negative reserve adds nothing.
     */
    static double resolveTechniqueStartAvailablePower(
            double nativeEffectivePower,
            OkkotsuRikaManifestationKind manifestationKind,
            double storedCursePower
    ) {
        if (manifestationKind == OkkotsuRikaManifestationKind.ORIMOTO_RIKA) {
            return nativeEffectivePower + ORIMOTO_RIKA_EFFECTIVE_POWER;
        }
        if (manifestationKind == OkkotsuRikaManifestationKind.RIKA) {
            return nativeEffectivePower + Math.max(storedCursePower, 0.0D);
        }
        return nativeEffectivePower;
    }

    /**
     * Under Orimoto Rika the whole non-negative spend is reported as covered externally and the
     * reserve is left unchanged.
     */
    public static double consumeExternalPowerForTechniqueStart(Entity entity, double effectiveSpend) {
        if (hasInfiniteOrimotoRikaPower(entity)) {
            return normalizeSpend(effectiveSpend);
        }
        return consumeReserveForTechniqueStart(entity, effectiveSpend);
    }

    /**
     * Returns the part of the spend the reserve covers: stored 40 against a spend of 100 consumes
     * 40 and leaves 0, so 60 stays uncovered here.
     */
    public static double consumeReserveForTechniqueStart(Entity entity, double effectiveSpend) {
        if (!(entity instanceof ServerPlayer player) || !canDrawReserve(player)) {
            return 0.0D;
        }

        double normalizedSpend = normalizeSpend(effectiveSpend);
        if (normalizedSpend <= 0.0D) {
            return 0.0D;
        }

        double stored = resolveStoredCursePower(player);
        double consumed = Math.min(stored, normalizedSpend);
        if (consumed <= 0.0D) {
            return 0.0D;
        }

        player.getPersistentData().m_128347_(KEY_STORED_RIKA_CURSE_POWER, stored - consumed);
        OkkotsuRikaHudSyncService.sync(player);
        return consumed;
    }

    private static double normalizeSpend(double effectiveSpend) {
        return Math.max(effectiveSpend, 0.0D);
    }

    /**
     * Doubles the player's max; the level comes from the nearest owned Rika of either type found
     * by the box search, not the UUID-referenced one, and the Sukuna effect and its amplifier feed
     * the same rule.
     */
    public static double resolveStoredCursePowerMax(ServerPlayer player) {
        JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariablesOrDefault(player);
        LivingEntity rika = findNearestOwnedRika(player);
        double playerLevel = rika == null
                ? variables.PlayerLevel
                : resolvePlayerLevelFromRikaStrengthAmplifier(resolveStrengthAmplifier(rika));
        MobEffectInstance sukunaEffect = player.m_21124_((MobEffect) JujutsucraftModMobEffects.SUKUNA_EFFECT.get());
        double playerMax = CursePowerScalingRules.resolvePlayerCursePowerMax(
                variables.PlayerCurseTechnique,
                variables.PlayerCurseTechnique2,
                variables.PlayerCursePowerFormer,
                playerLevel,
                sukunaEffect != null,
                sukunaEffect == null ? 0 : sukunaEffect.m_19564_()
        );
        return playerMax * 2.0D;
    }

    /**
     * Negative amplifiers floor to level 0.
     */
    static double resolvePlayerLevelFromRikaStrengthAmplifier(int strengthAmplifier) {
        return Math.max(strengthAmplifier, 0);
    }

    /**
     * A negative max counts as 0, so the result always lies between 0 and the non-negative max.
     */
    static double clampStoredRikaCursePower(double amount, double max) {
        return Math.max(0.0D, Math.min(amount, Math.max(max, 0.0D)));
    }

    /**
     * Overflow is measured from the larger of previous and max: previous 120, max 100 and
     * projected 130 give 10.
     */
    static double resolvePositiveOverflow(double previousPower, double maxPower, double projectedPower) {
        if (projectedPower <= previousPower) {
            return 0.0D;
        }
        return Math.max(projectedPower - Math.max(previousPower, maxPower), 0.0D);
    }

    /**
     * Scales the raw spend by the player's share of effective spend, capped at the whole: raw 60,
     * total 200 and player 50 give 15, player 300 gives 60.
     */
    public static double resolvePlayerRawSpendShare(
            double rawSpend,
            double totalEffectiveSpend,
            double playerEffectiveSpend
    ) {
        if (rawSpend <= 0.0D || totalEffectiveSpend <= 0.0D || playerEffectiveSpend <= 0.0D) {
            return 0.0D;
        }
        return rawSpend * Math.min(playerEffectiveSpend, totalEffectiveSpend) / totalEffectiveSpend;
    }

    private static @Nullable Entity findCurrentOwnedRika(ServerPlayer player) {
        String uuid = player.getPersistentData().m_128461_(KEY_RIKA_UUID);
        Entity current = GetEntityFromUUIDProcedure.execute(player.m_9236_(), uuid);
        return isCurrentOwnedRika(player, current) ? current : null;
    }

    /**
     * The type test comes first and rejects null; the friend numbers must match exactly and the
     * candidate's owner UUID must equal the player's.
     */
    private static boolean isCurrentOwnedRika(ServerPlayer player, @Nullable Entity candidate) {
        return isRikaEntity(candidate)
                && candidate.m_6084_()
                && !candidate.m_213877_()
                && Double.compare(
                JjaJujutsucraftRuntimeApi.jjaGetFriendNum(player),
                JjaJujutsucraftRuntimeApi.jjaGetFriendNum(candidate)
        ) == 0
                && player.m_20149_().equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(candidate));
    }

    /**
     * Scans a box of RIKA_SEARCH_RADIUS around the player for Rika types owned by the player,
     * skipping friend-number checks, and keeps the smallest distance; a strict comparison lets the
     * first match win ties, and null means none found.
     */
    private static @Nullable LivingEntity findNearestOwnedRika(ServerPlayer player) {
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        AABB area = player.m_20191_().m_82400_(RIKA_SEARCH_RADIUS);
        for (Entity candidate : player.m_9236_().m_6249_(player, area, OkkotsuRikaReserveService::isRikaEntity)) {
            if (!(candidate instanceof LivingEntity livingEntity)
                    || !player.m_20149_().equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(candidate))) {
                continue;
            }
            double distance = candidate.m_20280_(player);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = livingEntity;
            }
        }
        return nearest;
    }

    /**
     * No strength effect returns 0, the same as the lowest effect level.
     */
    private static int resolveStrengthAmplifier(LivingEntity livingEntity) {
        MobEffectInstance strength = livingEntity.m_21124_(MobEffects.f_19600_);
        return strength == null ? 0 : strength.m_19564_();
    }

    private static boolean isRikaEntity(@Nullable Entity entity) {
        return entity instanceof RikaEntity || entity instanceof Rika2Entity;
    }
}
