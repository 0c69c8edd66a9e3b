/*
 * Splits a damage amount into per-body-part shares, returned as an EnumMap. splitDirect tries
 * cases in a fixed order: a non-positive amount gives an empty map; active effect-poison damage
 * spreads evenly; a BodyDamageRouteOverride route for the player wins next; sources tagged
 * f_268549_ go mostly to the legs; two other tags spread evenly; otherwise a hit point is located
 * and mapped by height and side to a part, and failing that a weighted random part is drawn.
 * Standard-arm shares are halved with their extra-arm pair when either extra arm is active.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.combat.damage.DamageExecutionContext;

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

final class BodyDamageRouter {
    /**
     * Generic hits always give the torso 40% and the random part 60%; if the random part is TORSO,
     * the two shares merge to the full amount.
     */
    private static final float GENERIC_TORSO_SHARE = 0.40F;
    private static final float GENERIC_RANDOM_SHARE = 0.60F;
    /**
     * Fraction of box height at or above which a hit is the head; a 1.8-tall box puts the head
     * from 1.476 up.
     */
    private static final float HEAD_START_RATIO = 0.82F;
    /**
     * Used twice: hits below 45% of box height are leg-level, and fall splits give each leg 45%.
     */
    private static final float LEG_END_RATIO = 0.45F;
    /**
     * Sideways offsets under 22% of half the width count as the centre line, which maps to the
     * torso.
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
     * Every split overload ends in splitDirect, so the split and splitDirect names give the same
     * result.
     */
    public static EnumMap<BodyPart, Float> split(BodyDamageContext context) {
        return splitDirect(context);
    }

    public static EnumMap<BodyPart, Float> splitDirect(LivingEntity entity, DamageSource source, float amount) {
        return splitDirect(new BodyDamageContext(entity, source, amount));
    }

    public static EnumMap<BodyPart, Float> splitDirect(BodyDamageContext context) {
        // A null context is treated as zero damage and returns an empty map.
        float amount = context == null ? 0.0F : context.amount();
        LivingEntity target = context == null ? null : context.target();
        // Only Player targets can match a route override; for other targets player stays null and
        // currentFor returns null.
        Player player = target instanceof Player resolvedPlayer ? resolvedPlayer : null;
        DamageSource source = context == null ? null : context.source();
        if (amount <= 0.0F) {
            return empty();
        }
        // Checked before the override, so effect-poison damage is spread over active parts even
        // during hurtPart.
        if (DamageExecutionContext.isEffectPoisonDamageActive()) {
            return splitEvenly(target, amount);
        }
        BodyDamageRouteOverride.Route forcedRoute = BodyDamageRouteOverride.currentFor(player);
        if (forcedRoute != null) {
            // An all-parts route spreads over the player's active parts when its health state is
            // initialized, and otherwise over the standard parts.
            return forcedRoute.allParts()
                    ? splitEvenly(player, amount)
                    : BodyDamageRouteOverride.splitPartDamage(forcedRoute.part(), amount);
        }
        if (source != null && source.m_269533_(DamageTypeTags.f_268549_)) {
            return splitFallDamage(amount);
        }
        if (source != null
                && (source.m_269533_(DamageTypeTags.f_268745_)
                        || source.m_269533_(DamageTypeTags.f_268415_))) {
            return splitEvenly(target, amount);
        }
        BodyPart impactPart = resolveImpactPart(context);
        if (impactPart != null) {
            return splitImpactDamage(amount, impactPart, hasActiveTwinnedExtraArms(target));
        }
        // Without a target, RandomSource.m_216327_ supplies the random source.
        RandomSource random = target == null ? RandomSource.m_216327_() : target.m_217043_();
        return splitGenericDamage(amount, pickGenericRandomPart(random), hasActiveTwinnedExtraArms(target));
    }

    /**
     * Shares sum to the whole amount: 10 damage gives 4.5 to each leg and 1.0 to the torso.
     */
    static EnumMap<BodyPart, Float> splitFallDamage(float amount) {
        EnumMap<BodyPart, Float> damage = empty();
        add(damage, BodyPart.RIGHT_LEG, amount * LEG_END_RATIO);
        add(damage, BodyPart.LEFT_LEG, amount * LEG_END_RATIO);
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
     * Uninitialized or missing state falls back to the standard parts, so damage is still split.
     */
    static EnumMap<BodyPart, Float> splitEvenly(LivingEntity entity, float amount) {
        PlayerBodyHealthState state = BodyHealthAccess.getState(entity);
        return state != null && state.isInitialized()
                ? splitEvenly(activeParts(state), amount)
                : splitEvenly(amount);
    }

    /**
     * The first pass counts the parts because an Iterable has no size; 12 damage over four parts
     * puts 3 on each. An empty iterable returns an empty map instead of dividing by zero.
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
     * Empty unless target and source exist, the damage type is jujutsucraft:damage_combat or
     * damage_curse, and the source lacks tag f_276146_.
     */
    static EnumSet<BodyPart> resolveGuardedArmRouteParts(LivingEntity target, DamageSource source) {
        return target != null
                && source != null
                && isGuardRouteEligibleDamage(source)
                && !source.m_269533_(DamageTypeTags.f_276146_)
                        ? BodyHealthArmRouteResolver.resolveGuardOrAttackArmParts(target)
                        : EnumSet.noneOf(BodyPart.class);
    }

    private static boolean isGuardRouteEligibleDamage(DamageSource source) {
        return isJujutsucraftResolvedDamage(source);
    }

    private static boolean isJujutsucraftResolvedDamage(DamageSource source) {
        // When m_203543_ yields no key, the source counts as not eligible.
        return source.m_269150_()
                .m_203543_()
                .map(key -> isJujutsucraftResolvedDamageType(key.m_135782_()))
                .orElse(false);
    }

    private static boolean isJujutsucraftResolvedDamageType(ResourceLocation location) {
        return location != null
                && "jujutsucraft".equals(location.m_135827_())
                && ("damage_combat".equals(location.m_135815_())
                        || "damage_curse".equals(location.m_135815_()));
    }

    static EnumMap<BodyPart, Float> splitGenericDamage(float amount, BodyPart randomPart) {
        return splitGenericDamage(amount, randomPart, false);
    }

    static EnumMap<BodyPart, Float> splitGenericDamage(float amount, BodyPart randomPart, boolean splitExtraArms) {
        EnumMap<BodyPart, Float> damage = empty();
        add(damage, BodyPart.TORSO, amount * GENERIC_TORSO_SHARE);
        addBodyPartDamage(damage, randomPart == null ? BodyPart.TORSO : randomPart, amount * GENERIC_RANDOM_SHARE, splitExtraArms);
        return damage;
    }

    static EnumMap<BodyPart, Float> splitImpactDamage(float amount, BodyPart impactPart) {
        return splitImpactDamage(amount, impactPart, false);
    }

    /**
     * Torso hits keep everything; head hits go 80/20 to head and torso; limb hits go 70% to the
     * limb, 20% to the torso and 10% to its pair. So 10 on RIGHT_LEG gives 7, 2 and 1 to the left
     * leg; a part with no pair sends that 10% to the torso, for 3 in total.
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

    @Nullable
    static BodyPart resolveImpactPart(LivingEntity target, DamageSource source) {
        // The amount plays no part in locating the hit, so 0 is passed.
        return resolveImpactPart(new BodyDamageContext(target, source, 0.0F));
    }

    private static BodyPart resolveImpactPart(BodyDamageContext context) {
        if (context == null || context.target() == null || context.source() == null) {
            return null;
        }
        DamageSource source = context.source();
        Vec3 hitPoint = null;
        // Sources tagged f_268524_ or with a Projectile direct entity try the projectile path
        // first; each later fallback runs only if no point was found.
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

    private static Vec3 resolveProjectileHitPoint(LivingEntity target, DamageSource source) {
        Entity direct = source.m_7640_();
        if (direct == null) {
            return resolveSourcePositionHitPoint(target, source.m_7270_());
        }
        // Clips the segment from the stored coordinates to the direct entity's current position
        // against the target box; on a miss, it aims from the current position at the box centre.
        Vec3 current = direct.m_20182_();
        Vec3 previous = new Vec3(direct.f_19854_, direct.f_19855_, direct.f_19856_);
        Optional<Vec3> clipped = target.m_20191_().m_82371_(previous, current);
        return clipped.orElseGet(() -> resolveSourcePositionHitPoint(target, current));
    }

    private static Vec3 resolveMeleeHitPoint(LivingEntity target, Entity attacker) {
        if (!(attacker instanceof LivingEntity livingAttacker) || attacker == target) {
            return null;
        }
        Vec3 start = livingAttacker.m_146892_();
        // Reach never drops below 3.0, and the box grows by 0.10 for grazing rays; if the look ray
        // still misses, the attacker's position is aimed at the centre instead.
        double reach = Math.max(3.0D, attacker.m_20270_(target) + target.m_20205_());
        Vec3 end = start.m_82549_(livingAttacker.m_20154_().m_82490_(reach));
        Optional<Vec3> clipped = target.m_20191_().m_82400_(0.10D).m_82371_(start, end);
        return clipped.orElseGet(() -> resolveSourcePositionHitPoint(target, attacker.m_20182_()));
    }

    private static Vec3 resolveSourcePositionHitPoint(LivingEntity target, Vec3 sourcePosition) {
        if (target == null || sourcePosition == null) {
            return null;
        }
        Vec3 center = target.m_20191_().m_82399_();
        Vec3 direction = center.m_82546_(sourcePosition);
        // A source at the box centre gives no direction, so the centre itself is the hit point.
        if (direction.m_82556_() <= 1.0E-6D) {
            return center;
        }
        // The ray runs one unit past the centre so it crosses the box; on a miss the centre is
        // used, so null only comes from null inputs.
        Vec3 end = sourcePosition.m_82549_(direction.m_82541_().m_82490_(direction.m_82553_() + 1.0D));
        Optional<Vec3> clipped = target.m_20191_().m_82400_(0.10D).m_82371_(sourcePosition, end);
        return clipped.orElse(center);
    }

    private static BodyPart mapHitPoint(LivingEntity target, Vec3 hitPoint) {
        AABB box = target.m_20191_();
        // The height floor avoids dividing by zero for a flat box; clamping maps points above the
        // box to the head and points below it to the legs.
        double height = Math.max(box.m_82376_(), 0.0001D);
        double verticalRatio = Mth.m_14008_((hitPoint.f_82480_ - box.f_82289_) / height, 0.0D, 1.0D);
        if (verticalRatio >= HEAD_START_RATIO) {
            return BodyPart.HEAD;
        }
        if (verticalRatio < LEG_END_RATIO) {
            BodyPart sideLeg = resolveSidePart(target, hitPoint, BodyPart.RIGHT_LEG, BodyPart.LEFT_LEG);
            return sideLeg == null ? BodyPart.TORSO : sideLeg;
        }

        // Between 0.45 and 0.82 of the height the hit is an arm, or the torso when it is near the
        // centre line.
        BodyPart sideArm = resolveSidePart(target, hitPoint, BodyPart.RIGHT_ARM, BodyPart.LEFT_ARM);
        return sideArm == null ? BodyPart.TORSO : sideArm;
    }

    private static BodyPart resolveSidePart(
            LivingEntity target,
            Vec3 hitPoint,
            BodyPart rightPart,
            BodyPart leftPart) {
        AABB box = target.m_20191_();
        double halfWidth = Math.max(target.m_20205_() * 0.5D, 0.0001D);
        Vec3 center = box.m_82399_();
        return resolveSidePart(target.m_146908_(), hitPoint.m_82546_(center), halfWidth, rightPart, leftPart);
    }

    static BodyPart resolveSidePart(
            float targetYawDegrees,
            Vec3 relativeHitPoint,
            double halfWidth,
            BodyPart rightPart,
            BodyPart leftPart) {
        if (relativeHitPoint == null) {
            return null;
        }
        // Projection on the right vector ignores height; with halfWidth 0.3, localX 0.1 gives
        // ratio 0.33 (right part), while offsets within ±0.066 count as the centre.
        double localX = relativeHitPoint.m_82526_(resolveTargetRightDirection(targetYawDegrees));
        double sideRatio = localX / halfWidth;
        if (Math.abs(sideRatio) < SIDE_LIMB_THRESHOLD) {
            return null;
        }

        return sideRatio > 0.0D ? rightPart : leftPart;
    }

    static Vec3 resolveTargetRightDirection(float targetYawDegrees) {
        // Degrees to radians; yaw 0 gives (-1, 0, 0) and yaw 90 gives (0, 0, -1).
        float yaw = targetYawDegrees * ((float) Math.PI / 180.0F);
        return new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
    }

    private static BodyPart pairedPart(BodyPart part) {
        return switch (part) {
            case RIGHT_ARM -> BodyPart.LEFT_ARM;
            case LEFT_ARM -> BodyPart.RIGHT_ARM;
            case RIGHT_LEG -> BodyPart.LEFT_LEG;
            case LEFT_LEG -> BodyPart.RIGHT_LEG;
            // Any part other than the four named limbs maps to the torso.
            default -> BodyPart.TORSO;
        };
    }

    private static BodyPart pickGenericRandomPart(RandomSource random) {
        // Cumulative bands: head 0.15, torso 0.30, each arm 0.15, each leg 0.125; values of 0.875
        // or more give LEFT_LEG.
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

    private static Iterable<BodyPart> activeParts(PlayerBodyHealthState state) {
        List<BodyPart> parts = new ArrayList<>();
        // Walks every enum value, not only the standard parts, so active extra arms also get an
        // even share.
        for (BodyPart part : BodyPart.values()) {
            if (state.isPartActive(part)) {
                parts.add(part);
            }
        }
        return parts;
    }

    private static boolean hasActiveTwinnedExtraArms(@Nullable LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        PlayerBodyHealthState state = BodyHealthAccess.getState(entity);
        // Either extra arm being active turns on the splitting; an uninitialized state never does.
        return state != null
                && state.isInitialized()
                && (state.isPartActive(BodyPart.RIGHT_EXTRA_ARM)
                        || state.isPartActive(BodyPart.LEFT_EXTRA_ARM));
    }

    private static void addBodyPartDamage(
            EnumMap<BodyPart, Float> damage,
            BodyPart part,
            float amount,
            boolean splitExtraArms) {
        BodyPart extraArm = part == null ? null : part.extraArmPair();
        // Only a standard arm with an extra-arm pair is halved; any other part, or splitExtraArms
        // false, receives the whole amount.
        if (!splitExtraArms || extraArm == null || !part.isStandard() || !part.isArm()) {
            add(damage, part, amount);
            return;
        }

        add(damage, part, amount * 0.50F);
        add(damage, extraArm, amount * 0.50F);
    }

    private static void add(EnumMap<BodyPart, Float> damage, BodyPart part, float amount) {
        // Drops null parts and non-positive shares, and sums repeated parts, which is how the
        // torso shares from two steps combine.
        if (part != null && amount > 0.0F) {
            damage.merge(part, amount, Float::sum);
        }
    }

    public record BodyDamageContext(LivingEntity target, DamageSource source, float amount) {
    }
}
