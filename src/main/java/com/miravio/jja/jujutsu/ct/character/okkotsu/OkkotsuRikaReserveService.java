/*
 * Keeps a per-player reserve of stored cursed energy tied to an owned Rika, and feeds it into
 * technique-start power checks and spends. The manifestation kind comes from the entity whose UUID
 * is saved on the player: a Rika2Entity means RIKA, which lets the reserve be drawn, and a
 * RikaEntity means ORIMOTO_RIKA, which adds a fixed huge power and covers spends without touching
 * the reserve. Energy gained past the player's maximum is banked through captureOverflow, capped
 * at twice a computed player maximum. Writes that go through setStoredCE, addStoredCE or
 * consumeReserveForTechniqueStart are followed by a HUD sync.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class OkkotsuRikaReserveService {
    private static final String KEY_RIKA_UUID = "RIKA_UUID";

    public static final String KEY_STORED_RIKA_CURSE_POWER = "jjaOkkotsuStoredRikaCE";

    /**
     * Added in full to native power under ORIMOTO_RIKA, so start checks see that power as
     * effectively unbounded.
     */
    static final double ORIMOTO_RIKA_EFFECTIVE_POWER = 1_000_000_000_000D;

    /**
     * Inflation applied on every side of the player's bounding box; a Rika outside this box leaves
     * the cap based on the player's own level.
     */
    private static final double RIKA_SEARCH_RADIUS = 128D;

    private OkkotsuRikaReserveService() {
    }

    /**
     * NONE still passes the manifestation test, so overflow can be banked with no Rika summoned;
     * only ORIMOTO_RIKA blocks storing.
     */
    public static boolean canStoreReserve(ServerPlayer player) {
        return player != null && JjcPlayerStates.hasTechnique(player, 5) && PlayerAdvancementService.has(player, OkkotsuRikaRules.SKILL_CURSE_IS_LIFTED_ID)
                && resolveManifestationKind(player) != OkkotsuRikaManifestationKind.ORIMOTO_RIKA;
    }

    public static boolean canDrawReserve(Entity entity) {
        return entity instanceof ServerPlayer player && canStoreReserve(player) && resolveManifestationKind(player) == OkkotsuRikaManifestationKind.RIKA;
    }

    /**
     * Unlike storing, this does not require the curse-lifted skill.
     */
    public static boolean hasInfiniteOrimotoRikaPower(Entity entity) {
        return entity instanceof ServerPlayer player && JjcPlayerStates.hasTechnique(player, 5) && resolveManifestationKind(player) == OkkotsuRikaManifestationKind.ORIMOTO_RIKA;
    }

    /**
     * Only the entity saved under RIKA_UUID counts, and only when isCurrentOwnedRika accepts it;
     * anything else yields NONE.
     */
    public static OkkotsuRikaManifestationKind resolveManifestationKind(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            Entity currentRika = findCurrentOwnedRika(player);
            if (JjcEntityKinds.is(currentRika, JjcEntityKind.Rika2Entity)) {
                return OkkotsuRikaManifestationKind.RIKA;
            } else if (JjcEntityKinds.is(currentRika, JjcEntityKind.RikaEntity)) {
                return OkkotsuRikaManifestationKind.ORIMOTO_RIKA;
            }
            return OkkotsuRikaManifestationKind.NONE;
        }
        return OkkotsuRikaManifestationKind.NONE;
    }

    /**
     * Reading repairs the saved value: if the cap has dropped, for example because Rika moved out
     * of range, the clamped amount is written back, without a HUD sync.
     */
    public static double resolveStoredCE(ServerPlayer player) {
        double max = resolveStoredCEMax(player);
        double current = clampStoredRikaCE(EntityPersistentData.get(player, OkkotsuEntityData.STORED_RIKA_CURSE_POWER).doubleValue(), max);
        if (Double.compare(current, EntityPersistentData.get(player, OkkotsuEntityData.STORED_RIKA_CURSE_POWER).doubleValue()) != 0) {
            EntityPersistentData.set(player, OkkotsuEntityData.STORED_RIKA_CURSE_POWER, Double.valueOf(current));
        }
        return current;
    }

    /**
     * Writes the clamped amount without checking canStoreReserve and returns what was actually
     * stored.
     */
    public static double setStoredCE(ServerPlayer player, double amount) {
        double stored = clampStoredRikaCE(amount, resolveStoredCEMax(player));
        EntityPersistentData.set(player, OkkotsuEntityData.STORED_RIKA_CURSE_POWER, Double.valueOf(stored));
        OkkotsuRikaHudSyncService.sync(player);
        return stored;
    }

    public static double addStoredCE(ServerPlayer player, double amount) {
        if (!canStoreReserve(player)) {
            return 0D;
        }
        // Negative and zero amounts both end up returning 0.
        double normalizedAmount = Math.max(amount, 0D);
        if (normalizedAmount <= 0D) {
            return 0D;
        }

        double max = resolveStoredCEMax(player);
        double previous = clampStoredRikaCE(EntityPersistentData.get(player, OkkotsuEntityData.STORED_RIKA_CURSE_POWER).doubleValue(), max);
        double stored = clampStoredRikaCE(previous + normalizedAmount, max);
        // Already at the cap, nothing is written or synced. With max 100 and previous 90, adding
        // 25 stores 100 and returns 10.
        if (Double.compare(previous, stored) == 0) {
            return 0D;
        }
        EntityPersistentData.set(player, OkkotsuEntityData.STORED_RIKA_CURSE_POWER, Double.valueOf(stored));
        OkkotsuRikaHudSyncService.sync(player);
        return stored - previous;
    }

    /**
     * Returns how much was banked, which can be less than the overflow once the cap is reached.
     */
    public static double captureOverflow(@Nullable Entity entity, @Nullable JjcPlayerState playerVariables, double previousPower, double projectedPower) {
        if (!(entity instanceof ServerPlayer player) || playerVariables == null || projectedPower <= previousPower) {
            return 0D;
        }
        double overflow = resolvePositiveOverflow(previousPower, playerVariables.PlayerCursePowerMAX, projectedPower);
        return overflow > 0D ? addStoredCE(player, overflow) : 0D;
    }

    public static double resolveTechniqueStartAvailablePower(Entity entity, double nativeEffectivePower) {
        if (!(entity instanceof ServerPlayer player)) {
            return nativeEffectivePower;
        }
        OkkotsuRikaManifestationKind manifestationKind = resolveManifestationKind(player);
        // resolveManifestationKind already returned ORIMOTO_RIKA here, so this fallback to NONE
        // applies only when the player lacks technique 5.
        if (manifestationKind == OkkotsuRikaManifestationKind.ORIMOTO_RIKA && !hasInfiniteOrimotoRikaPower(player)) {
            manifestationKind = OkkotsuRikaManifestationKind.NONE;
        }
        // The reserve counts only when it may be drawn; otherwise 0 is passed.
        return resolveTechniqueStartAvailablePower(nativeEffectivePower, manifestationKind, canDrawReserve(player) ? resolveStoredCE(player) : 0D);
    }

    /**
     * For example, native 50 with RIKA and stored 30 gives 80; a negative stored value adds
     * nothing.
     */
    static double resolveTechniqueStartAvailablePower(double nativeEffectivePower, OkkotsuRikaManifestationKind manifestationKind, double storedCE) {
        if (manifestationKind == OkkotsuRikaManifestationKind.ORIMOTO_RIKA) {
            return nativeEffectivePower + ORIMOTO_RIKA_EFFECTIVE_POWER;
        }
        return manifestationKind == OkkotsuRikaManifestationKind.RIKA ? nativeEffectivePower + Math.max(storedCE, 0D) : nativeEffectivePower;
    }

    public static double consumeExternalPowerForTechniqueStart(Entity entity, double effectiveSpend) {
        // Under ORIMOTO_RIKA the whole non-negative spend is reported as covered and the reserve
        // stays unchanged.
        return hasInfiniteOrimotoRikaPower(entity) ? normalizeSpend(effectiveSpend) : consumeReserveForTechniqueStart(entity, effectiveSpend);
    }

    public static double consumeReserveForTechniqueStart(Entity entity, double effectiveSpend) {
        if (!(entity instanceof ServerPlayer player) || !canDrawReserve(player)) {
            return 0D;
        }

        double normalizedSpend = normalizeSpend(effectiveSpend);
        if (normalizedSpend <= 0D) {
            return 0D;
        }

        double stored = resolveStoredCE(player);
        // Partial coverage: with 20 stored and a spend of 50, 20 is consumed, the reserve drops to
        // 0 and 20 is returned.
        double consumed = Math.min(stored, normalizedSpend);
        if (consumed <= 0D) {
            return 0D;
        }

        EntityPersistentData.set(player, OkkotsuEntityData.STORED_RIKA_CURSE_POWER, Double.valueOf(stored - consumed));
        OkkotsuRikaHudSyncService.sync(player);
        return consumed;
    }

    private static double normalizeSpend(double effectiveSpend) {
        return Math.max(effectiveSpend, 0D);
    }

    /**
     * The cap is twice the player's cursed-energy maximum as computed by OkkotsuEnergyAccess.
     */
    public static double resolveStoredCEMax(ServerPlayer player) {
        JjcPlayerState variables = JjcPlayerStates.getOrDefault(player);
        // With an owned Rika nearby, her strength amplifier stands in for the player level.
        LivingEntity rika = findNearestOwnedRika(player);
        double playerLevel = rika == null ? variables.PlayerLevel : resolvePlayerLevelFromRikaStrengthAmplifier(resolveStrengthAmplifier(rika));

        // Whether the Sukuna effect is present, and its amplifier, feed into the maximum; no
        // effect passes false and 0.
        MobEffectInstance sukunaEffect = player.m_21124_(JjcEffects.get(JjcEffect.SUKUNA_EFFECT));
        double playerMax = OkkotsuEnergyAccess.playerCEMax(variables.PlayerCurseTechnique, variables.PlayerCurseTechnique2,
                variables.PlayerCursePowerFormer, playerLevel, sukunaEffect != null, sukunaEffect == null ? 0 : sukunaEffect.m_19564_());
        // For example, a player maximum of 500 allows 1000 stored.
        return playerMax * 2D;
    }

    /**
     * The amplifier is used directly as the level; negative values become 0.
     */
    static double resolvePlayerLevelFromRikaStrengthAmplifier(int strengthAmplifier) {
        return Math.max(strengthAmplifier, 0);
    }

    /**
     * A negative max is treated as 0, so clamp(150, 100) is 100, clamp(-5, 100) is 0 and clamp(10,
     * -3) is 0.
     */
    static double clampStoredRikaCE(double amount, double max) {
        return Math.max(0D, Math.min(amount, Math.max(max, 0D)));
    }

    static double resolvePositiveOverflow(double previousPower, double maxPower, double projectedPower) {
        if (projectedPower <= previousPower) {
            return 0D;
        }
        // Overflow is measured from the higher of previous and max. Previous 80, max 100,
        // projected 130 gives 30; previous 120, projected 130 gives 10.
        return Math.max(projectedPower - Math.max(previousPower, maxPower), 0D);
    }

    /**
     * Scales the raw spend by the player's share of the effective spend, capped at the whole. Raw
     * 40, total 100, player 25 gives 10; player 150 gives 40.
     */
    public static double resolvePlayerRawSpendShare(double rawSpend, double totalEffectiveSpend, double playerEffectiveSpend) {
        if (rawSpend <= 0D || totalEffectiveSpend <= 0D || playerEffectiveSpend <= 0D) {
            return 0D;
        }
        return rawSpend * Math.min(playerEffectiveSpend, totalEffectiveSpend) / totalEffectiveSpend;
    }

    @Nullable
    private static Entity findCurrentOwnedRika(ServerPlayer player) {
        // The saved UUID string is resolved in the player's current level.
        String uuid = player.getPersistentData().m_128461_(KEY_RIKA_UUID);
        Entity current = JjcEntityRelations.resolve(player.m_9236_(), uuid);
        return isCurrentOwnedRika(player, current) ? current : null;
    }

    private static boolean isCurrentOwnedRika(ServerPlayer player, @Nullable Entity candidate) {
        // Must be a Rika kind, alive, not removed, on the same friend number and owned by this
        // player.
        return isRikaEntity(candidate) && candidate.m_6084_() && !candidate.m_213877_()
                && Double.compare(JjcEntityRelations.friendNumber(player), JjcEntityRelations.friendNumber(candidate)) == 0
                && player.m_20149_().equals(JjcEntityRelations.ownerUuid(candidate));
    }

    @Nullable
    private static LivingEntity findNearestOwnedRika(ServerPlayer player) {
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        AABB area = player.m_20191_().m_82400_(RIKA_SEARCH_RADIUS);

        // The predicate keeps only Rika kinds; ownership is checked in the loop, but aliveness and
        // friend number are not checked here.
        for (Entity candidate : player.m_9236_().m_6249_(player, area, OkkotsuRikaReserveService::isRikaEntity)) {
            if (candidate instanceof LivingEntity livingEntity && player.m_20149_().equals(JjcEntityRelations.ownerUuid(candidate))) {
                // Squared distances are compared; the strict less-than keeps the first candidate
                // on ties.
                double distance = candidate.m_20280_(player);
                if (distance < nearestDistance) {
                    nearest = livingEntity;
                    nearestDistance = distance;
                }
            }
        }

        return nearest;
    }

    private static int resolveStrengthAmplifier(LivingEntity livingEntity) {
        // A missing strength effect counts as amplifier 0.
        MobEffectInstance strength = livingEntity.m_21124_(MobEffects.f_19600_);
        return strength == null ? 0 : strength.m_19564_();
    }

    private static boolean isRikaEntity(@Nullable Entity entity) {
        // Either Rika kind counts, which both searches rely on.
        return JjcEntityKinds.is(entity, JjcEntityKind.RikaEntity) || JjcEntityKinds.is(entity, JjcEntityKind.Rika2Entity);
    }
}
