/*
 * Keeps every active curtain in a static map keyed by owner UUID and takes it through casting,
 * per-tick upkeep and teardown. use() either charges the cast cost and adds an ActiveCurtain in
 * the FORMING phase, or releases the curtain already up. tick(), run once per server tick,
 * releases curtains whose owner cannot keep them, charges upkeep, and raises shell slices until
 * the curtain turns ACTIVE. Pass-through queries map a shell block to its curtain through the
 * placed set and then apply the pass-through rules. Every change is followed by a full resync, so
 * each player's curtain list and shell override stay current.
 */
package com.miravio.jja.jujutsu.barrier.curtain;

import com.miravio.jja.combat.targeting.RegisteredCombatTargets;
import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.player.jjc.JjcPlayerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side curtains: one per owner, a sphere shell of curtain blocks raised around the point
 * where it was cast. The shell is raised a slice at a time, costs cursed energy to cast and to
 * keep up, and is taken down again when the owner releases it, leaves, dies or runs dry.
 */
public final class CurtainRuntimeService {
    /** Shell blocks placed per tick while a curtain is forming. */
    static final int SHELL_BLOCKS_PER_TICK = 2048;

    /**
     * Insertion order is kept, so tick, shell-owner lookup and the visual lists walk curtains in
     * the order they were cast.
     */
    private static final Map<UUID, ActiveCurtain> CURTAINS = new LinkedHashMap<>();
    /**
     * Per-player shell visibility choice; players missing from the map read AUTO. Entries go when
     * the player logs out or the server stops.
     */
    private static final Map<UUID, CurtainShellVisibilityOverride> SHELL_OVERRIDES = new HashMap<>();

    private CurtainRuntimeService() {}

    /**
     * Casts the player's curtain, or releases it when one is already up. Returns whether anything
     * changed.
     */
    public static boolean use(ServerPlayer player) {
        // A second use while a curtain is up acts as a toggle: it releases the curtain and charges
        // nothing.
        ActiveCurtain existing = CURTAINS.get(player.m_20148_());
        if (existing != null) {
            release(player.m_9236_().m_7654_(), existing);
            CurtainSyncService.syncAllPlayers(player.m_9236_().m_7654_());
            return true;
        }
        int radius = CurtainStateRepository.radius(player);
        JjcPlayerState state = JjaCEAccountingService.resolvePlayerVariables(player);
        double cost = JjaCEAccountingService.resolveAdjustedSpendCost(player, state, CurtainCostRules.resolveCECost(radius));
        // The cost comes from the stored radius before ActiveCurtain clamps it to 1 or more.
        // Creative players skip both this check and the spend.
        if (!player.m_7500_() && JjaCEAccountingService.resolveEffectivePower(player, 0.0D) < cost) {
            player.m_5661_(Component.m_237115_("message.jja.curtain.not_enough_ce"), true);
            return false;
        }
        if (!player.m_7500_()) {
            JjaCEAccountingService.queueRawSpend(state, cost);
        }
        // The centre is fixed at the block under the player's position at cast time; the shell
        // does not follow the player.
        ActiveCurtain curtain = new ActiveCurtain(player.m_20148_(), player.m_9236_().m_46472_(),
                BlockPos.m_274446_(player.m_20182_()), radius);
        CURTAINS.put(curtain.ownerId, curtain);
        CurtainSyncService.syncAllPlayers(player.m_9236_().m_7654_());
        return true;
    }

    /**
     * Flips what the player sees of curtain shells, from what is effectively visible now.
     */
    public static boolean toggleShellVisibility(ServerPlayer player) {
        // visible holds only when the override leaves the default BLACK as BLACK and the player
        // can pass no curtain in its level, so the new override flips what the player actually
        // sees rather than cycling the stored value.
        boolean visible = shellOverride(player).apply(CurtainShellVisionMode.BLACK) == CurtainShellVisionMode.BLACK
                && !canPlayerPassAnyCurtain(player);
        SHELL_OVERRIDES.put(player.m_20148_(), CurtainShellVisibilityOverride.toggleFromEffectiveVisibility(visible));
        CurtainSyncService.syncToPlayer(player);
        return true;
    }

    /**
     * Client levels ask the installed client query; server levels check the curtain that owns
     * the shell block at pos. A shell block no curtain claims lets no one through.
     */
    public static boolean canEntityPassThroughShell(@Nullable BlockGetter level, BlockPos pos, @Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            // Client levels are answered from the last synced snapshot, and only for entities
            // whose own level is client side.
            return entity.m_9236_().m_5776_() && CurtainClientQueries.canLocalPlayerPassThroughShell(entity, pos);
        }
        ActiveCurtain curtain = findShellOwner(serverLevel.m_46472_(), pos);
        if (curtain == null) {
            // A shell block no curtain claims still lets a complete physical gifted body through.
            return CurtainViewerRules.isCompletePhysicalGifted(entity);
        }
        return canPass(serverLevel, curtain, entity);
    }

    /**
     * No mob spawns naturally inside a curtain.
     */
    public static boolean allowsNaturalSpawn(ServerLevel level, double x, double y, double z) {
        Vec3 position = new Vec3(x, y, z);
        for (ActiveCurtain curtain : CURTAINS.values()) {
            // Uses the open-sphere test of contains, so a point exactly at the radius counts as
            // outside.
            if (curtain.dimension == level.m_46472_() && curtain.contains(position)) {
                return false;
            }
        }
        return true;
    }

    static void tick(@Nullable MinecraftServer server) {
        if (server == null || CURTAINS.isEmpty()) {
            return;
        }
        boolean changed = false;
        // Iterates a copy because release removes curtains from CURTAINS during the loop.
        for (Iterator<ActiveCurtain> iterator = new ArrayList<>(CURTAINS.values()).iterator(); iterator.hasNext(); ) {
            ActiveCurtain curtain = iterator.next();
            ServerLevel level = server.m_129880_(curtain.dimension);
            ServerPlayer owner = server.m_6846_().m_11259_(curtain.ownerId);
            // A missing level, an offline or dead owner, or an owner now in another dimension all
            // end the curtain.
            if (level == null || owner == null || !owner.m_6084_() || owner.m_9236_() != level) {
                release(server, curtain);
                changed = true;
                continue;
            }
            if (!owner.m_7500_()) {
                JjcPlayerState state = JjaCEAccountingService.resolvePlayerVariables(owner);
                // Upkeep is checked before spending: zero or negative effective power ends the
                // curtain, while any positive pool still pays a full tick's cost.
                if (JjaCEAccountingService.resolveEffectivePower(owner, 0.0D) <= 0.0D) {
                    release(server, curtain);
                    changed = true;
                    continue;
                }
                JjaCEAccountingService.queueRawSpend(state, CurtainCostRules.MAINTENANCE_CURSE_POWER_COST_PER_TICK);
            }
            // Blocks are placed only while FORMING; an ACTIVE curtain never refills shell blocks
            // broken later.
            if (curtain.phase == CurtainPhase.FORMING && curtain.raiseShell(level)) {
                curtain.phase = CurtainPhase.ACTIVE;
                changed = true;
            }
        }
        // At most one resync per tick, however many curtains changed.
        if (changed) {
            CurtainSyncService.syncAllPlayers(server);
        }
    }

    static void releaseOwned(@Nullable MinecraftServer server, UUID ownerId) {
        ActiveCurtain curtain = CURTAINS.get(ownerId);
        if (curtain != null) {
            release(server, curtain);
            CurtainSyncService.syncAllPlayers(server);
        }
        // The override is removed even when the player had no curtain up.
        SHELL_OVERRIDES.remove(ownerId);
    }

    static void clearAll(@Nullable MinecraftServer server) {
        // Iterates a copy because release removes each curtain from CURTAINS.
        for (ActiveCurtain curtain : new ArrayList<>(CURTAINS.values())) {
            release(server, curtain);
        }
        CURTAINS.clear();
        SHELL_OVERRIDES.clear();
    }

    static List<CurtainVisualState> visualStatesFor(ServerPlayer viewer) {
        List<CurtainVisualState> states = new ArrayList<>();
        for (ActiveCurtain curtain : CURTAINS.values()) {
            ServerLevel level = viewer.m_9236_() instanceof ServerLevel serverLevel ? serverLevel : null;
            // pass is resolved for this viewer and is false for curtains outside the viewer's
            // dimension.
            boolean pass = level != null && level.m_46472_() == curtain.dimension && canPass(level, curtain, viewer);
            states.add(new CurtainVisualState(curtain.ownerId, curtain.dimension.m_135782_(),
                    Vec3.m_82512_(curtain.center), curtain.radius, curtain.phase, pass));
        }
        return states;
    }

    static CurtainShellVisibilityOverride shellOverride(ServerPlayer viewer) {
        return SHELL_OVERRIDES.getOrDefault(viewer.m_20148_(), CurtainShellVisibilityOverride.AUTO);
    }

    private static boolean canPlayerPassAnyCurtain(ServerPlayer player) {
        for (ActiveCurtain curtain : CURTAINS.values()) {
            if (player.m_9236_() instanceof ServerLevel level && level.m_46472_() == curtain.dimension
                    && canPass(level, curtain, player)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canPass(ServerLevel level, ActiveCurtain curtain, Entity entity) {
        boolean gifted = CurtainViewerRules.isCompletePhysicalGifted(entity);
        // The curtain owner is looked up in this level, so an owner elsewhere blocks no one as a
        // combat target.
        Player owner = level.m_46003_(curtain.ownerId);
        if (entity instanceof Player player) {
            boolean isOwner = curtain.ownerId.equals(player.m_20148_());
            boolean blocked = owner != null && RegisteredCombatTargets.contains(level, owner, player);
            return CurtainPassThroughRules.canPlayerPassShell(isOwner, blocked,
                    CurtainViewerRules.hasNoCursedEnergy(player), gifted);
        }
        // A non-player is blocked only as a summon whose owning player is not the curtain owner
        // and is a registered combat target of the curtain owner.
        Player summonOwner = RegisteredCombatTargets.resolvePlayerOwnedSummonOwner(level, entity);
        boolean ownerBlocked = summonOwner != null && owner != null
                && !curtain.ownerId.equals(summonOwner.m_20148_())
                && RegisteredCombatTargets.contains(level, owner, summonOwner);
        return CurtainPassThroughRules.canNonPlayerPassShell(gifted, summonOwner != null, ownerBlocked);
    }

    @Nullable
    private static ActiveCurtain findShellOwner(ResourceKey<Level> dimension, BlockPos pos) {
        for (ActiveCurtain curtain : CURTAINS.values()) {
            // Linear scan with a set lookup per curtain; only blocks this curtain itself placed
            // count.
            if (curtain.dimension == dimension && curtain.placed.contains(pos)) {
                return curtain;
            }
        }
        return null;
    }

    private static void release(@Nullable MinecraftServer server, ActiveCurtain curtain) {
        // The map entry is removed first, whether or not the curtain's level can be reached.
        CURTAINS.remove(curtain.ownerId);
        ServerLevel level = server == null ? null : server.m_129880_(curtain.dimension);
        if (level == null) {
            return;
        }
        // Only blocks that are still curtain blocks are cleared, so anything built over them stays.
        for (BlockPos pos : curtain.placed) {
            if (level.m_8055_(pos).m_60713_(CurtainBlocks.CURTAIN.get())) {
                // Flag 3 sends a block update to neighbours and the change to clients.
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
        // Emptied so a released curtain no longer claims any position.
        curtain.placed.clear();
    }

    private static final class ActiveCurtain {
        final UUID ownerId;
        final ResourceKey<Level> dimension;
        final BlockPos center;
        final int radius;
        /**
         * Positions this curtain actually placed, used both for shell ownership lookup and for
         * teardown.
         */
        final Set<BlockPos> placed = new LinkedHashSet<>();
        CurtainPhase phase = CurtainPhase.FORMING;
        /** Next x offset (from -radius) of the shell slice to raise. */
        int nextSlice;

        ActiveCurtain(UUID ownerId, ResourceKey<Level> dimension, BlockPos center, int radius) {
            this.ownerId = ownerId;
            this.dimension = dimension;
            this.center = center;
            // The radius is clamped to at least 1, and slicing starts at the lowest x offset.
            this.radius = Math.max(1, radius);
            this.nextSlice = -this.radius;
        }

        boolean contains(Vec3 position) {
            // Strictly inside the sphere, measured from the centre of the centre block.
            return position.m_82557_(Vec3.m_82512_(this.center)) < (double) this.radius * this.radius;
        }

        /**
         * Raises whole x slices of the shell until the per-tick budget is spent. Only air is
         * replaced. Returns true once every slice is done.
         */
        boolean raiseShell(ServerLevel level) {
            int budget = SHELL_BLOCKS_PER_TICK;
            // The shell is every offset whose squared distance lies in [(r-0.5)^2, (r+0.5)^2). For
            // r = 44 that is [1892.25, 1980.25): offset (44,0,0) at 1936 is in, (43,0,0) at 1849
            // is out.
            double inner = (this.radius - 0.5D) * (this.radius - 0.5D);
            double outer = (this.radius + 0.5D) * (this.radius + 0.5D);
            BlockState shell = CurtainBlocks.CURTAIN.get().m_49966_();
            // The budget is checked only between slices, so a started slice is always finished and
            // one tick may place more than SHELL_BLOCKS_PER_TICK blocks.
            while (this.nextSlice <= this.radius && budget > 0) {
                int dx = this.nextSlice++;
                for (int dy = -this.radius; dy <= this.radius; dy++) {
                    for (int dz = -this.radius; dz <= this.radius; dz++) {
                        double distance = (double) dx * dx + (double) dy * dy + (double) dz * dz;
                        if (distance < inner || distance >= outer) {
                            continue;
                        }
                        BlockPos pos = this.center.m_7918_(dx, dy, dz);
                        // Occupied positions are skipped and left out of placed, leaving gaps in
                        // the shell that cost no budget.
                        if (level.m_8055_(pos).m_60795_()) {
                            level.m_7731_(pos, shell, 3);
                            this.placed.add(pos);
                            budget--;
                        }
                    }
                }
            }
            // Finished once the slice cursor has passed +radius, even if some slices placed
            // nothing.
            return this.nextSlice > this.radius;
        }
    }
}
