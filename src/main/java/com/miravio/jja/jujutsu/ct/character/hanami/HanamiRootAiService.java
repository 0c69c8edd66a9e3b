/*
 * Runs settled Hanami wooden roots as a per-tick state machine whose state lives in each root's
 * persistent data. A prepare call tags a root and resets its counters. After that, tickSettledRoot
 * steps it through four stages: an optional delayed emergence that teleports it to a stored
 * target, a one-time spawn procedure, a support check that kills floating chain components, a
 * single range attack, and then a lifetime count. Roots with the same owner and chain id are
 * grouped by proximity into components. A component survives while any member touches a supporting
 * block or points at a live anchor root, so one root's death can bring down a whole unsupported
 * group.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.jujutsu.ct.jjc.JjcCharacterLogic;
import com.miravio.jja.jujutsu.ct.jjc.character.hanami.HanamiPlantAbsorptionRules;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Drives settled Hanami wooden roots: delayed emergence, a one-time attack, support checks for
 * connected root chains and the extended lifetime.
 */
public final class HanamiRootAiService {
    private static final String KEY_JJA_SETTLED_ROOT = "jjaHanamiSettledRoot";
    private static final String KEY_JJA_SETTLED_INITIALIZED = "jjaHanamiSettledRootInitialized";
    private static final String KEY_JJA_SETTLED_ATTACK_DONE = "jjaHanamiSettledRootAttackDone";
    private static final String KEY_JJA_SETTLED_SUPPORT_CHECK_TICKS = "jjaHanamiSettledRootSupportCheckTicks";
    private static final String KEY_JJA_SETTLED_EMERGENCE_DELAY_ACTIVE = "jjaHanamiSettledRootEmergenceDelayActive";
    private static final String KEY_JJA_SETTLED_EMERGENCE_DELAY_TICKS = "jjaHanamiSettledRootEmergenceDelayTicks";
    private static final String KEY_JJA_SETTLED_EMERGENCE_TARGET_X = "jjaHanamiSettledRootEmergenceTargetX";
    private static final String KEY_JJA_SETTLED_EMERGENCE_TARGET_Y = "jjaHanamiSettledRootEmergenceTargetY";
    private static final String KEY_JJA_SETTLED_EMERGENCE_TARGET_Z = "jjaHanamiSettledRootEmergenceTargetZ";
    private static final String KEY_JJA_SETTLED_EMERGENCE_NORMAL_X = "jjaHanamiSettledRootEmergenceNormalX";
    private static final String KEY_JJA_SETTLED_EMERGENCE_NORMAL_Y = "jjaHanamiSettledRootEmergenceNormalY";
    private static final String KEY_JJA_SETTLED_EMERGENCE_NORMAL_Z = "jjaHanamiSettledRootEmergenceNormalZ";
    /**
     * Only a lifetime exactly equal to this value is replaced by the extended one. After the
     * attack, cnt3 restarts at 0 and the root dies on the server on the tick cnt3 reaches 601,
     * since the check is strictly greater than 600.
     */
    private static final double VANILLA_WOODEN_ROOT_LIFETIME = 60.0D;
    private static final double JJA_WOODEN_ROOT_LIFETIME = 600.0D;
    /**
     * A delayed root starts at cnt1 = 0 and gains 1 per delay tick. It stays hidden while cnt1 < 8
     * and emerges on the eighth delay tick.
     */
    private static final double ROOT_EMERGENCE_READY_TICK = 8.0D;
    /**
     * The root's box is inflated by 128 blocks in every direction when looking for other roots of
     * the same chain.
     */
    private static final double ROOT_CHAIN_SEARCH_RADIUS = 128.0D;
    /**
     * The root's box is grown 0.12 on every side and stretched another 0.35 downward, so blocks
     * just under or beside the root count as support.
     */
    private static final double ROOT_SUPPORT_HORIZONTAL_INFLATE = 0.12D;
    private static final double ROOT_SUPPORT_DOWNWARD_INFLATE = 0.35D;
    /**
     * Two roots are joined when their boxes, each grown by 0.20, overlap, or when their centres
     * lie within the larger step distance plus 0.75.
     */
    private static final double ROOT_COMPONENT_AABB_INFLATE = 0.20D;
    private static final double ROOT_COMPONENT_ADJACENCY_MARGIN = 0.75D;
    /**
     * The counter is incremented before each check, so values 1 to 3 are still in grace and 4 is
     * the first tick with a real check. Emergence resets the counter to 0, so a delayed root gets
     * a fresh grace period.
     */
    private static final int ROOT_SUPPORT_CHECK_GRACE_TICKS = 4;

    private HanamiRootAiService() {
    }

    /**
     * Immediate roots start with cnt1 = 7, just under the ready value of 8 that the delayed path
     * counts up to.
     */
    public static void prepareSettledRoot(Entity root) {
        prepareSettledRoot(root, 7D);
    }

    /**
     * Delayed roots start at cnt1 = 0 and store their final position and surface normal until
     * tickDelayedEmergence moves them. Non-wooden entities are ignored.
     */
    public static void prepareDelayedSettledRoot(Entity root, Vec3 finalPosition, Vec3 normal) {
        CompoundTag data = prepareSettledRoot(root, 0D);
        if (data != null) {
            // A normal whose squared-length test is at or below 1e-6 falls back to straight up (0,
            // 1, 0), so a zero vector is never stored.
            Vec3 safeNormal = normal.m_82556_() > 1.0E-6D ? normal.m_82541_() : new Vec3(0.0D, 1.0D, 0.0D);
            EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_DELAY_ACTIVE, true);
            EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_DELAY_TICKS, 0);
            EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_X, finalPosition.f_82479_);
            EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_Y, finalPosition.f_82480_);
            EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_Z, finalPosition.f_82481_);
            EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_NORMAL_X, safeNormal.f_82479_);
            EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_NORMAL_Y, safeNormal.f_82480_);
            EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_NORMAL_Z, safeNormal.f_82481_);
        }
    }

    @Nullable
    private static CompoundTag prepareSettledRoot(Entity root, double initialCnt1) {
        if (!isWoodenRoot(root)) {
            return null;
        }
        CompoundTag data = root.getPersistentData();
        EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT, true);
        EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_INITIALIZED, false);
        EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_ATTACK_DONE, false);
        EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_SUPPORT_CHECK_TICKS, 0);
        data.m_128347_("cnt1", initialCnt1);
        data.m_128347_("cnt2", 0D);
        data.m_128347_("cnt3", 0D);
        data.m_128347_("movement_amount", 0D);
        data.m_128347_("move", 0D);
        // Leftover emergence fields from an earlier preparation are removed. The delayed variant
        // writes its fresh values only after this call.
        clearDelayedEmergence(data);
        return data;
    }

    /**
     * Returns false only for entities that are not prepared settled roots; true means this service
     * handled the tick. The stages run in order: death, emergence, initialization, support,
     * attack, lifetime.
     */
    public static boolean tickSettledRoot(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!isPreparedSettledRoot(entity)) {
            return false;
        }
        // A root that is removed, not alive or at zero health re-runs the support check for its
        // chain with no grace. Remaining roots that are cut off from support die with it.
        if (!isExistingRoot(entity)) {
            propagateRootDeath(entity);
            return true;
        }
        CompoundTag data = entity.getPersistentData();
        // These two writes happen before every stage below, including delay ticks, so they apply
        // on every tick of a live prepared root.
        entity.f_19789_ = 0.0F;
        entity.m_20256_(Vec3.f_82478_);
        // If emergence happens on this tick, tickDelayedEmergence returns false and the same tick
        // carries on into the support check and the attack.
        if (EntityPersistentData.get(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_DELAY_ACTIVE) && tickDelayedEmergence(entity, data)) {
            return true;
        }
        runInitialSpawnProcedureOnce(entity, data);

        // The counter climbs once per settled tick and is read by hasRootStillInSupportGrace for
        // every root in the component.
        EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_SUPPORT_CHECK_TICKS,
                EntityPersistentData.get(data, HanamiEntityData.SETTLED_ROOT_SUPPORT_CHECK_TICKS) + 1);
        // Stops only when this root's own component was killed. Other dead components of the chain
        // do not end this tick.
        if (markFloatingComponentsDeadIfUnsupported(entity, true)) {
            return true;
        }

        // The attack fires exactly once. Afterwards cnt1 = 8, cnt2 = 1 and cnt3 = 0 start the
        // lifetime count.
        if (!EntityPersistentData.get(data, HanamiEntityData.SETTLED_ROOT_ATTACK_DONE)) {
            executeSettledRootAttack(world, entity);
            EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_ATTACK_DONE, true);
            data.m_128347_("cnt1", 8D);
            data.m_128347_("cnt2", 1D);
            data.m_128347_("cnt3", 0D);
            data.m_128347_("movement_amount", 0D);
            data.m_128347_("move", 0D);
            return true;
        }

        // cnt3 is the lifetime tick count. cnt2 grows alongside it and is kept at least 1.
        data.m_128347_("cnt3", data.m_128459_("cnt3") + 1D);
        data.m_128347_("cnt2", Math.max(1D, data.m_128459_("cnt2") + 1D));
        // Only the server side kills the root, and the client only keeps counting.
        if (data.m_128459_("cnt3") > JJA_WOODEN_ROOT_LIFETIME && !entity.m_9236_().m_5776_()) {
            markRootDead(entity);
        }
        return true;
    }

    /**
     * Returns true while the root is still waiting, which suppresses the rest of the tick. Returns
     * false on the tick it emerges, after clearing the delay state so later ticks skip this
     * method.
     */
    private static boolean tickDelayedEmergence(Entity entity, CompoundTag data) {
        data.m_128347_("cnt1", data.m_128459_("cnt1") + 1D);
        EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_DELAY_TICKS,
                EntityPersistentData.get(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_DELAY_TICKS) + 1);
        data.m_128347_("cnt2", 0D);
        data.m_128347_("cnt3", 0D);
        data.m_128347_("movement_amount", 0D);
        data.m_128347_("move", 0D);
        // Initialization runs on the first delay tick, so the spawn procedure is not postponed by
        // the emergence delay.
        runInitialSpawnProcedureOnce(entity, data);
        if (data.m_128459_("cnt1") < ROOT_EMERGENCE_READY_TICK) {
            return true;
        }

        // cnt1 is pinned at 8 so later stages see the same value as an immediate root that has
        // just become ready.
        moveToEmergenceTarget(entity, data);
        data.m_128347_("cnt1", ROOT_EMERGENCE_READY_TICK);
        EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_SUPPORT_CHECK_TICKS, 0);
        HanamiRootSpawnService.markDelayedRootEmerged(entity);
        clearDelayedEmergence(data);
        return false;
    }

    private static void runInitialSpawnProcedureOnce(Entity entity, CompoundTag data) {
        if (!EntityPersistentData.get(data, HanamiEntityData.SETTLED_ROOT_INITIALIZED)) {
            JjcCharacterLogic.initializeWoodenSpear(entity);
            EntityPersistentData.set(data, HanamiEntityData.SETTLED_ROOT_INITIALIZED, true);
        }
    }

    /**
     * The root moves only when all three target coordinates are stored, and its current two
     * rotation values are kept.
     */
    private static void moveToEmergenceTarget(Entity entity, CompoundTag data) {
        if (EntityPersistentData.contains(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_X)
                && EntityPersistentData.contains(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_Y)
                && EntityPersistentData.contains(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_Z)) {
            entity.m_7678_(EntityPersistentData.get(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_X),
                    EntityPersistentData.get(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_Y),
                    EntityPersistentData.get(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_Z),
                    entity.m_146908_(),
                    entity.m_146909_());
        }
    }

    private static void clearDelayedEmergence(CompoundTag data) {
        EntityPersistentData.clear(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_DELAY_ACTIVE);
        EntityPersistentData.clear(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_DELAY_TICKS);
        EntityPersistentData.clear(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_X);
        EntityPersistentData.clear(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_Y);
        EntityPersistentData.clear(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_TARGET_Z);
        EntityPersistentData.clear(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_NORMAL_X);
        EntityPersistentData.clear(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_NORMAL_Y);
        EntityPersistentData.clear(data, HanamiEntityData.SETTLED_ROOT_EMERGENCE_NORMAL_Z);
    }

    public static void onRootDeath(LivingEntity root) {
        propagateRootDeath(root);
    }

    /**
     * Both conditions are needed: the entity must be one of the two wooden root types and carry
     * the settled flag.
     */
    public static boolean isPreparedSettledRoot(@Nullable Entity entity) {
        return isWoodenRoot(entity) && EntityPersistentData.get(entity, HanamiEntityData.SETTLED_ROOT);
    }

    /**
     * Wooden roots that still carry the default 60-tick lifetime get the extended 600-tick one.
     */
    public static double resolveWoodenRootLifetime(Entity entity, double originalLifetime) {
        return shouldExtendRootLifetime(entity, originalLifetime) ? JJA_WOODEN_ROOT_LIFETIME : originalLifetime;
    }

    /**
     * Uses an exact Double.compare, so a lifetime of 60.0001 is left unchanged.
     */
    static boolean shouldExtendRootLifetime(@Nullable Entity entity, double originalLifetime) {
        return Double.compare(originalLifetime, VANILLA_WOODEN_ROOT_LIFETIME) == 0 && isWoodenRoot(entity);
    }

    /**
     * Returns true only if the component that contains this root was killed. A blank chain id or
     * owner uuid disables the check entirely. honorGrace is false only on the death path.
     */
    private static boolean markFloatingComponentsDeadIfUnsupported(Entity root, boolean honorGrace) {
        if (root == null || root.m_9236_().m_5776_()) {
            return false;
        }
        CompoundTag data = root.getPersistentData();
        String chainId = EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_ID);
        String ownerUuid = JjcEntityRelations.ownerUuid(root);
        if (chainId.isBlank() || ownerUuid.isBlank()) {
            return false;
        }

        boolean rootMarkedDead = false;
        // Each component is judged on its own, so a chain split in two can lose one unsupported
        // half while the grounded half survives.
        for (List<Entity> component : collectConnectedRootComponents(collectLiveChainRoots(root, ownerUuid, chainId))) {
            // One root still in grace protects its whole component. One supported root also keeps
            // every root connected to it alive.
            if ((honorGrace && hasRootStillInSupportGrace(component)) || hasAnyRootBlockSupport(component)) {
                continue;
            }
            if (component.contains(root)) {
                rootMarkedDead = true;
            }
            markRootComponentDead(component);
        }
        return rootMarkedDead;
    }

    private static void propagateRootDeath(Entity root) {
        if (!isWoodenRoot(root) || root.m_9236_().m_5776_()) {
            return;
        }
        markFloatingComponentsDeadIfUnsupported(root, false);
    }

    /**
     * The root itself is added only while it still exists. A dying root is therefore left out, and
     * the roots it used to bridge can fall into separate components.
     */
    private static List<Entity> collectLiveChainRoots(Entity root, String ownerUuid, String chainId) {
        List<Entity> roots = new ArrayList<>();
        if (isExistingRoot(root)) {
            roots.add(root);
        }
        AABB area = root.m_20191_().m_82400_(ROOT_CHAIN_SEARCH_RADIUS);
        // Candidates are first filtered to wooden roots by the search, then checked for existence
        // and for matching owner and chain id.
        for (Entity candidate : root.m_9236_().m_6249_(root, area, HanamiRootAiService::isWoodenRoot)) {
            if (isExistingRoot(candidate) && isSameRootChain(candidate, ownerUuid, chainId)) {
                roots.add(candidate);
            }
        }
        return roots;
    }

    /**
     * Breadth-first grouping in which each dequeued root is compared against every chain root.
     * Connectivity is transitive: if A touches B and B touches C, all three share a component even
     * when A and C are far apart.
     */
    private static List<List<Entity>> collectConnectedRootComponents(List<Entity> chainRoots) {
        List<List<Entity>> components = new ArrayList<>();
        Set<Entity> visited = new HashSet<>();
        for (Entity root : chainRoots) {
            // The visited set ensures each root lands in exactly one component, and an
            // already-grouped root never seeds a new one.
            if (!visited.add(root)) {
                continue;
            }
            List<Entity> component = new ArrayList<>();
            ArrayDeque<Entity> queue = new ArrayDeque<>();
            queue.add(root);
            while (!queue.isEmpty()) {
                Entity current = queue.removeFirst();
                component.add(current);
                for (Entity candidate : chainRoots) {
                    if (!visited.contains(candidate) && areRootSegmentsConnected(current, candidate)) {
                        visited.add(candidate);
                        queue.add(candidate);
                    }
                }
            }
            components.add(component);
        }
        return components;
    }

    private static boolean isSameRootChain(Entity candidate, String ownerUuid, String chainId) {
        CompoundTag data = candidate.getPersistentData();
        return ownerUuid.equals(JjcEntityRelations.ownerUuid(candidate))
                && chainId.equals(EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_ID));
    }

    /**
     * Only roots carrying the settled flag can grant grace. Other chain members never hold a
     * component alive this way.
     */
    private static boolean hasRootStillInSupportGrace(List<Entity> chainRoots) {
        for (Entity chainRoot : chainRoots) {
            CompoundTag data = chainRoot.getPersistentData();
            if (EntityPersistentData.get(data, HanamiEntityData.SETTLED_ROOT)
                    && EntityPersistentData.get(data, HanamiEntityData.SETTLED_ROOT_SUPPORT_CHECK_TICKS) < ROOT_SUPPORT_CHECK_GRACE_TICKS) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAnyRootBlockSupport(List<Entity> chainRoots) {
        for (Entity chainRoot : chainRoots) {
            if (hasRootBlockSupport(chainRoot) || hasRootAnchorSupport(chainRoot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every block position between the floored corners of the enlarged box is tested, inclusive on
     * both ends, and the first supporting block ends the scan.
     */
    private static boolean hasRootBlockSupport(Entity root) {
        Level level = root.m_9236_();
        AABB area = root.m_20191_()
                .m_82377_(ROOT_SUPPORT_HORIZONTAL_INFLATE, ROOT_SUPPORT_HORIZONTAL_INFLATE, ROOT_SUPPORT_HORIZONTAL_INFLATE)
                .m_82363_(0.0D, -ROOT_SUPPORT_DOWNWARD_INFLATE, 0.0D);
        BlockPos min = new BlockPos(Mth.m_14107_(area.f_82288_), Mth.m_14107_(area.f_82289_), Mth.m_14107_(area.f_82290_));
        BlockPos max = new BlockPos(Mth.m_14107_(area.f_82291_), Mth.m_14107_(area.f_82292_), Mth.m_14107_(area.f_82293_));
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = level.m_8055_(pos);
            if (isSupportBlock(level, pos, state, root)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts as support only when the stored anchor resolves to a different, still-existing wooden
     * root with the same owner uuid. A blank anchor uuid means no anchor.
     */
    private static boolean hasRootAnchorSupport(Entity root) {
        String anchorUuid = EntityPersistentData.get(root, HanamiEntityData.ROOT_ANCHOR_UUID);
        if (anchorUuid.isBlank()) {
            return false;
        }
        Entity anchor = JjcEntityRelations.resolve(root.m_9236_(), anchorUuid);
        return anchor != root && isExistingRoot(anchor) && JjcEntityRelations.ownerUuid(root).equals(JjcEntityRelations.ownerUuid(anchor));
    }

    /**
     * States failing the first check never support. Absorbable plants and the two tagged block
     * groups always support, even without collision. Any other block supports when its shape for
     * this root's collision context is non-empty.
     */
    static boolean isSupportBlock(Level level, BlockPos pos, BlockState state, Entity root) {
        if (state == null || state.m_60795_()) {
            return false;
        }
        if (isRootAnchorSupport(state)) {
            return true;
        }
        return !state.m_60742_(level, pos, CollisionContext.m_82750_(root)).m_83281_();
    }

    private static boolean isRootAnchorSupport(BlockState state) {
        return HanamiPlantAbsorptionRules.isAbsorbableOverworldLandPlant(state)
                || state.m_204336_(BlockTags.f_13106_)
                || state.m_204336_(BlockTags.f_13035_);
    }

    /**
     * Tries the cheap box overlap first, then falls back to the distance rule that uses each
     * root's step distance.
     */
    private static boolean areRootSegmentsConnected(Entity first, Entity second) {
        if (first.m_20191_().m_82400_(ROOT_COMPONENT_AABB_INFLATE).m_82381_(second.m_20191_().m_82400_(ROOT_COMPONENT_AABB_INFLATE))) {
            return true;
        }
        return areRootSegmentsConnected(first.m_20280_(second), rootComponentStepDistance(first), rootComponentStepDistance(second));
    }

    /**
     * Example: two normal roots give max(1.75, 1.75) + 0.75 = 2.5, so they connect when
     * distanceSqr is at most 6.25. A charged root with cnt6 = 5 gives 2.5 * 2 = 5.0, so the limit
     * becomes 5.75² = 33.0625.
     */
    static boolean areRootSegmentsConnected(double distanceSqr, double firstStepDistance, double secondStepDistance) {
        double maxDistance = Math.max(firstStepDistance, secondStepDistance) + ROOT_COMPONENT_ADJACENCY_MARGIN;
        return distanceSqr <= maxDistance * maxDistance;
    }

    /**
     * Normal roots use a fixed 1.75. Any other kind uses 2.5 scaled by 1 + 0.2 per charge, with
     * negative charge clamped to 0.
     */
    private static double rootComponentStepDistance(Entity root) {
        CompoundTag data = root.getPersistentData();
        double charge = Math.max(0D, data.m_128459_("cnt6"));
        return EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_ROOT_KIND) == HanamiRootSpawnService.RootKind.NORMAL.ordinal()
                ? 1.75D
                : 2.5D * (1D + charge * 0.2D);
    }

    private static void markRootComponentDead(List<Entity> component) {
        for (Entity root : component) {
            markRootDead(root);
        }
    }

    /**
     * Only living roots with positive health are touched, so calling this twice or on a non-living
     * root does nothing.
     */
    private static void markRootDead(Entity root) {
        if (root instanceof LivingEntity livingRoot && livingRoot.m_21223_() > 0.0F) {
            livingRoot.m_21153_(0.0F);
        }
    }

    /**
     * With charge 0 the multiplier is 1 and knockback is 0.25. With charge 5 the multiplier is 1.5
     * and knockback is 0.25 * 2.25 = 0.5625.
     */
    private static void executeSettledRootAttack(LevelAccessor world, Entity root) {
        CompoundTag data = root.getPersistentData();
        double charge = Math.max(0D, data.m_128459_("cnt6"));
        double chargeMultiplier = 1D + charge * 0.1D;
        // Range is computed before applyMinimumRootSize, so it uses the root's dimensions from
        // before any resize.
        double range = 2D + (root.m_20206_() + root.m_20205_());
        applyMinimumRootSize(root, charge);
        data.m_128347_("cnt_bullet_hit", 15D);
        JjcCharacterLogic.hitDomainProjectile(world, root);
        data.m_128347_("Damage", HanamiFlowerRootProperties.damage(charge));
        data.m_128347_("knockback", 0.25D * Math.pow(chargeMultiplier, 2D));
        data.m_128347_("Range", range);
        data.m_128347_("effect", 1D);
        // The attack is centred at half the root's height. The key names passed in match the data
        // entries written just above.
        HanamiOwnerJjcExecutionService.executeRangeAttack(
                world,
                root.m_20185_(),
                root.m_20186_() + root.m_20206_() * 0.5D,
                root.m_20189_(),
                root,
                "Damage",
                "Range",
                "knockback",
                "effect",
                "cnt6",
                "skill",
                "COOLDOWN_TICKS");
    }

    /**
     * Only raises the size attribute and never shrinks it. The minimum is 1 at charge 0 and 2 at
     * charge 5. Roots without that attribute are left alone.
     */
    private static void applyMinimumRootSize(Entity root, double charge) {
        if (root instanceof LivingEntity livingEntity) {
            Attribute sizeAttribute = JjcAttributes.get(JjcAttribute.SIZE);
            if (livingEntity.m_21204_().m_22171_(sizeAttribute)) {
                double minimumSize = 1D * (1D + charge * 0.2D);
                if (livingEntity.m_21051_(sizeAttribute).m_22115_() < minimumSize) {
                    livingEntity.m_21051_(sizeAttribute).m_22100_(minimumSize);
                }
            }
        }
    }

    private static boolean isWoodenRoot(@Nullable Entity entity) {
        return entity != null && (entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_1)
                || entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_2));
    }

    /**
     * Living roots also need positive health. Non-living roots are checked only for being not
     * removed and alive.
     */
    private static boolean isExistingRoot(@Nullable Entity entity) {
        if (!isWoodenRoot(entity)) {
            return false;
        }
        return entity instanceof LivingEntity livingEntity
                ? shouldTreatRootAsExisting(true, livingEntity.m_213877_(), livingEntity.m_6084_(), livingEntity.m_21223_())
                : !entity.m_213877_() && entity.m_6084_();
    }

    static boolean shouldTreatRootAsExisting(boolean woodenRoot, boolean removed, boolean alive, double health) {
        return woodenRoot && !removed && alive && health > 0.0D;
    }
}
