/*
 * Records, per entity UUID and BodyPart, the game time until which a damage overlay should show,
 * and picks the packed overlay value each body part or render layer is drawn with.
 * BodyHealthClientSync feeds recordSyncedDamage with the state before and after each sync. Parts
 * whose health plus absorption dropped get a deadline. Render code then calls resolvePartOverlay
 * or resolveLayerOverlay, which combine f_20916_ and f_20919_ with those deadlines. Expired
 * deadlines are pruned lazily during lookups rather than on a timer.
 */
package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class BodyHealthDamageOverlayState {
    /**
     * Tolerance for float noise: a drop from 10.0 to 9.99995 is 0.00005 and is not counted as
     * damage.
     */
    private static final float EPSILON = 0.0001F;
    /**
     * Used when neither f_20917_ nor f_20916_ is positive, so a recorded hit still shows for some
     * ticks.
     */
    private static final int FALLBACK_OVERLAY_TICKS = 10;
    /**
     * A stored deadline is inclusive: the part stays active while game time is at or below it.
     */
    private static final Map<UUID, EnumMap<BodyPart, Long>> OVERLAY_UNTIL_GAME_TIME = new HashMap<>();

    private BodyHealthDamageOverlayState() {
    }

    public static void recordSyncedDamage(@Nullable LivingEntity livingEntity,
                                          @Nullable PlayerBodyHealthState previous,
                                          @Nullable PlayerBodyHealthState current) {
        if (livingEntity == null) {
            return;
        }

        EnumSet<BodyPart> damagedParts = detectDamagedParts(previous, current);
        if (damagedParts.isEmpty()) {
            return;
        }

        // With game time 1000, f_20917_ 10 and f_20916_ 8, the deadline is 1010. A repeated hit
        // overwrites and so extends it.
        long untilGameTime = resolveGameTime(livingEntity) + resolveOverlayDuration(livingEntity);
        EnumMap<BodyPart, Long> activeParts = OVERLAY_UNTIL_GAME_TIME.computeIfAbsent(livingEntity.m_20148_(), ignored -> new EnumMap<>(BodyPart.class));
        for (BodyPart part : damagedParts) {
            activeParts.put(part, untilGameTime);
        }
    }

    /**
     * Needs both a positive f_20916_ and a live deadline, so the overlay ends when either runs
     * out.
     */
    public static boolean shouldUseDamageOverlay(@Nullable LivingEntity livingEntity, @Nullable BodyPart part) {
        return livingEntity != null
                && livingEntity.f_20916_ > 0
                && isOverlayPartActive(livingEntity, part);
    }

    public static int resolvePartOverlay(@Nullable LivingEntity livingEntity, @Nullable BodyPart part, int packedOverlay) {
        if (livingEntity == null) {
            return packedOverlay;
        }

        int vanillaDamageOverlay = resolveVanillaDamageOverlay(livingEntity, packedOverlay);
        // While f_20919_ is positive, every part gets the vanilla overlay whatever its deadline
        // says.
        if (livingEntity.f_20919_ > 0) {
            return vanillaDamageOverlay;
        }

        // Parts with no live deadline are forced to OverlayTexture.f_118083_, which suppresses the
        // whole-body flash on undamaged parts.
        return shouldUseDamageOverlay(livingEntity, part) ? vanillaDamageOverlay : OverlayTexture.f_118083_;
    }

    /**
     * Layers are not tied to a part, so they follow only f_20916_ and f_20919_.
     */
    public static int resolveLayerOverlay(@Nullable LivingEntity livingEntity, int packedOverlay) {
        if (livingEntity == null) {
            return packedOverlay;
        }

        return shouldUseVanillaDamageOverlay(livingEntity)
                ? resolveVanillaDamageOverlay(livingEntity, packedOverlay)
                : OverlayTexture.f_118083_;
    }

    public static int resolveVanillaDamageOverlay(@Nullable LivingEntity livingEntity, int packedOverlay) {
        // Only the value OverlayTexture.f_118083_ is replaced; any other incoming overlay is
        // passed through unchanged.
        if (livingEntity == null || packedOverlay != OverlayTexture.f_118083_) {
            return packedOverlay;
        }

        return shouldUseVanillaDamageOverlay(livingEntity)
                ? LivingEntityRenderer.m_115338_(livingEntity, 0.0F)
                : packedOverlay;
    }

    public static void clear(UUID entityId) {
        if (entityId != null) {
            OVERLAY_UNTIL_GAME_TIME.remove(entityId);
        }
    }

    public static void clearAll() {
        OVERLAY_UNTIL_GAME_TIME.clear();
    }

    static boolean isOverlayPartActive(@Nullable LivingEntity livingEntity, @Nullable BodyPart part) {
        if (livingEntity == null || part == null) {
            return false;
        }

        EnumMap<BodyPart, Long> activeParts = OVERLAY_UNTIL_GAME_TIME.get(livingEntity.m_20148_());
        if (activeParts == null) {
            return false;
        }

        Long untilGameTime = activeParts.get(part);
        if (untilGameTime == null) {
            // A missing part is used as a chance to drop every expired deadline of this entity.
            cleanupExpired(livingEntity, activeParts);
            return false;
        }

        // The comparison is strict: a deadline of 1010 is still active at game time 1010 and is
        // removed at 1011.
        if (untilGameTime < resolveGameTime(livingEntity)) {
            activeParts.remove(part);
            cleanupIfEmpty(livingEntity.m_20148_(), activeParts);
            return false;
        }

        return true;
    }

    private static boolean shouldUseVanillaDamageOverlay(LivingEntity livingEntity) {
        return livingEntity.f_20916_ > 0 || livingEntity.f_20919_ > 0;
    }

    static EnumSet<BodyPart> detectDamagedParts(@Nullable PlayerBodyHealthState previous,
                                                @Nullable PlayerBodyHealthState current) {
        EnumSet<BodyPart> damagedParts = EnumSet.noneOf(BodyPart.class);
        // Null or uninitialized snapshots on either side yield no parts, so nothing is flagged.
        if (previous == null || current == null || !previous.isInitialized() || !current.isInitialized()) {
            return damagedParts;
        }

        for (BodyPart part : BodyPart.values()) {
            // Parts that are inactive in the current state are skipped even if their values
            // dropped.
            if (!current.isPartActive(part)) {
                continue;
            }

            // Absorption is summed with health, so losing absorption alone counts: 6+2=8 before
            // and 6+0=6 after gives a drop of 2, which is above EPSILON.
            float before = previous.getHealth(part) + previous.getAbsorption(part);
            float after = current.getHealth(part) + current.getAbsorption(part);
            if (before - after > EPSILON) {
                damagedParts.add(part);
            }
        }

        return damagedParts;
    }

    private static int resolveOverlayDuration(LivingEntity livingEntity) {
        // The larger of the two fields wins, and the fallback is used only if both are zero or
        // negative.
        int duration = Math.max(livingEntity.f_20917_, livingEntity.f_20916_);
        return duration > 0 ? duration : FALLBACK_OVERLAY_TICKS;
    }

    private static long resolveGameTime(LivingEntity livingEntity) {
        return livingEntity.m_9236_().m_46467_();
    }

    private static void cleanupExpired(LivingEntity livingEntity, EnumMap<BodyPart, Long> activeParts) {
        long gameTime = resolveGameTime(livingEntity);
        activeParts.entrySet().removeIf(entry -> entry.getValue() < gameTime);
        cleanupIfEmpty(livingEntity.m_20148_(), activeParts);
    }

    private static void cleanupIfEmpty(UUID entityId, EnumMap<BodyPart, Long> activeParts) {
        // Dropping emptied maps stops OVERLAY_UNTIL_GAME_TIME from keeping a key for every entity
        // ever hit.
        if (activeParts.isEmpty()) {
            OVERLAY_UNTIL_GAME_TIME.remove(entityId);
        }
    }
}
