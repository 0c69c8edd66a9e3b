package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.jujutsu.progression.WitnessMasteryEligibility;
import com.miravio.jja.jujutsu.progression.witness.NearbyPlayerWitnessService;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Barrierless domain mastery is reserved for an eligible domain user who witnesses a barrierless
 * domain, and granted on that player's next domain expansion: either when the native random roll
 * is made (the reservation fixes it to succeed) or when the expansion starts.
 */
public final class BarrierlessDomainMasteryReservationService {
    public static final ResourceLocation MASTERY_ID = DomainMasteryItemHandler.JJC_MASTERY_OPEN_BARRIER_TYPE_DOMAIN_ID;
    /** The lowest roll, which passes any native chance check. */
    static final double RESERVED_ROLL = 0.0D;

    private BarrierlessDomainMasteryReservationService() {
    }

    public static boolean hasAwarded(@Nullable ServerPlayer player) {
        return player != null && PlayerAdvancementService.has(player, MASTERY_ID);
    }

    public static boolean isReserved(@Nullable Entity entity) {
        return entity != null && EntityPersistentData.get(entity, DomainEntityData.BARRIERLESS_MASTERY_RESERVED);
    }

    /**
     * An owner with a barrierless domain up reserves the mastery for nearby grade-one (or
     * prodigy) players who already master domain expansion.
     */
    public static void observeNearbyBarrierlessDomain(@Nullable Entity owner) {
        if (owner == null || owner.m_9236_().m_5776_() || !DomainExpansionRadiusRuntime.isBarrierlessActive(owner)) {
            return;
        }
        NearbyPlayerWitnessService.forEachNearbyServerPlayer(owner, player -> {
            if (player != owner && !isReserved(player) && !hasAwarded(player)
                    && PlayerAdvancementService.has(player, DomainExpansionProgression.MASTERY_ID)
                    && WitnessMasteryEligibility.hasGradeOneOrProdigy(player)) {
                EntityPersistentData.set(player, DomainEntityData.BARRIERLESS_MASTERY_RESERVED, true);
            }
        });
    }

    public static void maybeAwardFromDeUsed(@Nullable Entity entity) {
        if (entity instanceof ServerPlayer player && isReserved(player) && !hasAwarded(player)) {
            PlayerAdvancementService.award(player, MASTERY_ID);
        }
    }

    public static double resolveReservedRandomRoll(double originalRoll, @Nullable Entity source) {
        return source instanceof ServerPlayer player && isReserved(player) && !hasAwarded(player)
                ? RESERVED_ROLL
                : originalRoll;
    }

    /**
     * The reservation ends once the mastery is granted, however it was granted.
     */
    public static void clearPendingIfAwarded(@Nullable ServerPlayer player, @Nullable ResourceLocation advancementId) {
        if (player != null && MASTERY_ID.equals(advancementId)) {
            EntityPersistentData.clear(player, DomainEntityData.BARRIERLESS_MASTERY_RESERVED);
        }
    }
}
