package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Life of shadow blocks and of the shadow technique: casting while the key is held, ownership,
 * storage access, and restoring the replaced block once the owner stops keeping a shadow alive.
 */
public final class MegumiShadowLifecycle {
    static final int MEGUMI_TECHNIQUE_ID = 6;
    static final int SHADOW_SKILL_ID = 616;
    /** A shadow the owner has not touched for this many ticks gives the replaced block back. */
    static final long SHADOW_LIFETIME_TICKS = 200L;
    /** While the owner is sunk in its shadow, its shadows this close stay. */
    static final double OWNER_KEEP_RADIUS = 16.0D;

    /** Shadow positions per owner, per dimension. Runtime only; block entities hold the truth. */
    private static final Map<UUID, Set<ShadowKey>> SHADOWS_BY_OWNER = new HashMap<>();
    /** Shadow positions whose storage is open, per owner. */
    private static final Map<UUID, Set<BlockPos>> OPEN_STORAGE = new HashMap<>();

    private MegumiShadowLifecycle() {
    }

    /** Per-player server tick: the held technique spreads the shadow, and so does immersion. */
    static void tickOwner(ServerPlayer player) {
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        if (isShadowTechniqueActive(player) || MegumiShadowImmersionService.isShadowImmersionActive(player)) {
            MegumiShadowPlacement.expandAroundOwner(level, player);
        }
    }

    /**
     * On key release the shadow is cast at the look target (or under the caster with the branch
     * input), then the skill ends like any other held technique.
     */
    public static void releaseShadowTechnique(@Nullable Entity entity) {
        if (!isShadowTechniqueActive(entity)) {
            return;
        }
        if (entity.m_9236_() instanceof ServerLevel level) {
            MegumiShadowPlacement.placeAtLookTarget(level, entity);
        }
        entity.getPersistentData().m_128347_("skill", 0.0D);
        entity.getPersistentData().m_128347_("cnt1", 0.0D);
        if (entity instanceof LivingEntity living) {
            living.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
        }
    }

    static boolean isShadowTechniqueActive(@Nullable Entity entity) {
        return entity != null && JjcTechniqueState.currentSkillId(entity) == SHADOW_SKILL_ID
                && MegumiShadowTechniqueSelectionService.hasShadowUnlock(entity);
    }

    /** Shadows cast while the owner's own domain is expanded belong to the domain. */
    public static boolean isDomainShadowSource(@Nullable Entity owner) {
        return owner instanceof LivingEntity living
                && living.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION))
                && JjcPlayerStates.hasTechnique(living, MEGUMI_TECHNIQUE_ID);
    }

    public static boolean isOwnedShadowBlock(BlockGetter level, BlockPos pos, UUID ownerId) {
        return level != null && level.m_7702_(pos) instanceof ShadowBlockEntity shadow && shadow.isOwnedBy(ownerId);
    }

    /**
     * Server-side shadow blocks cast by an owner (not by a domain) are managed here, so barrier
     * restoration must leave them alone.
     */
    public static boolean isManagedOwnerShadowBlock(LevelAccessor world, BlockPos pos) {
        return world != null && !world.m_5776_()
                && world.m_7702_(pos) instanceof ShadowBlockEntity shadow
                && shadow.ownerId() != null && !shadow.domainSource();
    }

    public static void registerOwnerShadow(ServerLevel level, BlockPos pos, UUID ownerId) {
        SHADOWS_BY_OWNER.computeIfAbsent(ownerId, id -> new HashSet<>())
                .add(new ShadowKey(level.m_46472_(), pos.m_7949_()));
    }

    /** Empties a container before its block entity is snapshotted away, so nothing drops. */
    public static void clearContainerContents(@Nullable BlockEntity blockEntity) {
        if (blockEntity instanceof Container container) {
            container.m_6211_();
        }
    }

    public static void updateContainerOutputSignal(ServerLevel level, BlockPos pos, BlockState replacedState) {
        level.m_46717_(pos, replacedState.m_60734_());
        level.m_46717_(pos, level.m_8055_(pos).m_60734_());
    }

    /** Only the owner opens a shadow's storage, and only on the server. */
    public static boolean tryOpenStorage(Level level, BlockPos pos, Player player) {
        if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer)
                || !isOwnedShadowBlock(level, pos, player.m_20148_())) {
            return false;
        }
        MegumiShadowStorageService.open(serverPlayer, pos);
        return true;
    }

    public static void onStorageOpened(@Nullable Player player, BlockPos sourcePos) {
        if (player != null) {
            OPEN_STORAGE.computeIfAbsent(player.m_20148_(), id -> new HashSet<>()).add(sourcePos.m_7949_());
        }
    }

    public static void onStorageClosed(@Nullable Player player, BlockPos sourcePos) {
        if (player == null) {
            return;
        }
        Set<BlockPos> open = OPEN_STORAGE.get(player.m_20148_());
        if (open != null) {
            open.remove(sourcePos.m_7949_());
            if (open.isEmpty()) {
                OPEN_STORAGE.remove(player.m_20148_());
            }
        }
    }

    public static void swapHotbarWithShadowStorage(ServerPlayer player, int hotbarSlot) {
        if (player != null && MegumiShadowTechniqueSelectionService.hasShadowUnlock(player)
                && !MegumiTechniqueContext.shouldBlockManagement(player)) {
            MegumiShadowStorageService.swapHotbarWithTopRow(player, hotbarSlot);
        }
    }

    /**
     * Moves and captures entities inside the shadow, and gives the replaced block back once the
     * owner is gone, a domain shadow's domain ends, or the owner has left it untouched too long.
     */
    public static void tickShadowBlock(Level level, BlockPos pos, BlockState state, ShadowBlockEntity shadow) {
        if (!(level instanceof ServerLevel serverLevel) || shadow == null) {
            return;
        }
        UUID ownerId = shadow.ownerId();
        if (ownerId == null) {
            restore(serverLevel, pos, shadow);
            return;
        }
        long gameTime = serverLevel.m_46467_();
        Entity owner = serverLevel.m_8791_(ownerId);
        boolean keep;
        if (shadow.domainSource()) {
            keep = isDomainShadowSource(owner);
        } else {
            keep = gameTime - shadow.lastOwnerTouch() <= SHADOW_LIFETIME_TICKS
                    || isStorageOpen(ownerId, pos)
                    || (owner != null && owner.m_6084_()
                    && owner.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D)
                    <= OWNER_KEEP_RADIUS * OWNER_KEEP_RADIUS
                    && MegumiShadowCollision.isEntityInsideOwnedShadow(serverLevel, owner, ownerId));
        }
        if (!keep) {
            restore(serverLevel, pos, shadow);
            return;
        }
        MegumiShadowCollision.tickLivingEntities(serverLevel, new AABB(pos).m_82363_(0.0D, 1.0D, 0.0D),
                ownerId, gameTime);
    }

    private static boolean isStorageOpen(UUID ownerId, BlockPos pos) {
        Set<BlockPos> open = OPEN_STORAGE.get(ownerId);
        return open != null && open.contains(pos.m_7949_());
    }

    /** Puts back the replaced block and its block-entity data, then lifts anyone stuck in it. */
    private static void restore(ServerLevel level, BlockPos pos, ShadowBlockEntity shadow) {
        UUID ownerId = shadow.ownerId();
        if (ownerId != null) {
            Set<ShadowKey> owned = SHADOWS_BY_OWNER.get(ownerId);
            if (owned != null) {
                owned.remove(new ShadowKey(level.m_46472_(), pos.m_7949_()));
                if (owned.isEmpty()) {
                    SHADOWS_BY_OWNER.remove(ownerId);
                }
            }
        }
        BlockState original = shadow.originalState();
        CompoundTag blockEntityTag = shadow.originalBlockEntityTag();
        if (!level.m_7731_(pos, original, 3)) {
            return;
        }
        if (blockEntityTag != null) {
            BlockEntity restored = level.m_7702_(pos);
            if (restored != null) {
                restored.m_142466_(blockEntityTag);
                restored.m_6596_();
            }
        }
        if (!original.m_60742_(level, pos, CollisionContext.m_82749_()).m_83281_()) {
            for (Entity entity : level.m_6443_(Entity.class, new AABB(pos), Entity::m_6084_)) {
                MegumiShadowCollision.moveEntityUpToCollisionFreeSpace(level, entity);
            }
        }
    }

    private record ShadowKey(ResourceKey<Level> dimension, BlockPos pos) {
    }
}
