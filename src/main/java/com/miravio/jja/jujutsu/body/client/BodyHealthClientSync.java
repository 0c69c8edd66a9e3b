/*
 * Tracks on the client which entities have body health enabled and applies synced body health tags
 * to them. apply handles each sync. A disabled sync clears tracking, overlay and stored state at
 * once. An enabled sync is applied immediately to a loaded living entity, or parked in
 * PENDING_ENTITY_STATES until isEnabled next sees that entity. ENABLED_ENTITY_IDS and the pending
 * map are static and shared, and clearAll empties both along with overlay and HUD state.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyHealthEntityStateStore;
import com.miravio.jja.jujutsu.body.BodyHealthLimbPenaltyService;
import com.miravio.jja.jujutsu.body.BodyHealthStateCodec;
import com.miravio.jja.jujutsu.body.BodyHealthStateRepository;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;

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
     * UUIDs whose latest applied sync enabled body health; isEnabled answers from this set.
     */
    private static final Set<UUID> ENABLED_ENTITY_IDS = new HashSet<>();
    /**
     * Holds at most one parked tag per UUID; a later enabled sync for the same entity replaces the
     * earlier one.
     */
    private static final Map<UUID, PendingBodyHealthSync> PENDING_ENTITY_STATES = new HashMap<>();

    private BodyHealthClientSync() {
    }

    public static void apply(UUID entityId, boolean enabled, CompoundTag bodyHealth) {
        if (entityId == null) {
            return;
        }

        // A null tag becomes an empty one, so decoding always has a tag to read.
        CompoundTag bodyHealthTag = bodyHealth == null ? new CompoundTag() : bodyHealth.m_6426_();
        Entity entity = findEntity(entityId);
        Player player = entity instanceof Player resolvedPlayer ? resolvedPlayer : null;
        // A disabled sync also drops any parked tag, so an older enabled state cannot be applied
        // later through isEnabled.
        if (!enabled) {
            PENDING_ENTITY_STATES.remove(entityId);
            ENABLED_ENTITY_IDS.remove(entityId);
            BodyHealthDamageOverlayState.clear(entityId);
            // HUD visibility resets only when the sync targets the local player.
            if (Minecraft.m_91087_().f_91074_ != null && entityId.equals(Minecraft.m_91087_().f_91074_.m_20148_())) {
                BodyHealthHudVisibilityState.reset();
            }
            // Players have their repository state reset in place, and other living entities have
            // their stored state cleared; in both cases dimensions are refreshed with a null
            // state. An entity that is not found or not living gets only the tracking and overlay
            // cleanup above.
            if (player != null) {
                PlayerBodyHealthState state = BodyHealthStateRepository.get(player);
                if (state != null) {
                    state.reset();
                }
                BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(player, null);
            } else if (entity instanceof LivingEntity livingEntity) {
                BodyHealthEntityStateStore.clearState(livingEntity);
                BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(livingEntity, null);
            }
            return;
        }

        // A found entity that is not a LivingEntity is parked as well; applyPendingState ignores
        // non-living entities, so that entry stays until a disabled sync or clearAll.
        if (entity instanceof LivingEntity livingEntity) {
            PENDING_ENTITY_STATES.remove(entityId);
            applyEnabledState(entityId, livingEntity, bodyHealthTag);
        } else {
            // Entity not loaded yet; applied on the next lookup through isEnabled.
            PENDING_ENTITY_STATES.put(entityId, new PendingBodyHealthSync(bodyHealthTag));
        }
    }

    public static boolean isEnabled(@Nullable Entity entity) {
        // Applying pending state first lets the first lookup after an entity loads both apply its
        // parked tag and report the entity enabled; a null entity yields false.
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
        if (!(entity instanceof LivingEntity livingEntity)) {
            return;
        }

        UUID entityId = entity.m_20148_();
        // Uses remove rather than get, so a parked tag is applied only once.
        PendingBodyHealthSync pending = PENDING_ENTITY_STATES.remove(entityId);
        if (pending != null) {
            applyEnabledState(entityId, livingEntity, pending.bodyHealth());
        }
    }

    private static void applyEnabledState(UUID entityId, LivingEntity livingEntity, CompoundTag bodyHealthTag) {
        Player player = livingEntity instanceof Player resolvedPlayer ? resolvedPlayer : null;
        // The previous state is copied before decoding because, for players, decode writes into
        // the same repository object, and recordSyncedDamage needs old and new states to compare.
        PlayerBodyHealthState previousState = copyState(BodyHealthAccess.getState(livingEntity));
        PlayerBodyHealthState state;
        if (player != null) {
            state = BodyHealthStateRepository.get(player);
            // With no repository state, the method returns before marking the entity enabled; both
            // callers have already removed any parked tag, so this sync is dropped.
            if (state == null) {
                return;
            }
            BodyHealthStateCodec.decode(state, bodyHealthTag);
        } else {
            // Non-players get a fresh state that only feeds the overlay and dimension refresh;
            // BodyHealthEntityStateStore keeps the raw tag.
            state = new PlayerBodyHealthState();
            BodyHealthStateCodec.decode(state, bodyHealthTag);
            BodyHealthEntityStateStore.writeSyncedState(livingEntity, bodyHealthTag);
        }

        ENABLED_ENTITY_IDS.add(entityId);
        BodyHealthDamageOverlayState.recordSyncedDamage(livingEntity, previousState, state);
        BodyHealthLimbPenaltyService.refreshDimensionsIfNeeded(livingEntity, state);
    }

    @Nullable
    private static PlayerBodyHealthState copyState(@Nullable PlayerBodyHealthState source) {
        // A null or uninitialized source gives null, so on a first sync recordSyncedDamage
        // receives no previous state.
        if (source == null || !source.isInitialized()) {
            return null;
        }

        PlayerBodyHealthState copy = new PlayerBodyHealthState();
        copy.copyFrom(source);
        return copy;
    }

    @Nullable
    private static Entity findEntity(UUID entityId) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns null while f_91073_ is null, so a sync arriving then is parked if enabled.
        if (entityId == null || minecraft.f_91073_ == null) {
            return null;
        }

        // The local player is matched without a scan; otherwise every entity m_104735_ yields is
        // compared in turn.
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

    private record PendingBodyHealthSync(CompoundTag bodyHealth) {
        private PendingBodyHealthSync {
            // A null tag is turned into an empty one, so bodyHealth() never returns null to
            // applyEnabledState.
            bodyHealth = bodyHealth == null ? new CompoundTag() : bodyHealth.m_6426_();
        }
    }
}
