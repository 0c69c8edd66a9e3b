/*
 * Lets an attacker hit a target that the original check refused, by replaying
 * JjcTargeting.canAttack inside thread-local scopes. During a replay, the listed profession
 * markers and friendly group tags read as false, and a bypass scope makes any nested resolve call
 * on the same thread return its input. Each scope is a depth counter that is raised before an
 * action and lowered in a finally block.
 */
package com.miravio.jja.combat.targeting;

import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

final class AttackNonHostilePolicy {
    /**
     * Marker keys that are forced to false during a replay; every other key keeps its value.
     */
    private static final Set<String> PROFESSION_MARKER_KEYS = Set.of(
            "JujutsuSorcerer",
            "CursedSpirit",
            "CurseUser"
    );
    /**
     * Per-thread replay nesting depth; a value above zero means a replay is running on this
     * thread, and other threads never see it.
     */
    private static final ThreadLocal<Integer> ATTACK_NONHOSTILE_REPLAY_DEPTH =
            ThreadLocal.withInitial(() -> 0);
    /**
     * Per-thread bypass depth; while it is above zero, resolve returns its input untouched.
     */
    private static final ThreadLocal<Integer> BYPASS_JJA_POST_PROCESSING_DEPTH =
            ThreadLocal.withInitial(() -> 0);

    private AttackNonHostilePolicy() {
    }

    public static boolean resolve(boolean original,
                                  LevelAccessor world,
                                  Entity attacker,
                                  Entity target) {
        // Checked first so that a resolve reached from inside a replay or an affinity check
        // returns original instead of starting another replay.
        if (isJjaPostProcessingBypassed()) {
            return original;
        }
        if (original) {
            return true;
        }
        if (world == null || attacker == null || target == null) {
            return original;
        }
        // Replays only when the setting is on and the target passes isCombatTarget; otherwise a
        // false original stays false, because a true one has already returned.
        if (!CombatTargetingSettings.attackNonHostileEnabled() || !isCombatTarget(target)) {
            return original;
        }

        return withAttackNonhostileReplay(() -> JjcTargeting.canAttack(world, attacker, target));
    }

    /**
     * Any null argument gives false; otherwise the check runs under the bypass scope alone, so the
     * marker and tag hooks keep their original values.
     */
    public static boolean canAttackByAffinity(LevelAccessor world, Entity entity, Entity target) {
        if (world == null || entity == null || target == null) {
            return false;
        }
        return withJjaPostProcessingBypass(() -> JjcTargeting.canAttack(world, entity, target));
    }

    /**
     * Outside a replay, or for a key not in the set, original passes through; CursedSpirit during
     * a replay yields false.
     */
    public static boolean resolveProfessionMarkerValue(boolean original, String key) {
        if (!isAttackNonhostileReplayActive()) {
            return original;
        }
        if (!PROFESSION_MARKER_KEYS.contains(key)) {
            return original;
        }
        return false;
    }

    public static boolean resolveEntityTypeTagMatch(boolean original, TagKey<EntityType<?>> tag) {
        if (!isAttackNonhostileReplayActive()) {
            return original;
        }
        if (!isFriendlyGroupTag(tag)) {
            return original;
        }
        return false;
    }

    static boolean resolveEntityTypeTagMatch(boolean original, @Nullable String namespace, @Nullable String path) {
        if (!isAttackNonhostileReplayActive()) {
            return original;
        }
        if (!isFriendlyGroupTag(namespace, path)) {
            return original;
        }
        return false;
    }

    public static boolean isAttackNonhostileReplayActive() {
        return ATTACK_NONHOSTILE_REPLAY_DEPTH.get() > 0;
    }

    public static boolean isJjaPostProcessingBypassed() {
        return BYPASS_JJA_POST_PROCESSING_DEPTH.get() > 0;
    }

    /**
     * True only for a living entity whose four blocking flags are all false; a living mob with
     * noAiMob set, for example, gives false.
     */
    public static boolean isCombatTarget(boolean livingTarget,
                                         boolean removed,
                                         boolean invulnerable,
                                         boolean noAiMob,
                                         boolean domainEntity) {
        return livingTarget && !removed && !invulnerable && !noAiMob && !domainEntity;
    }

    /**
     * Fills the overload by position from m_213877_, m_20147_, m_21525_ for Mob targets (false for
     * any other entity) and the domain_entity persistent flag.
     */
    private static boolean isCombatTarget(Entity target) {
        return isCombatTarget(
                target instanceof LivingEntity,
                target.m_213877_(),
                target.m_20147_(),
                target instanceof Mob mob && mob.m_21525_(),
                target.getPersistentData().m_128471_("domain_entity")
        );
    }

    private static boolean isFriendlyGroupTag(TagKey<EntityType<?>> tag) {
        if (tag == null) {
            return false;
        }
        // Matches only tags whose registry equals Registries.f_256939_ and whose location's two
        // parts pass the namespace and path check.
        ResourceLocation location = tag.f_203868_();
        return Registries.f_256939_.equals(tag.f_203867_())
                && isFriendlyGroupTag(location.m_135827_(), location.m_135815_());
    }

    /**
     * The namespace must be forge and the path one of group_1 to group_5; a null for either gives
     * false.
     */
    private static boolean isFriendlyGroupTag(@Nullable String namespace, @Nullable String path) {
        return "forge".equals(namespace) && (
                "group_1".equals(path)
                        || "group_2".equals(path)
                        || "group_3".equals(path)
                        || "group_4".equals(path)
                        || "group_5".equals(path)
        );
    }

    static boolean withAttackNonhostileReplayForTest(BooleanSupplier action) {
        return withAttackNonhostileReplay(action);
    }

    /**
     * Raises the replay depth before the bypass depth; the finally blocks lower both again, even
     * when the action throws.
     */
    private static boolean withAttackNonhostileReplay(BooleanSupplier action) {
        return withScopedDepth(
                ATTACK_NONHOSTILE_REPLAY_DEPTH,
                () -> withJjaPostProcessingBypass(action)
        );
    }

    private static boolean withJjaPostProcessingBypass(BooleanSupplier action) {
        return withScopedDepth(BYPASS_JJA_POST_PROCESSING_DEPTH, action);
    }

    private static boolean withScopedDepth(ThreadLocal<Integer> depth, BooleanSupplier action) {
        depth.set(depth.get() + 1);
        try {
            return action.getAsBoolean();
        } finally {
            // At zero the entry is removed rather than stored, so no thread-local value is left
            // behind; a nested scope going from 2 to 1 keeps it.
            int nextDepth = depth.get() - 1;
            if (nextDepth <= 0) {
                depth.remove();
            } else {
                depth.set(nextDepth);
            }
        }
    }
}
