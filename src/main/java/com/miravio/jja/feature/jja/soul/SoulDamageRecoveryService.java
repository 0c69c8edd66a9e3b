/*
 * Tracks two soul-injury pools per living entity, deformation and damage, stored as doubles in its
 * persistent data, and uses them to limit how far later heals can restore health. Damage is added
 * to the pools after a hit, depending on whether the hit happened inside the deformation attack
 * context or came from split soul katana damage. Heal requests pass through capHealAmount, which
 * lowers the amount so health stays under max health minus the pools that block that kind of heal.
 * Once a heal lands, recordActualHeal shrinks pools according to the heal type. Thread-local state
 * carries the deformation attack depth and a default heal context for callers that heal without
 * passing one.
 */
package com.miravio.jja.feature.jja.soul;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyEffectiveMainHandService;
import com.miravio.jja.feature.player.health.body.BodyHealthHealContext;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;

import java.util.ArrayList;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class SoulDamageRecoveryService {
    /**
     * Both pool keys are read as doubles from the entity's persistent data, so a missing key
     * counts as a pool of 0.
     */
    public static final String SOUL_DEFORMATION_KEY = "jjaSoulDeformation";
    public static final String SOUL_DAMAGE_KEY = "jjaSoulDamage";
    public static final ResourceLocation OBSERVATION_OF_THE_SOUL_ID =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "observation_of_the_soul");

    /**
     * A stored key is treated as legacy only if it ends with the damage-pool suffix and also
     * starts with one of the two prefixes.
     */
    private static final String LEGACY_SOUL_KEY_PREFIX = "jjaSoul";
    private static final String LEGACY_MAHITO_KEY_PREFIX = "jjaMahito";
    private static final String LEGACY_DAMAGE_POOL_SUFFIX = "DamagePool";
    /**
     * Tolerance for comparing health values, so tiny leftovers from floating-point math count as
     * no damage, no heal or already at a limit.
     */
    private static final double HEALTH_EPSILON = 0.0001D;

    /**
     * Per-thread heal context set by runDirectHealWithContext, so code that heals directly can
     * find out what kind of heal is running.
     */
    private static final ThreadLocal<BodyHealthHealContext> ACTIVE_DIRECT_HEAL_CONTEXT = new ThreadLocal<>();
    /**
     * Nesting counter per thread; any value above zero means damage recorded now also goes into
     * the deformation pool.
     */
    private static final ThreadLocal<Integer> SOUL_DEFORMATION_ATTACK_DEPTH = ThreadLocal.withInitial(() -> 0);

    private SoulDamageRecoveryService() {
    }

    /**
     * An entity can observe souls if it is a server player with the observation progression
     * unlocked, or if its entity type is in the soul perception tag.
     */
    public static boolean canObserveSoul(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        boolean hasSoulObservation = entity instanceof ServerPlayer player
                && JjaPlayerProgressionApi.has(player, OBSERVATION_OF_THE_SOUL_ID);
        return hasSoulObservation || entity.m_6095_().m_204039_(soulPerceptionTag());
    }

    public static boolean isSplitSoulKatanaDamage(@Nullable DamageSource source) {
        return isSoulAttackDamage(source);
    }

    /**
     * The attack source is first resolved to its root living owner, so a projectile or summon
     * counts for the entity that owns it, and that entity must observe souls and hold a usable
     * katana.
     */
    public static boolean isObservedSplitSoulKatanaAttack(@Nullable Entity attackSource) {
        LivingEntity attacker = resolveAttackingLivingEntity(attackSource);
        return attacker != null
                && canObserveSoul(attacker)
                && isHoldingUsableSplitSoulKatana(attacker);
    }

    /**
     * Each call must be matched by one exit call, usually in a finally block, otherwise later
     * hurts on this thread keep being recorded as deformation.
     */
    public static void enterSoulDeformationAttackContext() {
        SOUL_DEFORMATION_ATTACK_DEPTH.set(SOUL_DEFORMATION_ATTACK_DEPTH.get() + 1);
    }

    /**
     * Once the count reaches zero or goes below it, the thread-local is removed, so an extra exit
     * call does not leave a negative depth behind.
     */
    public static void exitSoulDeformationAttackContext() {
        int nextDepth = SOUL_DEFORMATION_ATTACK_DEPTH.get() - 1;
        if (nextDepth <= 0) {
            SOUL_DEFORMATION_ATTACK_DEPTH.remove();
        } else {
            SOUL_DEFORMATION_ATTACK_DEPTH.set(nextDepth);
        }
    }

    /**
     * Server-side only, and meant to run after health has already changed; the recorded amount is
     * the larger of the direct health drop and the body-part loss.
     */
    public static void recordPostHurtDamage(@Nullable LivingEntity target, @Nullable DamageSource source,
            double oldHealth, double currentHealth, boolean bodyHealthDamageApplied,
            double bodyHealthPartHealthLoss) {
        if (target == null || target.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag data = soulData(target);
        double damage = resolveRecordedDamage(oldHealth, currentHealth,
                bodyHealthDamageApplied, bodyHealthPartHealthLoss);
        if (damage <= HEALTH_EPSILON) {
            return;
        }
        // The two checks are independent, so one hit can add the same amount to both pools.
        boolean soulDeformationDamage = isSoulDeformationAttackContext();
        boolean splitSoulKatanaDamage = isSoulAttackDamage(source);
        double maxHealth = JjaBodyHealthApi.getEffectiveMaxHealth(target);
        if (soulDeformationDamage) {
            addSoulState(data, SOUL_DEFORMATION_KEY, damage, maxHealth);
        }
        if (splitSoulKatanaDamage) {
            addSoulState(data, SOUL_DAMAGE_KEY, damage, maxHealth);
        }
    }

    /**
     * Returns 0 for a non-positive, NaN or infinite request. For example, with max health 20,
     * blocked pools of 6 and health 10, a request of 8 is cut to 4.
     */
    public static double capHealAmount(@Nullable LivingEntity target, double requested,
            @Nullable BodyHealthHealContext context) {
        if (target == null || target.m_9236_().m_5776_() || requested <= 0.0D || !Double.isFinite(requested)) {
            return 0.0D;
        }
        BodyHealthHealContext resolvedContext = context == null
                ? BodyHealthHealContext.genericJjcHeal()
                : context;
        double blocked = resolveBlockedSoulState(target, resolvedContext);
        // When nothing blocks this heal type, the request passes through unchanged, even if it is
        // larger than the missing health.
        if (blocked <= HEALTH_EPSILON) {
            return requested;
        }
        return resolveRecoverableHealAmount(JjaBodyHealthApi.getEffectiveHealth(target),
                JjaBodyHealthApi.getEffectiveMaxHealth(target), requested, blocked);
    }

    /**
     * The amount passed in should be what was really healed after capping, because each pool
     * shrinks by exactly that amount.
     */
    public static void recordActualHeal(@Nullable LivingEntity target, double healedAmount,
            @Nullable BodyHealthHealContext context) {
        if (target == null || target.m_9236_().m_5776_() || healedAmount <= HEALTH_EPSILON) {
            return;
        }
        BodyHealthHealContext resolvedContext = context == null
                ? BodyHealthHealContext.genericJjcHeal()
                : context;
        // Called for its side effect of stripping legacy keys, even for heal types that change no
        // pool.
        soulData(target);
        switch (resolvedContext.type()) {
            case RCT_SELF -> recordRctHeal(target, healedAmount, resolvedContext.healerObservesSoul());
            case NATURAL_HUNGER -> recordNaturalSoulRepairHeal(target, healedAmount);
            case COMEDIAN -> recordCompleteSoulRepairHeal(target, healedAmount);
            // This heal type only works on deformation; soul damage stays, and capHealAmount
            // treats it as the blocking pool.
            case MAHITO_SELF_IDLE_TRANSFIGURATION -> reduceSoulState(target, SOUL_DEFORMATION_KEY, healedAmount);
            // This heal type wipes both pools no matter how much was healed.
            case MAHORAGA -> clearAllSoulState(target);
            default -> {
            }
        }
    }

    public static void clearAllSoulState(@Nullable LivingEntity target) {
        if (target == null || target.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag data = soulData(target);
        data.m_128473_(SOUL_DEFORMATION_KEY);
        data.m_128473_(SOUL_DAMAGE_KEY);
    }

    /**
     * Returns 0 for a null target or state, and also when the key was never written.
     */
    public static double getDebugSoulState(@Nullable LivingEntity target, DebugSoulState state) {
        if (target == null || state == null) {
            return 0.0D;
        }
        return getSoulState(target, state.key());
    }

    public static void setDebugSoulState(@Nullable LivingEntity target, DebugSoulState state, double value) {
        if (target == null || target.m_9236_().m_5776_() || state == null) {
            return;
        }
        CompoundTag data = soulData(target);
        // The value is stored after sanitizing, so debug commands cannot write a negative or
        // non-finite pool.
        data.m_128347_(state.key(), sanitizeDebugSoulStateValue(value));
    }

    public static void setAllDebugSoulStates(@Nullable LivingEntity target, double value) {
        if (target == null || target.m_9236_().m_5776_()) {
            return;
        }
        double sanitizedValue = sanitizeDebugSoulStateValue(value);
        CompoundTag data = soulData(target);
        for (DebugSoulState state : DebugSoulState.values()) {
            data.m_128347_(state.key(), sanitizedValue);
        }
    }

    /**
     * NaN or infinity becomes 0, -3 becomes 0, and 7.5 stays 7.5.
     */
    static double sanitizeDebugSoulStateValue(double value) {
        return Double.isFinite(value) ? Math.max(value, 0.0D) : 0.0D;
    }

    /**
     * The earlier context is restored in finally rather than cleared, so a nested call returns the
     * outer context to its caller even if the action throws.
     */
    public static void runDirectHealWithContext(@Nullable BodyHealthHealContext context, Runnable action) {
        if (action == null) {
            return;
        }
        BodyHealthHealContext previous = ACTIVE_DIRECT_HEAL_CONTEXT.get();
        ACTIVE_DIRECT_HEAL_CONTEXT.set(context == null
                ? BodyHealthHealContext.genericJjcHeal()
                : context);
        try {
            action.run();
        } finally {
            if (previous == null) {
                ACTIVE_DIRECT_HEAL_CONTEXT.remove();
            } else {
                ACTIVE_DIRECT_HEAL_CONTEXT.set(previous);
            }
        }
    }

    public static void runNaturalHungerHeal(Runnable action) {
        runDirectHealWithContext(BodyHealthHealContext.naturalHunger(), action);
    }

    /**
     * Outside any runDirectHealWithContext call, this falls back to the generic heal context.
     */
    public static BodyHealthHealContext currentDirectHealContext() {
        BodyHealthHealContext context = ACTIVE_DIRECT_HEAL_CONTEXT.get();
        return context == null ? BodyHealthHealContext.genericJjcHeal() : context;
    }

    /**
     * A null target counts as already at the limit, so a caller checking this before healing will
     * not heal it.
     */
    public static boolean isAtRctRecoverableLimit(@Nullable LivingEntity target, boolean healerObservesSoul) {
        if (target == null) {
            return true;
        }
        SoulState state = getSoulState(target);
        double blocked = resolveRctBlockedSoulState(state.deformation(), state.damage(), healerObservesSoul);
        return isAtRecoverableLimit(JjaBodyHealthApi.getEffectiveHealth(target),
                JjaBodyHealthApi.getEffectiveMaxHealth(target), blocked);
    }

    /**
     * Both inputs are clamped at zero, then the larger is taken. For example, old 20 and current
     * 14 with a body loss of 8 gives 8, not 14.
     */
    public static double resolveRecordedDamage(double oldHealth, double currentHealth,
            boolean bodyHealthDamageApplied, double bodyHealthPartHealthLoss) {
        double directDamage = Math.max(oldHealth - currentHealth, 0.0D);
        double bodyHealthDamage = bodyHealthDamageApplied ? Math.max(bodyHealthPartHealthLoss, 0.0D) : 0.0D;
        return Math.max(directDamage, bodyHealthDamage);
    }

    /**
     * A pool never goes above max health. For example, a pool of 15 plus damage of 10 with max 20
     * stores 20.
     */
    public static double resolveSoulStateAfterRecord(double currentState, double damage, double maxHealth) {
        double cappedMaxHealth = Math.max(maxHealth, 0.0D);
        double nextState = Math.max(currentState, 0.0D) + Math.max(damage, 0.0D);
        return Math.min(nextState, cappedMaxHealth);
    }

    /**
     * A pool never drops below zero. For example, 5 minus a heal of 8 leaves 0.
     */
    public static double consumeSoulState(double currentState, double healAmount) {
        return Math.max(currentState - Math.max(healAmount, 0.0D), 0.0D);
    }

    /**
     * Health that heals can reach: max health minus the blocking pools, clamped at zero. For
     * example, max 20 with 6 blocked gives 14.
     */
    public static double resolveRecoverableHealthCeiling(double maxHealth, double blockedSoulState) {
        return Math.max(Math.max(maxHealth, 0.0D) - Math.max(blockedSoulState, 0.0D), 0.0D);
    }

    /**
     * The result is the request limited to the gap between current health and that ceiling, so an
     * entity already above the ceiling gets 0.
     */
    public static double resolveRecoverableHealAmount(double currentHealth, double maxHealth, double requested,
            double blockedSoulState) {
        double recoverableCeiling = resolveRecoverableHealthCeiling(maxHealth, blockedSoulState);
        double missingRecoverableHealth = Math.max(recoverableCeiling - Math.max(currentHealth, 0.0D), 0.0D);
        return Math.min(Math.max(requested, 0.0D), missingRecoverableHealth);
    }

    /**
     * A healer who observes souls is not blocked by soul damage, only by deformation. For example,
     * deformation 3 and damage 5 block 3 with observation and 8 without.
     */
    public static double resolveRctBlockedSoulState(double deformation, double damage, boolean healerObservesSoul) {
        return Math.max(deformation, 0.0D) + (healerObservesSoul ? 0.0D : Math.max(damage, 0.0D));
    }

    public static double resolveNonObservedBlockedSoulState(double deformation, double damage) {
        return Math.max(deformation, 0.0D) + Math.max(damage, 0.0D);
    }

    /**
     * Heal types not named here, such as the generic heal, are blocked by both pools together.
     */
    private static double resolveBlockedSoulState(LivingEntity target, BodyHealthHealContext context) {
        SoulState state = getSoulState(target);
        return switch (context.type()) {
            case RCT_SELF -> resolveRctBlockedSoulState(state.deformation(), state.damage(),
                    context.healerObservesSoul());
            case NATURAL_HUNGER, COMEDIAN, MAHORAGA -> 0.0D;
            case MAHITO_SELF_IDLE_TRANSFIGURATION -> state.damage();
            default -> resolveNonObservedBlockedSoulState(state.deformation(), state.damage());
        };
    }

    /**
     * Health within the tolerance of the ceiling counts as at the limit. For example, 13.99995
     * with a ceiling of 14 returns true.
     */
    private static boolean isAtRecoverableLimit(double currentHealth, double maxHealth, double blockedPool) {
        double cappedCurrentHealth = Math.max(currentHealth, 0.0D);
        double cappedMaxHealth = Math.max(maxHealth, 0.0D);
        double recoverableCeiling = resolveRecoverableHealthCeiling(cappedMaxHealth, blockedPool);
        return cappedCurrentHealth + HEALTH_EPSILON >= cappedMaxHealth
                || cappedCurrentHealth + HEALTH_EPSILON >= recoverableCeiling;
    }

    private static boolean isSoulDeformationAttackContext() {
        return SOUL_DEFORMATION_ATTACK_DEPTH.get() > 0;
    }

    /**
     * Without observation an RCT heal leaves both pools as they are. With observation it only
     * lowers soul damage, never deformation.
     */
    private static void recordRctHeal(LivingEntity target, double healedAmount, boolean healerObservesSoul) {
        if (healerObservesSoul) {
            reduceSoulState(target, SOUL_DAMAGE_KEY, healedAmount);
        }
    }

    private static void recordNaturalSoulRepairHeal(LivingEntity target, double healedAmount) {
        recordCompleteSoulRepairHeal(target, healedAmount);
    }

    /**
     * The full healed amount is taken from each pool separately, not split between them. For
     * example, a heal of 4 turns deformation 3 and damage 6 into 0 and 2.
     */
    private static void recordCompleteSoulRepairHeal(LivingEntity target, double healedAmount) {
        reduceSoulState(target, SOUL_DEFORMATION_KEY, healedAmount);
        reduceSoulState(target, SOUL_DAMAGE_KEY, healedAmount);
    }

    /**
     * The pool is read, added to, capped at the given max health and written back in place.
     */
    private static void addSoulState(CompoundTag data, String key, double damage, double maxHealth) {
        data.m_128347_(key, resolveSoulStateAfterRecord(data.m_128459_(key), damage, maxHealth));
    }

    private static void reduceSoulState(LivingEntity target, String key, double healedAmount) {
        CompoundTag data = soulData(target);
        double current = data.m_128459_(key);
        double next = consumeSoulState(current, healedAmount);
        // Nothing is written when the value does not change, so a pool that was never set stays
        // missing instead of being stored as 0.
        if (next != current) {
            data.m_128347_(key, next);
        }
    }

    private static double getSoulState(LivingEntity target, String key) {
        return soulData(target).m_128459_(key);
    }

    private static SoulState getSoulState(LivingEntity target) {
        CompoundTag data = soulData(target);
        return new SoulState(data.m_128459_(SOUL_DEFORMATION_KEY), data.m_128459_(SOUL_DAMAGE_KEY));
    }

    // Server side: strips outdated damage-pool keys before the soul data is used.
    private static CompoundTag soulData(LivingEntity target) {
        // This is the entity's own persistent tag, so changes made through it stay on the entity
        // and no separate save step is needed.
        CompoundTag data = target.getPersistentData();
        if (!target.m_9236_().m_5776_()) {
            clearLegacySoulState(data);
        }
        return data;
    }

    private static void clearLegacySoulState(CompoundTag data) {
        // The loop runs over a copy of the key set so keys can be removed from the tag while
        // iterating.
        for (String key : new ArrayList<>(data.m_128431_())) {
            if (isLegacySoulStateKey(key)) {
                data.m_128473_(key);
            }
        }
    }

    private static boolean isLegacySoulStateKey(String key) {
        return key != null
                && key.endsWith(LEGACY_DAMAGE_POOL_SUFFIX)
                && (key.startsWith(LEGACY_SOUL_KEY_PREFIX) || key.startsWith(LEGACY_MAHITO_KEY_PREFIX));
    }

    @Nullable
    private static LivingEntity resolveAttackingLivingEntity(@Nullable Entity sourceEntity) {
        // A null source skips the owner lookup, and if the lookup finds no owner, the source
        // entity itself is used.
        Entity rootOwner = sourceEntity == null
                ? null
                : JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(sourceEntity.m_9236_(), sourceEntity);
        Entity resolved = rootOwner != null ? rootOwner : sourceEntity;
        return resolved instanceof LivingEntity livingEntity ? livingEntity : null;
    }

    /**
     * Which hands count is decided by the twinned-body service, so an entity with extra arms can
     * also match.
     */
    private static boolean isHoldingUsableSplitSoulKatana(LivingEntity entity) {
        return TwinnedBodyEffectiveMainHandService.hasMatching(entity,
                stack -> isUsableSplitSoulKatana(entity, stack));
    }

    private static boolean isSoulAttackDamage(@Nullable DamageSource source) {
        return SoulAttackDamageSourceService.isObservedSplitSoulKatanaDamage(source);
    }

    private static boolean isUsableSplitSoulKatana(LivingEntity entity, @Nullable ItemStack stack) {
        return isSplitSoulKatana(stack)
                && (!(entity instanceof Player player) || !player.m_36335_().m_41519_(stack.m_41720_()));
    }

    private static boolean isSplitSoulKatana(@Nullable ItemStack stack) {
        // Empty stacks are rejected before the item check, so an empty hand never matches.
        return stack != null && !stack.m_41619_()
                && stack.m_41720_() == JujutsucraftModItems.SPLIT_SOUL_KATANA.get();
    }

    /**
     * The tag key is rebuilt on each call and refers to entity types in the forge namespace.
     */
    private static TagKey<EntityType<?>> soulPerceptionTag() {
        return TagKey.m_203882_(Registries.f_256939_,
                ResourceLocation.fromNamespaceAndPath("forge", "soul_perception"));
    }

    /**
     * A snapshot of both pools read together from the same tag.
     */
    private record SoulState(double deformation, double damage) {
    }

    /**
     * Connects the literal shown in debug commands to the stored key, so debug reads and writes
     * change the same values that the pools use.
     */
    public enum DebugSoulState {
        DEFORMATION("deformation", SOUL_DEFORMATION_KEY),
        DAMAGE("damage", SOUL_DAMAGE_KEY);

        private final String literal;
        private final String key;

        DebugSoulState(String literal, String key) {
            this.literal = literal;
            this.key = key;
        }

        public String literal() {
            return literal;
        }

        String key() {
            return key;
        }
    }
}
