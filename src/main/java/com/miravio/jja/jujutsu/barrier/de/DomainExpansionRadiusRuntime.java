package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Runtime view of a domain's radius: the stored base and current radii, the closed or barrierless
 * state read from the domain expansion effect, and the radius a player changes by holding the
 * expand or shrink key while the domain is up.
 */
public final class DomainExpansionRadiusRuntime {
    /** Radius change per tick while a key is held, kept as fractional progress. */
    static final double MANUAL_RADIUS_STEP_PER_TICK = 0.25D;

    private static final Map<UUID, Direction> HELD_DIRECTIONS = new ConcurrentHashMap<>();

    private DomainExpansionRadiusRuntime() {
    }

    /**
     * Sent by ordinal in JjaDomainRadiusHoldMessage, so the order must stay stable.
     */
    public enum Direction {
        EXPAND(1.0D),
        SHRINK(-1.0D);

        private final double sign;

        Direction(double sign) {
            this.sign = sign;
        }

        @Nullable
        static Direction fromOrdinal(int ordinal) {
            Direction[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
        }
    }

    /**
     * Presence flags tell an absent key from one stored as zero.
     */
    record RuntimeRadiusSnapshot(boolean hasBaseRadius, double baseRadius, boolean hasCurrentRadius,
            double currentRadius) {
        static final RuntimeRadiusSnapshot EMPTY = new RuntimeRadiusSnapshot(false, 0.0D, false, 0.0D);
    }

    static RuntimeRadiusSnapshot captureRuntimeRadii(@Nullable Entity entity) {
        return DomainExpansionRadiusState.captureRuntimeRadii(entity);
    }

    static void restoreRuntimeRadii(@Nullable Entity entity, @Nullable RuntimeRadiusSnapshot snapshot) {
        DomainExpansionRadiusState.restoreRuntimeRadii(entity, snapshot);
    }

    static void setRuntimeRadii(Entity entity, double baseRadius, double currentRadius) {
        DomainExpansionRadiusState.setRuntimeRadii(entity, baseRadius, currentRadius);
    }

    static void clear(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        DomainExpansionRadiusState.clear(entity);
        HELD_DIRECTIONS.remove(entity.m_20148_());
    }

    static double resolveBaseRadius(@Nullable Entity entity, double configuredRadius) {
        return DomainExpansionRadiusState.resolveBaseRadius(entity, configuredRadius);
    }

    static double resolveCurrentRadius(@Nullable Entity entity, double configuredRadius) {
        return DomainExpansionRadiusState.resolveCurrentRadius(entity, configuredRadius);
    }

    /**
     * The radius the owner can still move to: the current one while the domain is up, the base
     * one otherwise.
     */
    static double resolveMovableRadius(@Nullable Entity entity, double configuredRadius) {
        return isDomainActive(entity)
                ? resolveCurrentRadius(entity, configuredRadius)
                : resolveBaseRadius(entity, configuredRadius);
    }

    /**
     * A domain's effect range scales with its current radius while it is up; otherwise the
     * original range stands.
     */
    static double resolveActiveRange(@Nullable LivingEntity entity, double baseRange, double scaledRange) {
        boolean active = isDomainActive(entity) && EntityPersistentData.contains(entity, DomainEntityData.DE_CURRENT_RADIUS);
        double currentRadius = active
                ? resolveCurrentRadius(entity, DomainExpansionConfiguredRadiusSync.getConfiguredRadius())
                : 0.0D;
        return resolveActiveRangeForState(active, currentRadius, baseRange, scaledRange);
    }

    static double resolveActiveRangeForState(boolean domainActive, double currentRange, double baseRange,
            double scaledRange) {
        return domainActive && currentRange > 0.0D ? currentRange * scaledRange : baseRange;
    }

    /**
     * A closed barrier's shell reaches half a block past its radius.
     */
    static double resolveBarrierEnvelopeRadius(double currentRadius) {
        return currentRadius + 0.5D;
    }

    static boolean isClosedDomainActive(@Nullable Entity entity) {
        MobEffectInstance effect = domainEffect(entity);
        return effect != null && effect.m_19564_() <= 0;
    }

    /**
     * Only a domain expansion amplifier above 0 counts as barrierless.
     */
    static boolean isBarrierlessActive(@Nullable Entity entity) {
        MobEffectInstance effect = domainEffect(entity);
        return effect != null && effect.m_19564_() > 0;
    }

    /**
     * Players who hold the anti-open-barrier advancement may shrink their domain below its base.
     */
    static boolean isAntiBarrierlessDomainEligible(@Nullable Entity entity) {
        return entity instanceof ServerPlayer player
                && PlayerAdvancementService.has(player, DomainMasteryItemHandler.JJC_ANTI_OPEN_BARRIER_TYPE_DOMAIN_ID);
    }

    /**
     * Holding a key starts moving the radius; releasing it (or releasing the other key's hold)
     * stops.
     */
    static void setManualRadiusHolding(ServerPlayer player, Direction direction, boolean holding) {
        if (player == null || direction == null) {
            return;
        }
        UUID id = player.m_20148_();
        if (holding) {
            HELD_DIRECTIONS.put(id, direction);
        } else {
            HELD_DIRECTIONS.remove(id, direction);
        }
    }

    /**
     * Moves a held radius one step for this tick, within the bounds of its base. Entities that
     * grew their wall push newly enclosed entities out to it. Returns true when the radius moved.
     */
    static boolean tickAutoShrink(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        Direction direction = HELD_DIRECTIONS.get(entity.m_20148_());
        if (direction == null || !isDomainActive(entity)) {
            EntityPersistentData.clear(entity, DomainEntityData.DE_AUTO_RADIUS_PROGRESS);
            return false;
        }
        double configured = DomainExpansionConfiguredRadiusSync.getConfiguredRadius();
        double base = DomainExpansionRadiusState.ensureBaseRadius(entity, configured);
        double current = resolveCurrentRadius(entity, configured);
        double progress = EntityPersistentData.get(entity, DomainEntityData.DE_AUTO_RADIUS_PROGRESS)
                + MANUAL_RADIUS_STEP_PER_TICK;
        if (progress < 1.0D) {
            EntityPersistentData.set(entity, DomainEntityData.DE_AUTO_RADIUS_PROGRESS, progress);
            return false;
        }
        EntityPersistentData.set(entity, DomainEntityData.DE_AUTO_RADIUS_PROGRESS, progress - 1.0D);
        double next = Math.max(DomainRadiusBoundsPolicy.minimumRadius(entity, base),
                Math.min(DomainRadiusBoundsPolicy.maximumRadius(base), current + direction.sign));
        if (Double.compare(next, current) == 0) {
            return false;
        }
        setRuntimeRadii(entity, base, next);
        Vec3 center = JjcDomainState.center(entity);
        if (entity.m_9236_() instanceof ServerLevel level && center != null) {
            DomainExpansionRadiusEntityDisplacementService.pushCapturableEntitiesOutsideExpandedWall(
                    level, center, current, next, entity.m_20148_());
        }
        return true;
    }

    private static boolean isDomainActive(@Nullable Entity entity) {
        return domainEffect(entity) != null;
    }

    @Nullable
    private static MobEffectInstance domainEffect(@Nullable Entity entity) {
        return entity instanceof LivingEntity living
                ? living.m_21124_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION))
                : null;
    }
}
