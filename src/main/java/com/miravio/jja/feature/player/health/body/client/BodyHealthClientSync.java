/*
 * Keeps the client's record of which entities have body-health sync enabled and applies the
 * body-health state the server sends for each. apply is the entry point. A disable clears every
 * trace of the entity. An enable is applied at once when the UUID resolves to a LivingEntity, and
 * otherwise is parked in PENDING_ENTITY_STATES. isEnabled drains any parked tag for the entity it
 * is asked about, so a sync that arrives before its entity exists takes effect the first time that
 * entity is queried. Each applied sync hands a before and after snapshot to
 * BodyHealthDamageOverlayState and then refreshes dimensions through BodyHealthLimbPenaltyService.
 */
package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.feature.player.health.body.BodyHealthAccess;
import com.miravio.jja.feature.player.health.body.BodyHealthEntityStateStore;
import com.miravio.jja.feature.player.health.body.BodyHealthLimbPenaltyService;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class BodyHealthClientSync {
    /**
     * UUIDs whose state has actually been applied; an entity with only a parked tag is not in this
     * set yet.
     */
    private static final Set<UUID> ENABLED_ENTITY_IDS = new HashSet<>();
    /**
     * Holds one parked tag per UUID, so a newer sync replaces an older one; an entry leaves when
     * it is applied, on disable or on clearAll.
     */
    private static final Map<UUID, PendingBodyHealthSync> PENDING_ENTITY_STATES = new HashMap<>();

    private BodyHealthClientSync() {
    }

    public static void apply(UUID entityId, boolean enabled, CompoundTag bodyHealth) {
        if (entityId == null) {
            return;
        }

        // A null payload becomes an empty CompoundTag, so readFrom and the pending record never
        // receive null.
        CompoundTag tag = bodyHealth == null ? new CompoundTag() : bodyHealth.m_6426_();
        Entity entity = findEntity(entityId);
        Player player = entity instanceof Player resolvedPlayer ? resolvedPlayer : null;

        if (!enabled) {
            // The parked tag goes first so a later isEnabled call cannot revive state that this
            // disable has just cleared.
            PENDING_ENTITY_STATES.remove(entityId);
            ENABLED_ENTITY_IDS.remove(entityId);
            BodyHealthDamageOverlayState.clear(entityId);
            // HUD visibility belongs to the local f_91074_, so it is reset only when the disabled
            // id is that entity.
            if (Minecraft.m_91087_().f_91074_ != null && entityId.equals(Minecraft.m_91087_().f_91074_.m_20148_())) {
                BodyHealthHudVisibilityState.reset();
            }
            if (player != null) {
                PlayerBodyHealthState state = JjaPlayerStateApi.getBodyHealthState(player);
                if (state != null) {
                    state.reset();
                }
                // The null state passed here follows the reset above, so dimensions are recomputed
                // with no body-health state.
                BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(player, null);
            } else if (entity instanceof LivingEntity livingEntity) {
                BodyHealthEntityStateStore.clearState(livingEntity);
                BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(livingEntity, null);
            }
            return;
        }

        if (entity instanceof LivingEntity livingEntity) {
            PENDING_ENTITY_STATES.remove(entityId);
            applyEnabledState(entityId, livingEntity, tag);
            return;
        }

        // Reached when no entity is found or it is not a LivingEntity; only a LivingEntity later
        // passed to isEnabled drains this entry.
        PENDING_ENTITY_STATES.put(entityId, new PendingBodyHealthSync(tag));
    }

    /**
     * Not a pure query: it may apply a parked sync first, so the answer reflects tags that arrived
     * before the entity loaded.
     */
    public static boolean isEnabled(@Nullable Entity entity) {
        applyPendingState(entity);
        return entity != null && ENABLED_ENTITY_IDS.contains(entity.m_20148_());
    }

    public static void clearAll() {
        ENABLED_ENTITY_IDS.clear();
        PENDING_ENTITY_STATES.clear();
        BodyHealthDamageOverlayState.clearAll();
        BodyHealthHudVisibilityState.reset();
    }

    private static void applyPendingState(@Nullable Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            UUID entityId = entity.m_20148_();
            // The tag is removed before applying, so it is consumed even when applyEnabledState
            // returns early for a player without state.
            PendingBodyHealthSync pending = PENDING_ENTITY_STATES.remove(entityId);
            if (pending != null) {
                applyEnabledState(entityId, livingEntity, pending.bodyHealth());
            }
        }
    }

    /**
     * Players get the tag read into the state object from JjaPlayerStateApi, and if there is none
     * the entity is not marked enabled. Other living entities get a fresh state built from the
     * tag, and the tag itself is stored through BodyHealthEntityStateStore.
     */
    private static void applyEnabledState(UUID entityId, LivingEntity livingEntity, CompoundTag tag) {
        Player player = livingEntity instanceof Player resolvedPlayer ? resolvedPlayer : null;
        // The snapshot is taken before readFrom or writeSyncedState run, so the overlay comparison
        // sees the values from before this sync.
        PlayerBodyHealthState previousState = copyState(BodyHealthAccess.getState(livingEntity));
        PlayerBodyHealthState state;

        if (player != null) {
            state = JjaPlayerStateApi.getBodyHealthState(player);
            if (state == null) {
                return;
            }
            state.readFrom(tag);
        } else {
            state = new PlayerBodyHealthState();
            state.readFrom(tag);
            BodyHealthEntityStateStore.writeSyncedState(livingEntity, tag);
        }
        ENABLED_ENTITY_IDS.add(entityId);
        BodyHealthDamageOverlayState.recordSyncedDamage(livingEntity, previousState, state);
        BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(livingEntity, state);
    }

    @Nullable
    private static PlayerBodyHealthState copyState(@Nullable PlayerBodyHealthState state) {
        // Returning null for an uninitialized state makes detectDamagedParts report nothing, so a
        // first sync never triggers a damage flash.
        if (state == null || !state.isInitialized()) {
            return null;
        }

        PlayerBodyHealthState copy = new PlayerBodyHealthState();
        copy.copyFrom(state);
        return copy;
    }

    @Nullable
    private static Entity findEntity(UUID entityId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (entityId == null || minecraft.f_91073_ == null) {
            return null;
        }

        // The local f_91074_ is matched first so its lookup skips the loop over every entity in
        // m_104735_.
        if (minecraft.f_91074_ != null && entityId.equals(minecraft.f_91074_.m_20148_())) {
            return minecraft.f_91074_;
        }

        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entityId.equals(entity.m_20148_())) {
                return entity;
            }
        }

        return null;
    }

    /**
     * The compact constructor replaces a null tag with an empty one, so pending.bodyHealth() is
     * never null.
     */
    private record PendingBodyHealthSync(CompoundTag bodyHealth) {
        private PendingBodyHealthSync {
            bodyHealth = bodyHealth == null ? new CompoundTag() : bodyHealth.m_6426_();
        }
    }
}
