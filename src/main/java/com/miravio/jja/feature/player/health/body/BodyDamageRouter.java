/*
 * Splits a damage amount across BodyPart entries and returns them in an EnumMap. splitDirect tries
 * strategies in a fixed priority: first a forced route from BodyDamageRouteOverride (players
 * only), then the tag that selects splitFallDamage, then two tags that select an even split, then
 * a hit point located on the target's bounding box, and last a weighted random part. Every share
 * goes through add, so the map holds only positive values, and an empty map means nothing to
 * apply. When the target has an extra arm active, arm shares are halved with the arm's extra pair.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.feature.combat.guard.JjaGuardApi;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// 伤害可以分开路由
public final class BodyDamageRouter {
    /**
     * A generic hit puts 40% on the torso and 60% on one chosen part. If that part is the torso,
     * it ends up with the whole amount.
     */
    private static final float GENERIC_TORSO_SHARE = 0.4F;
    private static final float GENERIC_RANDOM_SHARE = 0.6F;
    /**
     * These ratios are fractions of box height measured from the bottom. A ratio of 0.82 or more
     * means head, below 0.45 is the leg band, and anything in between is the arm band.
     */
    private static final float HEAD_START_RATIO = 0.82F;
    private static final float LEG_END_RATIO = 0.45F;
    /**
     * This is a fraction of half-width. Hits closer to the centre line than this fraction go to
     * the torso instead of a limb.
     */
    private static final float SIDE_LIMB_THRESHOLD = 0.22F;

    private BodyDamageRouter() {
    }

    public static EnumMap<BodyPart, Float> split(Player player, DamageSource source, float amount) {
        return split(new BodyDamageContext(player, source, amount));
    }

    public static EnumMap<BodyPart, Float> split(LivingEntity entity, DamageSource source, float amount) {
        return split(new BodyDamageContext(entity, source, amount));
    }

    /**
     * split and splitDirect currently produce identical results.
     */
    public static EnumMap<BodyPart, Float> split(BodyDamageContext context) {
        return splitDirect(context);
    }

    public static EnumMap<BodyPart, Float> splitDirect(LivingEntity entity, DamageSource source, float amount) {
        return splitDirect(new BodyDamageContext(entity, source, amount));
    }

    /**
     * A null context reads as amount 0, which makes it return an empty map. player is non-null
     * only when the target is a Player, so forced routes never apply to other living entities.
     */
    public static EnumMap<BodyPart, Float> splitDirect(BodyDamageContext context) {
        float amount = context == null ? 0.0F : context.amount();
        LivingEntity target = context == null ? null : context.target();
        Player player = target instanceof Player resolvedPlayer ? resolvedPlayer : null;
        DamageSource source = context == null ? null : context.source();
        if (amount <= 0.0F) {
            return empty();
        }

        // A forced route wins over every tag and over geometry, including the all-parts case that
        // spreads over active parts.
        BodyDamageRouteOverride.Route forcedRoute = BodyDamageRouteOverride.currentFor(player);
        if (forcedRoute != null) {
            return forcedRoute.allParts()
                    ? splitEvenly(player, amount)
                    : BodyDamageRouteOverride.splitPartDamage(forcedRoute.part(), amount);
        }

        // Tag checks run before hit-point geometry, so damage with these tags ignores where it
        // came from.
        if (source != null && source.m_269533_(DamageTypeTags.f_268549_)) {
            return splitFallDamage(amount);
        }
        if (source != null && (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268415_))) {
            return splitEvenly(target, amount);
        }
        // The impact part is null only when there is no target or source, or when every hit-point
        // resolver returned null.
        BodyPart impactPart = resolveImpactPart(context);
        if (impactPart != null) {
            return splitImpactDamage(amount, impactPart, hasActiveTwinnedExtraArms(target));
        }

        // Without a target there is no entity random, so a fresh RandomSource.m_216327_ is used.
        RandomSource random = target == null ? RandomSource.m_216327_() : target.m_217043_();
        return splitGenericDamage(amount, pickGenericRandomPart(random), hasActiveTwinnedExtraArms(target));
    }

    /**
     * Example: 10 damage gives 4.5 to each leg and 1.0 to the torso, which adds back to 10.
     */
    static EnumMap<BodyPart, Float> splitFallDamage(float amount) {
        EnumMap<BodyPart, Float> damage = empty();
        add(damage, BodyPart.RIGHT_LEG, amount * 0.45F);
        add(damage, BodyPart.LEFT_LEG, amount * 0.45F);
        add(damage, BodyPart.TORSO, amount * 0.10F);
        return damage;
    }

    static EnumMap<BodyPart, Float> splitEvenly(float amount) {
        return splitEvenly(BodyPart.standardParts(), amount);
    }

    static EnumMap<BodyPart, Float> splitEvenly(Player player, float amount) {
        return splitEvenly((LivingEntity) player, amount);
    }

    /**
     * With no state, or a state that is not initialized, this falls back to the standard parts.
     * Otherwise only active parts share the damage, and that can include extra arms.
     */
    static EnumMap<BodyPart, Float> splitEvenly(LivingEntity entity, float amount) {
        PlayerBodyHealthState state = BodyHealthAccess.getState(entity);
        if (state == null || !state.isInitialized()) {
            return splitEvenly(amount);
        }
        return splitEvenly(activeParts(state), amount);
    }

    /**
     * The Iterable has no size, so it is walked once to count and again to fill; it must therefore
     * be re-iterable. Example: 12 over 6 parts gives 2 each. An empty iterable, or a non-positive
     * amount (which add rejects), yields an empty map.
     */
    static EnumMap<BodyPart, Float> splitEvenly(Iterable<BodyPart> parts, float amount) {
        EnumMap<BodyPart, Float> damage = empty();
        int count = 0;
        for (BodyPart ignored : parts) {
            count++;
        }
        if (count <= 0) {
            return damage;
        }

        float each = amount / count;
        for (BodyPart part : parts) {
            add(damage, part, each);
        }
        return damage;
    }

    /**
     * Returns an empty set unless target and source are present and the damage type's key is
     * jujutsucraft:damage_combat or jujutsucraft:damage_curse. Otherwise the choice is left to
     * JjaGuardApi.
     */
    static EnumSet<BodyPart> resolveGuardedArmRouteParts(LivingEntity target, DamageSource source) {
        if (target == null || source == null || !isGuardRouteEligibleDamage(source)) {
            return EnumSet.noneOf(BodyPart.class);
        }
        return JjaGuardApi.resolveBodyDamageGuardArmRouteParts(target, source);
    }

    private static boolean isGuardRouteEligibleDamage(DamageSource source) {
        return isJujutsucraftResolvedDamage(source);
    }

    private static boolean isJujutsucraftResolvedDamage(DamageSource source) {
        // When the damage type has no key, the Optional is empty and the check is false.
        return source.m_269150_().m_203543_()
                .map(key -> isJujutsucraftResolvedDamageType(key.m_135782_()))
                .orElse(false);
    }

    private static boolean isJujutsucraftResolvedDamageType(ResourceLocation location) {
        return location != null
                && "jujutsucraft".equals(location.m_135827_())
                && ("damage_combat".equals(location.m_135815_()) || "damage_curse".equals(location.m_135815_()));
    }

    static EnumMap<BodyPart, Float> splitGenericDamage(float amount, BodyPart randomPart) {
        return splitGenericDamage(amount, randomPart, false);
    }

    /**
     * A null random part collapses onto the torso. Example: 10 damage with RIGHT_ARM and extra
     * arms active gives torso 4, RIGHT_ARM 3, and 3 to its extra pair.
     */
    static EnumMap<BodyPart, Float> splitGenericDamage(float amount, BodyPart randomPart, boolean splitExtraArms) {
        EnumMap<BodyPart, Float> damage = empty();
        add(damage, BodyPart.TORSO, amount * GENERIC_TORSO_SHARE);
        addBodyPartDamage(damage, randomPart == null ? BodyPart.TORSO : randomPart, amount * GENERIC_RANDOM_SHARE,
                splitExtraArms);
        return damage;
    }

    static EnumMap<BodyPart, Float> splitImpactDamage(float amount, BodyPart impactPart) {
        return splitImpactDamage(amount, impactPart, false);
    }

    /**
     * A torso hit takes 100% on the torso and a head hit splits 80/20 with the torso. A limb hit
     * puts 70% on the limb, 20% on the torso and 10% on the opposite limb. Example: 10 on LEFT_LEG
     * gives 7, 2 torso, 1 RIGHT_LEG. For a part with no pair, pairedPart returns TORSO, and merge
     * then gives the torso 30%.
     */
    static EnumMap<BodyPart, Float> splitImpactDamage(float amount, BodyPart impactPart, boolean splitExtraArms) {
        EnumMap<BodyPart, Float> damage = empty();
        if (impactPart == BodyPart.TORSO) {
            add(damage, BodyPart.TORSO, amount);
            return damage;
        }
        if (impactPart == BodyPart.HEAD) {
            add(damage, BodyPart.HEAD, amount * 0.80F);
            add(damage, BodyPart.TORSO, amount * 0.20F);
            return damage;
        }

        addBodyPartDamage(damage, impactPart, amount * 0.70F, splitExtraArms);
        add(damage, BodyPart.TORSO, amount * 0.20F);
        addBodyPartDamage(damage, pairedPart(impactPart), amount * 0.10F, splitExtraArms);
        return damage;
    }

    /**
     * Three resolvers are tried in order, each only if the previous gave null: a projectile path
     * (a tagged source or a Projectile direct entity), then an m_7639_ living-attacker ray, then
     * the m_7270_ source position.
     */
    private static BodyPart resolveImpactPart(BodyDamageContext context) {
        if (context == null || context.target() == null || context.source() == null) {
            return null;
        }

        DamageSource source = context.source();
        Vec3 hitPoint = null;
        if (source.m_269533_(DamageTypeTags.f_268524_) || source.m_7640_() instanceof Projectile) {
            hitPoint = resolveProjectileHitPoint(context.target(), source);
        }
        if (hitPoint == null) {
            hitPoint = resolveMeleeHitPoint(context.target(), source.m_7639_());
        }
        if (hitPoint == null) {
            hitPoint = resolveSourcePositionHitPoint(context.target(), source.m_7270_());
        }
        return hitPoint == null ? null : mapHitPoint(context.target(), hitPoint);
    }

    /**
     * Clips the segment that runs from the point built from f_19854_, f_19855_ and f_19856_ to the
     * entity's current position against the target box. On a miss, it aims from the current
     * position instead.
     */
    private static Vec3 resolveProjectileHitPoint(LivingEntity target, DamageSource source) {
        Entity direct = source.m_7640_();
        if (direct == null) {
            return resolveSourcePositionHitPoint(target, source.m_7270_());
        }

        Vec3 current = direct.m_20182_();
        Vec3 previous = new Vec3(direct.f_19854_, direct.f_19855_, direct.f_19856_);
        Optional<Vec3> clipped = target.m_20191_().m_82371_(previous, current);
        return clipped.orElseGet(() -> resolveSourcePositionHitPoint(target, current));
    }

    /**
     * Self-hits and non-living attackers return null. The ray starts at m_146892_ and follows
     * m_20154_ for at least 3.0 blocks, or the attacker-to-target distance plus target width. The
     * box is grown by 0.1 so grazing rays still register.
     */
    private static Vec3 resolveMeleeHitPoint(LivingEntity target, Entity attacker) {
        if (!(attacker instanceof LivingEntity livingAttacker) || attacker == target) {
            return null;
        }

        Vec3 start = livingAttacker.m_146892_();
        double reach = Math.max(3.0, attacker.m_20270_(target) + target.m_20205_());
        Vec3 end = start.m_82549_(livingAttacker.m_20154_().m_82490_(reach));
        Optional<Vec3> clipped = target.m_20191_().m_82400_(0.1).m_82371_(start, end);
        return clipped.orElseGet(() -> resolveSourcePositionHitPoint(target, attacker.m_20182_()));
    }

    /**
     * The ray is aimed at the box centre and extended 1.0 past it, so it always crosses the box. A
     * source within 1.0E-6 squared distance of the centre, or a miss, yields the centre, so the
     * result is non-null whenever both inputs are.
     */
    private static Vec3 resolveSourcePositionHitPoint(LivingEntity target, Vec3 sourcePosition) {
        if (target == null || sourcePosition == null) {
            return null;
        }

        Vec3 center = target.m_20191_().m_82399_();
        Vec3 direction = center.m_82546_(sourcePosition);
        if (direction.m_82556_() <= 1.0E-6) {
            return center;
        }

        Vec3 end = sourcePosition.m_82549_(direction.m_82541_().m_82490_(direction.m_82553_() + 1.0));
        Optional<Vec3> clipped = target.m_20191_().m_82400_(0.1).m_82371_(sourcePosition, end);
        return clipped.orElse(center);
    }

    /**
     * The height floor of 0.0001 avoids dividing by zero, and the ratio is clamped to the range 0
     * to 1. Example: a box from 0 to 1.8 hit at y 1.6 gives 0.889, which is head; y 0.5 gives
     * 0.278, which is the leg band.
     */
    private static BodyPart mapHitPoint(LivingEntity target, Vec3 hitPoint) {
        AABB box = target.m_20191_();
        double height = Math.max(box.m_82376_(), 0.0001);
        double verticalRatio = Mth.m_14008_((hitPoint.f_82480_ - box.f_82289_) / height, 0.0, 1.0);

        if (verticalRatio >= HEAD_START_RATIO) {
            return BodyPart.HEAD;
        }
        // A hit inside the centre band turns into the torso, in the leg band as in the arm band.
        if (verticalRatio < LEG_END_RATIO) {
            BodyPart sideLeg = resolveSidePart(target, hitPoint, BodyPart.RIGHT_LEG, BodyPart.LEFT_LEG);
            return sideLeg == null ? BodyPart.TORSO : sideLeg;
        }

        BodyPart sideArm = resolveSidePart(target, hitPoint, BodyPart.RIGHT_ARM, BodyPart.LEFT_ARM);
        return sideArm == null ? BodyPart.TORSO : sideArm;
    }

    private static BodyPart resolveSidePart(LivingEntity target, Vec3 hitPoint, BodyPart rightPart, BodyPart leftPart) {
        AABB box = target.m_20191_();
        double halfWidth = Math.max(target.m_20205_() * 0.5, 0.0001);
        Vec3 center = box.m_82399_();
        return resolveSidePart(target.m_146908_(), hitPoint.m_82546_(center), halfWidth, rightPart, leftPart);
    }

    /**
     * localX is the offset's dot product with the yaw-derived direction, scaled by half-width.
     * Example: half-width 0.3 and localX 0.1 gives 0.333, which is rightPart; localX -0.05 gives
     * -0.167, which is below 0.22, so the result is null (torso).
     */
    static BodyPart resolveSidePart(float targetYawDegrees, Vec3 relativeHitPoint, double halfWidth,
            BodyPart rightPart, BodyPart leftPart) {
        if (relativeHitPoint == null) {
            return null;
        }

        double localX = relativeHitPoint.m_82526_(resolveTargetRightDirection(targetYawDegrees));
        double sideRatio = localX / halfWidth;
        if (Math.abs(sideRatio) < SIDE_LIMB_THRESHOLD) {
            return null;
        }
        return sideRatio > 0.0 ? rightPart : leftPart;
    }

    /**
     * Degrees are converted to radians before the cos/sin. Example: yaw 0 gives (-1, 0, 0), and
     * yaw 90 gives about (0, 0, -1).
     */
    static Vec3 resolveTargetRightDirection(float targetYawDegrees) {
        float yaw = targetYawDegrees * ((float) Math.PI / 180.0F);
        return new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
    }

    /**
     * Maps each standard limb to its opposite side. Every other part, including extra arms, maps
     * to TORSO.
     */
    private static BodyPart pairedPart(BodyPart part) {
        return switch (part) {
            case RIGHT_ARM -> BodyPart.LEFT_ARM;
            case LEFT_ARM -> BodyPart.RIGHT_ARM;
            case RIGHT_LEG -> BodyPart.LEFT_LEG;
            case LEFT_LEG -> BodyPart.RIGHT_LEG;
            default -> BodyPart.TORSO;
        };
    }

    /**
     * The bands are cumulative, with widths 0.15 head, 0.30 torso, 0.15 per arm, and 0.125 per leg
     * for the rest.
     */
    private static BodyPart pickGenericRandomPart(RandomSource random) {
        float value = random.m_188501_();
        if (value < 0.15F) {
            return BodyPart.HEAD;
        }
        if (value < 0.45F) {
            return BodyPart.TORSO;
        }
        if (value < 0.60F) {
            return BodyPart.RIGHT_ARM;
        }
        if (value < 0.75F) {
            return BodyPart.LEFT_ARM;
        }
        if (value < 0.875F) {
            return BodyPart.RIGHT_LEG;
        }
        return BodyPart.LEFT_LEG;
    }

    private static EnumMap<BodyPart, Float> empty() {
        return new EnumMap<>(BodyPart.class);
    }

    /**
     * Keeps enum declaration order, so the even split visits parts in the same order every time.
     */
    private static Iterable<BodyPart> activeParts(PlayerBodyHealthState state) {
        List<BodyPart> parts = new ArrayList<>();
        for (BodyPart part : BodyPart.values()) {
            if (state.isPartActive(part)) {
                parts.add(part);
            }
        }
        return parts;
    }

    /**
     * True only for an initialized state with at least one extra arm active.
     */
    private static boolean hasActiveTwinnedExtraArms(@Nullable LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        PlayerBodyHealthState state = BodyHealthAccess.getState(entity);
        return state != null
                && state.isInitialized()
                && (state.isPartActive(BodyPart.RIGHT_EXTRA_ARM) || state.isPartActive(BodyPart.LEFT_EXTRA_ARM));
    }

    /**
     * Only a standard arm that has an extra pair is halved. Example: 6 becomes 3 and 3. Legs,
     * head, torso and extra arms take the whole amount.
     */
    private static void addBodyPartDamage(EnumMap<BodyPart, Float> damage, BodyPart part, float amount,
            boolean splitExtraArms) {
        BodyPart extraArm = part == null ? null : part.extraArmPair();
        if (splitExtraArms && extraArm != null && part.isStandard() && part.isArm()) {
            add(damage, part, amount * 0.5F);
            add(damage, extraArm, amount * 0.5F);
            return;
        }
        add(damage, part, amount);
    }

    /**
     * The negated comparison also rejects NaN. merge sums repeated parts, which is how the torso
     * can collect two shares.
     */
    private static void add(EnumMap<BodyPart, Float> damage, BodyPart part, float amount) {
        if (part == null || !(amount > 0.0F)) {
            return;
        }
        damage.merge(part, amount, Float::sum);
    }

    public record BodyDamageContext(LivingEntity target, DamageSource source, float amount) {
    }
}
