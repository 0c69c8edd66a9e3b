/*
 * Lets chosen entities cross a domain barrier for a short time. A right-click on a barrier-tagged
 * block opens a server pass window at the hit point, tied to the nearest active domain owner whose
 * lattice contains that block. canPassThroughBarrier then allows permitted entities within
 * WINDOW_RADIUS of any live window. tick runs every server tick to drop windows and to extend or
 * move those an entity is crossing. Each open or refresh is sent to nearby permitted players, and
 * on the client they are stored by clientAddWindow and checked by the client branch of
 * canPassThroughBarrier. Permission always means the owner itself, or a player not registered as
 * the owner's attack target.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.targeting.JjaCombatTargetingApi;
import com.miravio.jja.feature.jja.domain.de.network.JjaDomainBarrierPassWindowMessage;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 領域バリアの右クリックによる一時的な出入り許可。
 */
public final class DomainBarrierPassThroughService {
    private static final ResourceLocation BARRIER_TAG_ID =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "barrier");
    /**
     * In blocks. It is used for the window hit test (squared distance up to 16) and is also the
     * radius sent to clients.
     */
    private static final double WINDOW_RADIUS = 4.0D;
    private static final int RIGHT_CLICK_WINDOW_TICKS = 40;
    /**
     * While a permitted entity is crossing, the window is kept alive at least this many ticks past
     * the current tick.
     */
    private static final int CROSSING_REFRESH_TICKS = 10;
    /**
     * canPassThroughBarrier skips expired entries without removing them; only tick and
     * clearServerWindows remove entries.
     */
    private static final List<PassWindow> SERVER_WINDOWS = new ArrayList<>();
    /**
     * Entries start with createdAt 0 and get their real start time the first time the client
     * checks them.
     */
    private static final List<ClientWindow> CLIENT_WINDOWS = new ArrayList<>();

    private DomainBarrierPassThroughService() {
    }

    /**
     * Requires player.m_6144_() and a barrier-tagged block at pos. It returns true only when a
     * window was actually opened, which the event handler uses to cancel the click.
     */
    public static boolean tryOpenWindow(ServerLevel level, Player player, BlockPos pos, Vec3 hitLocation) {
        if (level == null || player == null || !player.m_6144_() || !isBarrierBlock(level, pos)) {
            return false;
        }
        LivingEntity owner = resolveDomainOwner(level, pos);
        if (owner == null || !isAllowed(owner, player)) {
            return false;
        }
        openWindow(level, owner, hitLocation, RIGHT_CLICK_WINDOW_TICKS);
        return true;
    }

    /**
     * The server branch looks up the owner by UUID on every call. An owner who is gone, or a
     * player who has since become a registered attack target, is therefore refused even while the
     * window is still live.
     */
    public static boolean canPassThroughBarrier(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        if (entity.m_9236_().m_5776_()) {
            return canClientPass(entity);
        }
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        long gameTime = level.m_46467_();
        ResourceKey<Level> dimension = level.m_46472_();
        for (PassWindow window : SERVER_WINDOWS) {
            if (window.expiresAt() < gameTime || window.dimension() != dimension || !isInsideWindow(entity.m_20182_(), window.center())) {
                continue;
            }
            Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(level, window.ownerId().toString());
            if (owner instanceof LivingEntity livingOwner && isAllowed(livingOwner, entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expiry is tested against the time of server.m_129783_(), while refreshes use the time of the
     * window's own level. A window that was refreshed skips the expiry test on that tick, because
     * the refresh leaves it at least CROSSING_REFRESH_TICKS ahead.
     */
    public static void tick(@Nullable MinecraftServer server) {
        if (server == null) {
            return;
        }
        long now = server.m_129783_().m_46467_();
        var iterator = SERVER_WINDOWS.listIterator();
        while (iterator.hasNext()) {
            PassWindow window = iterator.next();
            ServerLevel level = server.m_129880_(window.dimension());
            if (level == null) {
                iterator.remove();
                continue;
            }
            PassWindow refreshed = refreshIfCrossing(level, window);
            // Compares references: refreshIfCrossing returns the same instance when nothing
            // changed.
            if (refreshed != window) {
                iterator.set(refreshed);
                // Sends the remaining ticks rather than the absolute expiry, so client and server
                // clocks do not need to match.
                syncWindow(level, refreshed, (int) (refreshed.expiresAt() - level.m_46467_()));
                continue;
            }
            if (window.expiresAt() < now) {
                iterator.remove();
            }
        }
    }

    /**
     * The owner always passes, a player passes only when not a registered attack target, and any
     * other entity never passes.
     */
    static boolean isAllowedForState(boolean owner, boolean player, boolean registeredAttackTarget) {
        return owner || (player && !registeredAttackTarget);
    }

    public static void clearServerWindows() {
        SERVER_WINDOWS.clear();
    }

    /**
     * A createdAt of 0 marks the window as unstamped, so its duration counts from the client's own
     * time at the first check.
     */
    public static void clientAddWindow(Vec3 center, double radius, int durationTicks) {
        CLIENT_WINDOWS.add(new ClientWindow(center, Math.max(radius, 0.0D), durationTicks, 0L));
    }

    /**
     * Stores an absolute expiry. For example, opening a window at game time 1000 with 40 ticks
     * gives expiresAt 1040.
     */
    private static void openWindow(ServerLevel level, LivingEntity owner, Vec3 center, int durationTicks) {
        PassWindow window = new PassWindow(level.m_46472_(), owner.m_20148_(), center, level.m_46467_() + durationTicks);
        SERVER_WINDOWS.add(window);
        syncWindow(level, window, durationTicks);
    }

    /**
     * Sends nothing if the owner can't be resolved as a living entity. Recipients must be within
     * 96 blocks, compared as squared distance against 9216, and must be permitted.
     */
    private static void syncWindow(ServerLevel level, PassWindow window, int durationTicks) {
        Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(level, window.ownerId().toString());
        if (!(owner instanceof LivingEntity livingOwner)) {
            return;
        }
        JjaDomainBarrierPassWindowMessage message = new JjaDomainBarrierPassWindowMessage(
                window.center(),
                WINDOW_RADIUS,
                durationTicks);
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20238_(window.center()) <= 96.0 * 96.0 && isAllowed(livingOwner, player)) {
                JjaPacketSenders.sendToPlayer(player, message);
            }
        }
    }

    /**
     * Searches the window center inflated by WINDOW_RADIUS + 1, keeping permitted entities only. A
     * candidate must fail m_5833_(), stand within WINDOW_RADIUS of the center and have its box
     * touch a barrier block. For example, with expiresAt 100 and an entity crossing 2 blocks from
     * the center at tick 95, refreshedUntil is 105, so a new window centered on that entity and
     * expiring at 105 is returned.
     */
    private static PassWindow refreshIfCrossing(ServerLevel level, PassWindow window) {
        Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(level, window.ownerId().toString());
        if (!(owner instanceof LivingEntity livingOwner)) {
            return window;
        }
        AABB area = new AABB(window.center(), window.center()).m_82400_(WINDOW_RADIUS + 1.0D);
        for (Entity entity : level.m_6249_(null, area, candidate -> isAllowed(livingOwner, candidate))) {
            if (entity.m_5833_() || !isInsideWindow(entity.m_20182_(), window.center()) || !isInsideBarrier(level, entity.m_20191_())) {
                continue;
            }
            long refreshedUntil = level.m_46467_() + CROSSING_REFRESH_TICKS;
            // Also rebuilds the window when the crossing entity is more than 1 block from the
            // center, so the window follows the entity even when the expiry would not change.
            if (refreshedUntil > window.expiresAt() || entity.m_20182_().m_82557_(window.center()) > 1.0D) {
                return new PassWindow(window.dimension(), window.ownerId(), entity.m_20182_(),
                        Math.max(refreshedUntil, window.expiresAt()));
            }
        }
        return window;
    }

    private static boolean canClientPass(Entity entity) {
        Level level = entity.m_9236_();
        long now = level.m_46467_();
        var iterator = CLIENT_WINDOWS.listIterator();
        while (iterator.hasNext()) {
            ClientWindow window = iterator.next();
            // Example: a window stamped at 1000 with 40 ticks expires at 1040 and is removed once
            // the client time reaches 1041.
            long expiresAt = window.createdAt() == 0L ? now + window.durationTicks() : window.createdAt() + window.durationTicks();
            if (window.createdAt() == 0L) {
                // Stamps the window in place through the iterator, so the remaining windows are
                // still checked on this call.
                iterator.set(new ClientWindow(window.center(), window.radius(), window.durationTicks(), now));
            }
            if (expiresAt < now) {
                iterator.remove();
                continue;
            }
            if (isInsideWindow(entity.m_20182_(), window.center())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every entity of the level for active domain owners whose lattice, widened by one
     * block, contains pos. It picks the one whose center is nearest the block's center by squared
     * distance; on a tie the first one found is kept. Returns null when none qualifies.
     */
    @Nullable
    private static LivingEntity resolveDomainOwner(ServerLevel level, BlockPos pos) {
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof LivingEntity livingEntity) || !DomainOverlapSureHitService.isActiveDomainOwner(livingEntity)) {
                continue;
            }
            Vec3 center = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(livingEntity);
            if (center == null) {
                continue;
            }
            double radius = DomainExpansionRadiusRuntime.resolveCurrentRadius(livingEntity, DomainExpansionConfiguredRadiusSync.getConfiguredRadius());
            if (!DomainBarrierLatticeGeometry.isWithinBarrierLattice(center, pos, radius + 1.0D)) {
                continue;
            }
            double distance = Vec3.m_82512_(pos).m_82557_(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = livingEntity;
            }
        }
        return best;
    }

    private static boolean isAllowed(LivingEntity owner, Entity entity) {
        // The owner is matched by UUID, and the attack-target lookup runs only for players.
        boolean ownerEntity = Objects.equals(owner.m_20148_(), entity.m_20148_());
        boolean player = entity instanceof Player;
        boolean attackTarget = player && JjaCombatTargetingApi.hasRegisteredAttackTarget(owner.m_9236_(), owner, entity);
        return isAllowedForState(ownerEntity, player, attackTarget);
    }

    /**
     * Example: an offset of (3, 2, 2) gives a squared distance of 17, which is above 16, so the
     * position is outside the window.
     */
    private static boolean isInsideWindow(Vec3 position, Vec3 center) {
        return position.m_82557_(center) <= WINDOW_RADIUS * WINDOW_RADIUS;
    }

    /**
     * Floors both box corners to block coordinates and checks the inclusive block range, stopping
     * at the first barrier-tagged block.
     */
    private static boolean isInsideBarrier(ServerLevel level, AABB box) {
        int minX = MthFloor(box.f_82288_);
        int minY = MthFloor(box.f_82289_);
        int minZ = MthFloor(box.f_82290_);
        int maxX = MthFloor(box.f_82291_);
        int maxY = MthFloor(box.f_82292_);
        int maxZ = MthFloor(box.f_82293_);
        for (BlockPos pos : BlockPos.m_121976_(minX, minY, minZ, maxX, maxY, maxZ)) {
            if (isBarrierBlock(level, pos)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBarrierBlock(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_204336_(BlockTags.create(BARRIER_TAG_ID));
    }

    /**
     * Uses a floor rather than a cast so negative values round down, for example -0.5 becomes -1
     * where a cast would give 0.
     */
    private static int MthFloor(double value) {
        return (int) Math.floor(value);
    }

    /**
     * expiresAt is an absolute game time in ticks in the given dimension; ownerId is resolved
     * again on each use.
     */
    private record PassWindow(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, long expiresAt) {
    }

    private record ClientWindow(Vec3 center, double radius, int durationTicks, long createdAt) {
    }
}
