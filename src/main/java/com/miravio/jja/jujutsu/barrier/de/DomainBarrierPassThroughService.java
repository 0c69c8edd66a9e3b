/*
 * Lets allowed entities pass through domain barrier blocks by means of short-lived circular
 * windows. A player on a barrier-tagged block of an active domain opens a server window at the hit
 * point, bound to the nearest domain owner and its dimension, and the window is sent to nearby
 * allowed players. Those clients keep their own window list, which they stamp with local time the
 * first time it is checked. The server tick moves and extends a window while an allowed entity
 * stands in it overlapping a barrier block, and drops windows that have expired or whose dimension
 * is gone. Both lists are static and shared by all levels.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.targeting.RegisteredCombatTargets;
import com.miravio.jja.jujutsu.barrier.geometry.BarrierLatticeGeometry;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;
import com.miravio.jja.network.ServerPlayTransport;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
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

public final class DomainBarrierPassThroughService {

    private static final ResourceLocation BARRIER_TAG_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "barrier");
    /**
     * An entity's position is inside a window when its squared distance from the center is at most
     * 16, that is within 4 blocks.
     */
    private static final double WINDOW_RADIUS = 4.0;
    /**
     * A new window lasts 40 ticks. Each refresh while someone is crossing keeps it alive at least
     * 10 ticks from the current tick.
     */
    private static final int RIGHT_CLICK_WINDOW_TICKS = 40;
    private static final int CROSSING_REFRESH_TICKS = 10;

    /**
     * Server windows store the owner's UUID and dimension, not entity references, so the owner is
     * looked up again whenever a window is used.
     */
    private static final List<PassWindow> SERVER_WINDOWS = new ArrayList<>();
    private static final List<ClientWindow> CLIENT_WINDOWS = new ArrayList<>();

    private DomainBarrierPassThroughService() {
    }

    /**
     * canOpenWindow already resolved the owner; it is resolved again here, and a missing owner
     * still yields false.
     */
    public static boolean tryOpenWindow(ServerLevel level, Player player, BlockPos pos, Vec3 hitLocation) {
        if (!canOpenWindow(level, player, pos)) {
            return false;
        }
        LivingEntity owner = resolveDomainOwner(level, pos);
        if (owner == null) return false;
        openWindow(level, owner, hitLocation, RIGHT_CLICK_WINDOW_TICKS);
        return true;
    }

    public static boolean canOpenWindow(ServerLevel level, Player player, BlockPos pos) {
        // Opening requires the player check m_6144_ to pass, a block carrying the barrier tag, and
        // an owning domain whose rules allow this player.
        if (level == null || player == null || !player.m_6144_() || !isBarrierBlock(level, pos)) {
            return false;
        }
        LivingEntity owner = resolveDomainOwner(level, pos);
        return owner != null && isAllowed(owner, player);
    }

    public static boolean canPassThroughBarrier(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        // Client-side levels consult the windows received from the server; server levels consult
        // the authoritative list.
        if (entity.m_9236_().m_5776_()) {
            return canClientPass(entity);
        }
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        long nowTicks = level.m_46467_();
        ResourceKey<Level> dimension = level.m_46472_();
        for (PassWindow window : SERVER_WINDOWS) {
            // A window stays valid through its expiry tick, because it is skipped only when
            // expiresAt is strictly below the current tick.
            if (window.expiresAt() < nowTicks || window.dimension() != dimension
                    || !isInsideWindow(entity.m_20182_(), window.center())) {
                continue;
            }
            // A window counts only while its owner still resolves to a living entity that allows
            // this entity.
            if (JjcEntityRelations.resolve(level, window.ownerId().toString()) instanceof LivingEntity livingOwner
                    && isAllowed(livingOwner, entity)) {
                return true;
            }
        }
        return false;
    }

    public static void tick(@Nullable MinecraftServer server) {
        if (server == null) return;
        // Expiry is compared against the time of the level returned by m_129783_ for every window,
        // while the remaining ticks sent to clients use each window's own level time.
        long now = server.m_129783_().m_46467_();
        ListIterator<PassWindow> iterator = SERVER_WINDOWS.listIterator();
        while (iterator.hasNext()) {
            PassWindow window = iterator.next();
            ServerLevel level = server.m_129880_(window.dimension());
            if (level == null) {
                iterator.remove();
                continue;
            }
            PassWindow refreshed = refreshIfCrossing(level, window);
            // The identity check detects the new instance returned by refreshIfCrossing; a
            // refreshed window is re-sent with its remaining ticks and is never removed in the
            // same pass.
            if (refreshed != window) {
                iterator.set(refreshed);
                syncWindow(level, refreshed, (int) (refreshed.expiresAt() - level.m_46467_()));
            } else if (window.expiresAt() < now) {
                iterator.remove();
            }
        }
    }

    public static void clearServerWindows() {
        SERVER_WINDOWS.clear();
    }

    public static void clientAddWindow(Vec3 center, double radius, int durationTicks) {
        // A createdAt of 0 leaves the window unstamped until canClientPass first checks it; a
        // negative radius is clamped to zero.
        CLIENT_WINDOWS.add(new ClientWindow(center, Math.max(radius, 0.0), durationTicks, 0L));
    }

    /**
     * Example: the owner passes; a player who is not the owner passes only if not a registered
     * attack target; any other entity is refused.
     */
    static boolean isAllowedForState(boolean owner, boolean player, boolean registeredAttackTarget) {
        return owner || (player && !registeredAttackTarget);
    }

    private static void openWindow(ServerLevel level, LivingEntity owner, Vec3 center, int durationTicks) {
        // Example: opened at tick 1000 with 40 ticks, the window expires at tick 1040.
        PassWindow window = new PassWindow(
                level.m_46472_(),
                owner.m_20148_(),
                center,
                level.m_46467_() + durationTicks
        );
        SERVER_WINDOWS.add(window);
        syncWindow(level, window, durationTicks);
    }

    private static void syncWindow(ServerLevel level, PassWindow window, int durationTicks) {
        if (!(JjcEntityRelations.resolve(level, window.ownerId().toString()) instanceof LivingEntity livingOwner)) {
            return;
        }
        JjaDomainBarrierPassWindowMessage message = new JjaDomainBarrierPassWindowMessage(
                window.center(),
                WINDOW_RADIUS,
                durationTicks
        );
        for (ServerPlayer player : level.m_6907_()) {
            // Only players within 96 blocks of the center (squared distance 9216) who are allowed
            // by the owner receive the window.
            if (player.m_20238_(window.center()) > 96.0 * 96.0 || !isAllowed(livingOwner, player)) {
                continue;
            }
            ServerPlayTransport.sendToPlayer(player, message);
        }
    }

    private static PassWindow refreshIfCrossing(ServerLevel level, PassWindow window) {
        if (!(JjcEntityRelations.resolve(level, window.ownerId().toString()) instanceof LivingEntity livingOwner)) {
            return window;
        }
        // The search box reaches one block past the window radius, and only entities the owner
        // allows are returned.
        AABB area = new AABB(window.center(), window.center()).m_82400_(WINDOW_RADIUS + 1.0);
        for (Entity entity : level.m_6249_(null, area, candidate -> isAllowed(livingOwner, candidate))) {
            if (!entity.m_5833_() && isInsideWindow(entity.m_20182_(), window.center())
                    && isInsideBarrier(level, entity.m_20191_())) {
                long refreshedUntil = level.m_46467_() + CROSSING_REFRESH_TICKS;
                // Example: with expiry 1040 at tick 1035 the refresh gives 1045 and a new window
                // centered on the entity. At tick 1010 the refresh gives 1020, so a new window is
                // made only if the entity is more than one block from the center, and it keeps
                // expiry 1040. The first qualifying entity decides.
                if (refreshedUntil > window.expiresAt() || entity.m_20182_().m_82557_(window.center()) > 1.0) {
                    return new PassWindow(window.dimension(), window.ownerId(), entity.m_20182_(),
                            Math.max(refreshedUntil, window.expiresAt()));
                }
            }
        }
        return window;
    }

    private static boolean canClientPass(Entity entity) {
        Level level = entity.m_9236_();
        long now = level.m_46467_();
        for (ListIterator<ClientWindow> iterator = CLIENT_WINDOWS.listIterator(); iterator.hasNext(); ) {
            ClientWindow window = iterator.next();
            // createdAt of 0 marks a window not yet stamped with client time. The first check
            // stamps it with the current tick and replaces it in place.
            long expiresAt = window.createdAt() == 0L ? now + window.durationTicks() : window.createdAt() + window.durationTicks();
            // Example: a 40-tick window first checked at tick 500 is stamped 500 and expires at
            // 540; expired windows are removed during the loop, but an early match stops pruning.
            if (window.createdAt() == 0L) {
                iterator.set(new ClientWindow(window.center(), window.radius(), window.durationTicks(), now));
            }
            if (expiresAt < now) {
                iterator.remove();
            } else if (isInsideWindow(entity.m_20182_(), window.center())) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static LivingEntity resolveDomainOwner(ServerLevel level, BlockPos pos) {
        // Among active domain owners whose barrier lattice, widened by one block, contains the
        // block, the owner whose center is closest to the block's center wins; null if none
        // qualifies.
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof LivingEntity livingEntity) || !DomainOverlapSureHitService.isActiveDomainOwner(livingEntity)) {
                continue;
            }
            Vec3 center = JjcDomainState.center(livingEntity);
            if (center == null) continue;
            double radius = DomainExpansionRadiusRuntime.resolveCurrentRadius(
                    livingEntity,
                    DomainExpansionConfiguredRadiusSync.getConfiguredRadius()
            );
            if (!BarrierLatticeGeometry.isWithinBarrierLattice(center, pos, radius + 1.0)) {
                continue;
            }
            double distance = Vec3.m_82512_(pos).m_82557_(center);
            if (distance < bestDistance) {
                best = livingEntity;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static boolean isAllowed(LivingEntity owner, Entity entity) {
        // Owner identity is compared by UUID, and the attack-target lookup runs only for players.
        boolean ownerEntity = Objects.equals(owner.m_20148_(), entity.m_20148_());
        boolean player = entity instanceof Player;
        boolean attackTarget = player && RegisteredCombatTargets.contains(owner.m_9236_(), owner, entity);
        return isAllowedForState(ownerEntity, player, attackTarget);
    }

    private static boolean isInsideWindow(Vec3 position, Vec3 center) {
        return position.m_82557_(center) <= WINDOW_RADIUS * WINDOW_RADIUS;
    }

    private static boolean isInsideBarrier(ServerLevel level, AABB box) {
        // Flooring both corners makes the range cover every block cell the box touches, including
        // the cells that hold its maximum edges.
        int minX = MthFloor(box.f_82288_);
        int minY = MthFloor(box.f_82289_);
        int minZ = MthFloor(box.f_82290_);
        int maxX = MthFloor(box.f_82291_);
        int maxY = MthFloor(box.f_82292_);
        int maxZ = MthFloor(box.f_82293_);
        for (BlockPos pos : BlockPos.m_121976_(minX, minY, minZ, maxX, maxY, maxZ)) {
            if (isBarrierBlock(level, pos)) return true;
        }
        return false;
    }

    private static boolean isBarrierBlock(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_204336_(BlockTags.create(BARRIER_TAG_ID));
    }

    private static int MthFloor(double value) {
        return (int) Math.floor(value);
    }

    private record PassWindow(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, long expiresAt) {
    }

    private record ClientWindow(Vec3 center, double radius, int durationTicks, long createdAt) {
    }
}
