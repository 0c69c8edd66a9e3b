/*
 * Chooses up to three anchor points near a target point for a wooden ball. Candidates come from
 * two places: collidable pass-through plant blocks within 16 blocks of the target, and wooden
 * spear roots owned by the owner found within 64 blocks of either the target or the owner. Each
 * candidate becomes an Attachment carrying a point, an outward normal, an axis and an anchor
 * radius. resolve orders the candidates by squared distance to the target, with coordinate
 * tie-breaks so the order is repeatable. It then keeps candidates nearest first, skipping any that
 * nearly coincide in position and axis with one already kept.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.jujutsu.ct.jjc.character.hanami.HanamiPlantAbsorptionRules;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class HanamiWoodenBallAttachmentService {
    private static final double ROOT_SEARCH_RADIUS = 64.0D;
    private static final double ROOT_RADIUS = 0.55D;
    private static final double BLOCK_ANCHOR_SEARCH_RADIUS = 16.0D;
    private static final double BLOCK_ANCHOR_RADIUS = 0.5D;
    /**
     * 2.25 is 1.5 squared, so two attachment points within 1.5 blocks of each other count as
     * close.
     */
    private static final double DUPLICATE_ROOT_ATTACHMENT_DISTANCE_SQUARED = 2.25D;
    /**
     * An absolute dot product of 0.94 or more means the two axes lie within roughly 20 degrees of
     * each other, in either direction.
     */
    private static final double DUPLICATE_ROOT_AXIS_DOT = 0.94D;
    private static final int MAX_ATTACHMENTS = 3;

    private HanamiWoodenBallAttachmentService() {
    }

    static List<Attachment> resolve(ServerLevel level, Entity owner, Vec3 target) {
        List<Attachment> candidates = new ArrayList<>();
        addBlockAttachmentsNear(level, owner, target, BLOCK_ANCHOR_SEARCH_RADIUS, candidates);
        for (Entity root : findOwnedRootsClosestTo(level, owner, target, ROOT_SEARCH_RADIUS)) {
            candidates.add(rootAttachment(owner, root, target));
        }

        // After distance, ties break on x, then y, then z, so equally distant candidates always
        // come out in the same order.
        candidates.sort(Comparator.<Attachment>comparingDouble(attachment -> attachment.point().m_82557_(target))
                .thenComparingDouble(attachment -> attachment.point().f_82479_)
                .thenComparingDouble(attachment -> attachment.point().f_82480_)
                .thenComparingDouble(attachment -> attachment.point().f_82481_));

        List<Attachment> attachments = new ArrayList<>();
        for (Attachment attachment : candidates) {
            // The list is sorted, so when two candidates overlap, the one nearer the target wins.
            if (isDuplicateVisibleRootAttachment(attachments, attachment)) {
                continue;
            }
            attachments.add(attachment);
            if (attachments.size() >= MAX_ATTACHMENTS) {
                break;
            }
        }
        return attachments;
    }

    static Vec3 blockAnchorBallCenter(BlockPos pos) {
        return Vec3.m_82512_(pos);
    }

    /**
     * Lifts the point by 45% of the root's height, so a root 2 blocks tall is anchored 0.9 above
     * its position.
     */
    static Vec3 rootAttachmentPoint(Vec3 rootPosition, double rootHeight) {
        return rootPosition.m_82520_(0.0D, rootHeight * 0.45D, 0.0D);
    }

    /**
     * Removes the axis component from the attachment-to-target vector. For example, axis (0,1,0)
     * and direction (3,4,0) give (3,0,0), which normalizes to (1,0,0). If the target lies along
     * the axis, the owner's look is projected the same way instead. If that also vanishes, a fixed
     * perpendicular is used.
     */
    static Vec3 rootOutwardNormal(Vec3 rootAxis, Vec3 fromAttachmentToTarget, Vec3 ownerLook) {
        Vec3 axis = normalizedOr(rootAxis, new Vec3(0.0D, 1.0D, 0.0D));
        Vec3 desired = fromAttachmentToTarget.m_82546_(axis.m_82490_(fromAttachmentToTarget.m_82526_(axis)));
        if (desired.m_82556_() > 1.0E-6D) {
            return desired.m_82541_();
        }

        Vec3 look = ownerLook.m_82546_(axis.m_82490_(ownerLook.m_82526_(axis)));
        if (look.m_82556_() > 1.0E-6D) {
            return look.m_82541_();
        }
        return stablePerpendicular(axis);
    }

    static boolean isRootEntity(@Nullable Entity entity) {
        return entity != null
                && (entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_1)
                || entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_2));
    }

    /**
     * Scans a cube around the block containing the target; at radius 16 it spans 33 blocks per
     * side. The distance check then trims the cube to a sphere.
     */
    private static void addBlockAttachmentsNear(Level level, Entity owner, Vec3 target, double radius, List<Attachment> attachments) {
        int r = Mth.m_14165_(radius);
        BlockPos center = BlockPos.m_274446_(target);
        double radiusSquared = radius * radius;
        Set<Long> usedBlocks = new HashSet<>();
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-r, -r, -r),
                center.m_7918_(r, r, r))) {
            BlockState state = level.m_8055_(pos);
            if (!isWoodenBallBlockAnchor(level, pos, state)) {
                continue;
            }
            Attachment attachment = blockAttachment(owner, pos.m_7949_(), target);
            // The packed-position set stops a block from being added twice.
            if (attachment.point().m_82557_(target) <= radiusSquared && usedBlocks.add(pos.m_121878_())) {
                attachments.add(attachment);
            }
        }
    }

    private static Attachment rootAttachment(Entity owner, Entity root, Vec3 target) {
        Vec3 axis = rootAxis(root);
        Vec3 point = rootAttachmentPoint(root.m_20182_(), root.m_20206_());
        Vec3 normal = rootOutwardNormal(axis, target.m_82546_(point), owner.m_20154_());
        return new Attachment(point, normal, axis, ROOT_RADIUS, false);
    }

    /**
     * For a block anchor, the axis is the snapped normal itself, and the attachment is marked as
     * centred on its block.
     */
    private static Attachment blockAttachment(Entity owner, BlockPos pos, Vec3 target) {
        Vec3 center = blockAnchorBallCenter(pos);
        Vec3 normal = blockOutwardNormal(center, target, owner.m_20154_());
        return new Attachment(center, normal, normal, BLOCK_ANCHOR_RADIUS, true);
    }

    /**
     * Snaps the direction to the axis of its largest component, preferring Y on ties and then X.
     * For example, (0.5, -0.7, 0.5) becomes (0, -1, 0). normalizedOr never returns a zero vector,
     * so the chosen component is never zero.
     */
    private static Vec3 blockOutwardNormal(Vec3 center, Vec3 target, Vec3 ownerLook) {
        Vec3 direction = normalizedOr(target.m_82546_(center), ownerLook);
        double absX = Math.abs(direction.f_82479_);
        double absY = Math.abs(direction.f_82480_);
        double absZ = Math.abs(direction.f_82481_);
        if (absY >= absX && absY >= absZ) {
            return new Vec3(0.0D, Math.signum(direction.f_82480_), 0.0D);
        }
        if (absX >= absZ) {
            return new Vec3(Math.signum(direction.f_82479_), 0.0D, 0.0D);
        }
        return new Vec3(0.0D, 0.0D, Math.signum(direction.f_82481_));
    }

    /**
     * Searching around both the target and the owner finds roots near either one. The map keyed by
     * entity id merges roots found by both searches, and the sort breaks distance ties by id.
     */
    private static List<Entity> findOwnedRootsClosestTo(Level level, Entity owner, Vec3 target, double radius) {
        Map<Integer, Entity> roots = new LinkedHashMap<>();
        collectOwnedRoots(level, owner, target, radius, roots);
        collectOwnedRoots(level, owner, owner.m_20182_(), radius, roots);

        List<Entity> sorted = new ArrayList<>(roots.values());
        sorted.sort(Comparator.<Entity>comparingDouble(root -> rootAttachment(owner, root, target).point().m_82557_(target))
                .thenComparingInt(Entity::m_19879_));
        return sorted;
    }

    private static void collectOwnedRoots(Level level, Entity owner, Vec3 center, double radius, Map<Integer, Entity> roots) {
        String ownerUuid = owner.m_20149_();
        AABB area = new AABB(center, center).m_82400_(radius);
        for (Entity candidate : level.m_6249_(owner, area, HanamiWoodenBallAttachmentService::isRootEntity)) {
            // Only roots whose recorded owner UUID matches this owner's UUID string are kept. The
            // owner entity itself is excluded from the query.
            if (ownerUuid.equals(JjcEntityRelations.ownerUuid(candidate))) {
                roots.putIfAbsent(candidate.m_19879_(), candidate);
            }
        }
    }

    /**
     * Prefers the power vector stored in the root's persistent data as its axis. When that vector
     * is near zero, it falls back to the root's look direction, and then to straight up.
     */
    private static Vec3 rootAxis(Entity root) {
        CompoundTag data = root.getPersistentData();
        Vec3 persistentAxis = new Vec3(
                data.m_128459_("x_power"),
                data.m_128459_("y_power"),
                data.m_128459_("z_power"));
        if (persistentAxis.m_82556_() > 1.0E-6D) {
            return persistentAxis.m_82541_();
        }
        return normalizedOr(root.m_20154_(), new Vec3(0.0D, 1.0D, 0.0D));
    }

    /**
     * This check runs for block anchors as well, since their axis is their normal. Because the dot
     * product is taken as an absolute value, opposite axes count as parallel.
     */
    private static boolean isDuplicateVisibleRootAttachment(List<Attachment> selected, Attachment candidate) {
        for (Attachment existing : selected) {
            double axisDot = Math.abs(existing.axis().m_82541_().m_82526_(candidate.axis().m_82541_()));
            if (existing.point().m_82557_(candidate.point()) <= DUPLICATE_ROOT_ATTACHMENT_DISTANCE_SQUARED
                    && axisDot >= DUPLICATE_ROOT_AXIS_DOT) {
                return true;
            }
        }
        return false;
    }

    // Only collidable pass-through plants can anchor a wooden ball.
    private static boolean isWoodenBallBlockAnchor(Level level, BlockPos pos, BlockState state) {
        return HanamiPlantAbsorptionRules.isCollidablePassThroughPlant(level, pos, state);
    }

    /**
     * The fallback chain ends at +Z, so the result is always a unit vector.
     */
    private static Vec3 normalizedOr(Vec3 direction, Vec3 fallback) {
        if (direction.m_82556_() > 1.0E-6D) {
            return direction.m_82541_();
        }
        return fallback.m_82556_() > 1.0E-6D ? fallback.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
    }

    /**
     * Near-vertical axes switch the reference to X so that the cross product does not collapse to
     * zero.
     */
    private static Vec3 stablePerpendicular(Vec3 axis) {
        Vec3 reference = Math.abs(axis.f_82480_) < 0.8D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        return axis.m_82537_(reference).m_82541_();
    }

    /**
     * The anchor radius is 0.55 for roots and 0.5 for blocks.
     */
    record Attachment(Vec3 point, Vec3 normal, Vec3 axis, double anchorRadius, boolean centeredBlockAnchor) {
    }
}
