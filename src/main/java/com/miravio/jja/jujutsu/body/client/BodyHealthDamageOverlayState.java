/*
 * Keeps, for each entity UUID and body part, a game-time deadline until which that part should be
 * drawn with the damage tint, and answers render-time questions about which packed overlay value
 * to use. recordSyncedDamage compares two synced health states and stamps every part whose health
 * plus absorption fell with "now plus a duration". The resolve methods then choose between the
 * incoming overlay, LivingEntityRenderer.m_115338_ and OverlayTexture.f_118083_. Within this
 * class, expired deadlines are pruned only during isOverlayPartActive lookups, and clear and
 * clearAll drop state outright. The static map is a plain HashMap with no synchronization.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;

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
     * A drop in effective health must exceed this to count as damage, so float rounding between
     * two syncs is ignored.
     */
    private static final float EPSILON = 0.0001F;
    /**
     * Duration in ticks, used only when both f_20917_ and f_20916_ are zero or negative.
     */
    private static final int FALLBACK_OVERLAY_TICKS = 10;
    /**
     * Values are absolute game times, treated as inclusive deadlines, and an entity's inner map is
     * removed once it becomes empty.
     */
    private static final Map<UUID, EnumMap<BodyPart, Long>> OVERLAY_UNTIL_GAME_TIME = new HashMap<>();

    private BodyHealthDamageOverlayState() {
    }

    public static void recordSyncedDamage(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState before, @Nullable PlayerBodyHealthState after) {
        if (entity == null) {
            return;
        }

        EnumSet<BodyPart> damagedParts = detectDamagedParts(before, after);
        if (damagedParts.isEmpty()) {
            return;
        }

        // Example: game time 1000 with f_20917_ 10 and f_20916_ 0 gives until 1010, and the part
        // stays active through tick 1010 because expiry tests until < now.
        long until = resolveGameTime(entity) + resolveOverlayDuration(entity);
        EnumMap<BodyPart, Long> entityOverlays = OVERLAY_UNTIL_GAME_TIME.computeIfAbsent(
                entity.m_20148_(),
                ignored -> new EnumMap<>(BodyPart.class)
        );
        for (BodyPart part : damagedParts) {
            // A later hit overwrites the stored deadline rather than extending it, so it can also
            // move the deadline earlier.
            entityOverlays.put(part, until);
        }
    }

    public static boolean shouldUseDamageOverlay(@Nullable LivingEntity entity, @Nullable BodyPart part) {
        // A recorded deadline alone is not enough: f_20916_ must also be positive.
        return entity != null
                && entity.f_20916_ > 0
                && isOverlayPartActive(entity, part);
    }

    public static int resolvePartOverlay(@Nullable LivingEntity entity, @Nullable BodyPart part, int packedOverlay) {
        if (entity == null) {
            return packedOverlay;
        }

        int vanillaDamageOverlay = resolveVanillaDamageOverlay(entity, packedOverlay);
        // When f_20919_ is positive, every part gets the vanilla overlay whether or not it was
        // recorded as damaged.
        if (entity.f_20919_ > 0) {
            return vanillaDamageOverlay;
        }

        // Otherwise, parts with no active record get f_118083_ even while the entity as a whole is
        // hurt.
        return shouldUseDamageOverlay(entity, part) ? vanillaDamageOverlay : OverlayTexture.f_118083_;
    }

    public static int resolveLayerOverlay(@Nullable LivingEntity entity, int packedOverlay) {
        if (entity == null) {
            return packedOverlay;
        }

        // Per-part records are not consulted here; only the entity's own f_20916_ and f_20919_
        // decide.
        return shouldUseVanillaDamageOverlay(entity)
                ? resolveVanillaDamageOverlay(entity, packedOverlay)
                : OverlayTexture.f_118083_;
    }

    public static int resolveVanillaDamageOverlay(@Nullable LivingEntity entity, int packedOverlay) {
        // Only an incoming value equal to f_118083_ is replaced; any other packed overlay passes
        // through unchanged.
        if (entity == null || packedOverlay != OverlayTexture.f_118083_) {
            return packedOverlay;
        }

        return shouldUseVanillaDamageOverlay(entity)
                ? LivingEntityRenderer.m_115338_(entity, 0.0F)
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

    /**
     * Has side effects: lookups prune expired parts and may remove the entity's whole entry.
     */
    static boolean isOverlayPartActive(@Nullable LivingEntity entity, @Nullable BodyPart part) {
        if (entity == null || part == null) {
            return false;
        }

        EnumMap<BodyPart, Long> entityOverlays = OVERLAY_UNTIL_GAME_TIME.get(entity.m_20148_());
        if (entityOverlays == null) {
            return false;
        }

        Long until = entityOverlays.get(part);
        if (until == null) {
            // A missing part still triggers a sweep of the entity's other expired parts, so stale
            // maps do not linger.
            cleanupExpired(entity, entityOverlays);
            return false;
        }

        // Strict comparison keeps the deadline tick itself active.
        if (until < resolveGameTime(entity)) {
            entityOverlays.remove(part);
            cleanupIfEmpty(entity.m_20148_(), entityOverlays);
            return false;
        }

        return true;
    }

    private static boolean shouldUseVanillaDamageOverlay(LivingEntity entity) {
        return entity.f_20916_ > 0
                || entity.f_20919_ > 0;
    }

    /**
     * Example: head at 10 health plus 2 absorption before and 9 plus 2 after gives a drop of 1,
     * which is above EPSILON, so HEAD is added. A loss of absorption alone also counts, and
     * healing or unchanged values do not. Parts that are inactive in the after state are skipped.
     * Either state being null or uninitialized gives an empty set.
     */
    static EnumSet<BodyPart> detectDamagedParts(
            @Nullable PlayerBodyHealthState before,
            @Nullable PlayerBodyHealthState after
    ) {
        EnumSet<BodyPart> damagedParts = EnumSet.noneOf(BodyPart.class);
        if (before == null
                || after == null
                || !before.isInitialized()
                || !after.isInitialized()) {
            return damagedParts;
        }

        for (BodyPart part : BodyPart.values()) {
            if (!after.isPartActive(part)) {
                continue;
            }

            float beforeEffectiveHealth = before.getHealth(part) + before.getAbsorption(part);
            float afterEffectiveHealth = after.getHealth(part) + after.getAbsorption(part);
            if (beforeEffectiveHealth - afterEffectiveHealth > EPSILON) {
                damagedParts.add(part);
            }
        }

        return damagedParts;
    }

    private static int resolveOverlayDuration(LivingEntity entity) {
        // Uses the larger of the two fields; for example, 0 and 8 give 8 ticks.
        int vanillaDuration = Math.max(entity.f_20917_, entity.f_20916_);
        return vanillaDuration > 0 ? vanillaDuration : FALLBACK_OVERLAY_TICKS;
    }

    private static long resolveGameTime(LivingEntity entity) {
        return entity.m_9236_().m_46467_();
    }

    private static void cleanupExpired(LivingEntity entity, EnumMap<BodyPart, Long> entityOverlays) {
        long gameTime = resolveGameTime(entity);
        entityOverlays.entrySet().removeIf(entry -> entry.getValue() < gameTime);
        cleanupIfEmpty(entity.m_20148_(), entityOverlays);
    }

    private static void cleanupIfEmpty(UUID entityId, EnumMap<BodyPart, Long> entityOverlays) {
        if (entityOverlays.isEmpty()) {
            OVERLAY_UNTIL_GAME_TIME.remove(entityId);
        }
    }
}
