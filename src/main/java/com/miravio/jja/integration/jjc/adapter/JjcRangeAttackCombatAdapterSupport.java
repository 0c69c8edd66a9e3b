/*
 * Static hooks that a range-attack routine calls into, each forwarding to this mod's combat
 * services. Effect add and remove results are reconciled so Brain Damage and Zone keep their
 * previous instances. Black Flash chance is both adjusted and rolled here. Body health is
 * snapshotted before a hurt and settled after it. Damage scopes come back as closable handles that
 * the caller must close. A per-thread record suppresses knockback position writes for one target,
 * key by key, until all three keys have been seen or the record is cleared.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.combat.damage.ContinuousTechniqueHits;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.combat.damage.GuardBypass;
import com.miravio.jja.combat.damage.LogicalHitRole;
import com.miravio.jja.combat.damage.LogicalHits;
import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;
import com.miravio.jja.jujutsu.barrier.de.DomainSureHitDamageSourceService;
import com.miravio.jja.jujutsu.barrier.de.DomainVirtualExecutionScope;
import com.miravio.jja.jujutsu.barrier.de.MalevolentShrineSlashExecutionScope;
import com.miravio.jja.jujutsu.body.BodyHealthMutation;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.body.BodyPartDropMotion;
import com.miravio.jja.jujutsu.ce.BlackFlashChanceContext;
import com.miravio.jja.jujutsu.ce.blackflash.BlackFlashBrainDamageEffectPreservation;
import com.miravio.jja.jujutsu.ce.blackflash.BlackFlashChanceRules;
import com.miravio.jja.jujutsu.ce.zone.BlackFlashZoneStackService;
import com.miravio.jja.jujutsu.ct.activation.TechniqueHeldItemRules;
import com.miravio.jja.jujutsu.ct.jjc.character.InumakiJjcHooks;
import com.miravio.jja.jujutsu.ct.jjc.character.IshigoriJjcHooks;
import com.miravio.jja.jujutsu.progression.ProgressionUsageRecorder;
import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.jujutsu.soul.SoulAttackDamageSourceService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyCombatHandResolver;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyCombatPassContext;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.mcreator.jujutsucraft.entity.ItadoriYujiEntity;
import net.mcreator.jujutsucraft.entity.ItadoriYujiShibuyaEntity;
import net.mcreator.jujutsucraft.entity.ItadoriYujiShinjukuEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * JJC range-attack integration support.
 */
public final class JjcRangeAttackCombatAdapterSupport {
    /**
     * Narrows close so that it throws no checked exception, letting callers use try-with-resources
     * without a catch block.
     */
    public interface DamageScope extends AutoCloseable {
        @Override
        void close();
    }

    /**
     * The persistent-data keys whose next write is suppressed once each after
     * beginSuppressedPositionWrites.
     */
    private static final Set<String> KNOCKBACK_POSITION_KEYS = Set.of(
            "old_x_position",
            "old_y_position",
            "old_z_position");
    /**
     * Holds at most one pending suppression per thread, and a later begin replaces any earlier
     * one.
     */
    private static final ThreadLocal<SuppressedPositionWrites> SUPPRESSED_POSITION_WRITES = new ThreadLocal<>();

    private JjcRangeAttackCombatAdapterSupport() {
    }

    public static DamageScope beginBodyPartDropMotionCapture() {
        BodyPartDropMotion.Scope scope = BodyPartDropMotion.beginCapture();
        // The method reference adapts the capture scope to DamageScope, so closing the returned
        // handle ends the capture.
        return scope::close;
    }

    public static void recordBodyPartDropMotion(Entity target, Vec3 before, Vec3 after) {
        BodyPartDropMotion.record(target, before, after);
    }

    public static boolean removeEffect(LivingEntity entity, MobEffect effect) {
        return BlackFlashBrainDamageEffectPreservation.removeEffect(entity, effect);
    }

    public static boolean addEffect(LivingEntity entity, MobEffectInstance effect) {
        // The zone stack service gets the first chance, and the brain-damage preservation path
        // runs only when that service returns false.
        return BlackFlashZoneStackService.apply(entity, effect)
                || BlackFlashBrainDamageEffectPreservation.addEffect(entity, effect);
    }

    public static boolean reconcileRemovedEffect(LivingEntity entity, MobEffect effect, MobEffectInstance previous,
            boolean nativeResult) {
        // When Brain Damage was removed and an instance existed before, the previous instance is
        // re-applied and false is reported, so Brain Damage outlives the removal.
        if (effect == JjcEffects.get(JjcEffect.BRAIN_DAMAGE) && previous != null) {
            entity.m_7292_(previous);
            return false;
        }
        return nativeResult;
    }

    public static boolean reconcileAddedEffect(LivingEntity entity, MobEffectInstance incoming,
            MobEffectInstance previous, boolean nativeResult) {
        // Incoming Brain Damage is stripped and any previous instance is restored, so this path
        // never replaces an existing Brain Damage and always reports false.
        if (incoming.m_19544_() == JjcEffects.get(JjcEffect.BRAIN_DAMAGE)) {
            entity.m_21195_(incoming.m_19544_());
            if (previous != null) {
                entity.m_7292_(previous);
            }
            return false;
        }
        // Zone is stripped and restored the same way, then the incoming instance goes to the stack
        // service, whose result becomes the return value.
        if (incoming.m_19544_() == JjcEffects.get(JjcEffect.ZONE)) {
            entity.m_21195_(incoming.m_19544_());
            if (previous != null) {
                entity.m_7292_(previous);
            }
            return BlackFlashZoneStackService.apply(entity, incoming);
        }
        return nativeResult;
    }

    /**
     * Blunt items halve the resolved roll count (4.0 becomes 2.0) and slash items zero it; while a
     * twinned-body pass is active, the penalty is looked up for the current combat hand.
     */
    public static double adjustBlackFlashChance(Entity entity, double rollCount) {
        double adjusted = BlackFlashChanceRules.resolveRollCount(entity, rollCount);
        TechniqueHeldItemRules.HeldItemBfPenalty penalty = TwinnedBodyCombatPassContext.hasContext()
                ? TechniqueHeldItemRules.resolveBlackFlashPenalty(entity,
                        TwinnedBodyCombatHandResolver.resolveCurrentCombatHand(entity))
                : TechniqueHeldItemRules.resolveBlackFlashPenalty(entity);
        return switch (penalty) {
            case NONE -> adjusted;
            case BLUNT -> adjusted * 0.5D;
            case SLASH -> 0.0D;
        };
    }

    public static boolean rollBlackFlash(Entity entity) {
        // Skill starts at 1 plus the advancement units, and Itadori adds 3 more.
        double skillUnits = 1.0D + completedBlackFlashAdvancementUnits(entity);
        if (isItadori(entity)) {
            skillUnits += 3.0D;
        }
        if (entity instanceof LivingEntity living) {
            // Both values are clamped to at least 1 to avoid dividing by zero; missing health adds
            // up to 2 units, so 5 of 20 health gives (1 - 0.25) * 2 = 1.5.
            float maxHealth = Math.max(living.m_21233_(), 1.0F);
            float health = Math.max(living.m_21223_(), 1.0F);
            skillUnits += (1.0D - (health / maxHealth)) * 2.0D;
        }
        // A negative cnt6 value counts as zero, and the rest is doubled.
        double concentrationUnits = Math.max(0.0D, entity.getPersistentData().m_128459_("cnt6")) * 2.0D;
        if (entity instanceof LivingEntity living) {
            java.util.Optional<MobEffectInstance> zone = java.util.Optional.ofNullable(
                    living.m_21124_(JujutsucraftModMobEffects.ZONE.get()));
            if (zone.isPresent()) {
                // Zone adds 2 plus its amplifier, so amplifier 1 adds 3.
                concentrationUnits += 2.0D + zone.get().m_19564_();
            }
            java.util.Optional<MobEffectInstance> deep = java.util.Optional.ofNullable(
                    living.m_21124_(JujutsucraftModMobEffects.DEEP_CONCENTRATION.get()));
            if (deep.isPresent()) {
                // Deep concentration adds 75 plus 5 per level, so amplifier 0 adds 80.
                concentrationUnits += 75.0D + 5.0D * (deep.get().m_19564_() + 1);
            }
            java.util.Optional<MobEffectInstance> special = java.util.Optional.ofNullable(
                    living.m_21124_(JujutsucraftModMobEffects.SPECIAL.get()));
            // Special counts only from amplifier 1 upward.
            if (special.isPresent() && special.get().m_19564_() > 0) {
                concentrationUnits += 5.0D;
            }
        }
        // The penalty reaches the probability rules as two flags, blunt and slash, beside the
        // skill, control and concentration inputs.
        TechniqueHeldItemRules.HeldItemBfPenalty penalty = resolveBlackFlashPenalty(entity);
        double probability = BlackFlashChanceRules.resolveProbability(skillUnits,
                BlackFlashChanceRules.resolveControlMultiplier(
                        BlackFlashChanceContext.isEffectiveSukuna(entity),
                        BlackFlashChanceContext.techniqueUseProgress(entity),
                        BlackFlashChanceContext.upgradeDifficulty(entity)),
                penalty == TechniqueHeldItemRules.HeldItemBfPenalty.BLUNT,
                penalty == TechniqueHeldItemRules.HeldItemBfPenalty.SLASH,
                concentrationUnits);
        // A uniform draw in [0, 1) below the probability is a hit, so a probability of 1 or more
        // always hits and 0 or less never does.
        return ThreadLocalRandom.current().nextDouble() < probability;
    }

    private static TechniqueHeldItemRules.HeldItemBfPenalty resolveBlackFlashPenalty(Entity entity) {
        return TwinnedBodyCombatPassContext.hasContext()
                ? TechniqueHeldItemRules.resolveBlackFlashPenalty(entity,
                        TwinnedBodyCombatHandResolver.resolveCurrentCombatHand(entity))
                : TechniqueHeldItemRules.resolveBlackFlashPenalty(entity);
    }

    /**
     * Non-players always count 1. A server player counts 1 only when the black_flash advancement
     * exists and is done. Any other player counts 0.
     */
    private static double completedBlackFlashAdvancementUnits(Entity entity) {
        if (!(entity instanceof Player)) {
            return 1.0D;
        }
        if (entity instanceof ServerPlayer player) {
            Advancement advancement = player.f_8924_.m_129889_()
                    .m_136041_(ResourceLocation.fromNamespaceAndPath("jujutsucraft", "black_flash"));
            return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_() ? 1.0D : 0.0D;
        }
        return 0.0D;
    }

    private static boolean isItadori(Entity entity) {
        // The three Itadori entity classes qualify directly; a player qualifies when either
        // technique slot holds 21.
        if (entity instanceof ItadoriYujiEntity || entity instanceof ItadoriYujiShibuyaEntity
                || entity instanceof ItadoriYujiShinjukuEntity) {
            return true;
        }
        if (!(entity instanceof Player)) {
            return false;
        }
        JujutsucraftModVariables.PlayerVariables variables = JjcPlayerVariablesAdapter.findOrDefault(entity);
        return variables.PlayerCurseTechnique == 21.0D || variables.PlayerCurseTechnique2 == 21.0D;
    }

    public static void recordRangedBlackFlash(Entity entity) {
        ProgressionUsageRecorder.recordBlackFlashRanged(entity);
    }

    public static void refreshMastery(Entity entity) {
        JjaMasteryProgressionService.refreshAfterMasteryChanged(entity);
    }

    public static CompoundTag captureHealthSnapshot(Entity entity) {
        return BodyHealthMutation.capturePartHealthSnapshot(entity);
    }

    public static float effectiveHealth(Entity entity, float original) {
        return entity instanceof LivingEntity living ? BodyHealthQuery.effectiveHealth(living) : original;
    }

    public static boolean recordAppliedDamage(Entity target, DamageSource source, float amount,
            CompoundTag snapshot, boolean hurtSucceeded) {
        // The snapshot should come from captureHealthSnapshot before the hurt. The domain emission
        // is recorded when either the body-health path or the native hurt succeeded, using the
        // source's entity, or null when the source is null.
        boolean applied = BodyHealthMutation.handlePostHurt(target, source, amount, snapshot, hurtSucceeded);
        if (applied || hurtSucceeded) {
            DomainVirtualExecutionScope.recordDomainOwnedAttackEmission(
                    source == null ? null : source.m_7639_());
        }
        return applied;
    }

    public static boolean applyRctOutput(Entity attacker, Entity target, DamageSource source, float amount) {
        // The domain emission is recorded only when the reversed output was actually applied.
        boolean applied = IshigoriJjcHooks.tryApplyReversedOutput(attacker, target, source, amount);
        if (applied) {
            DomainVirtualExecutionScope.recordDomainOwnedAttackEmission(attacker);
        }
        return applied;
    }

    public static DamageScope enterDamageContext(LevelAccessor world, Entity attacker, Entity target,
            DamageSource source) {
        // All six scopes open together, and closing the returned handle closes the whole group.
        // Knockback suppression is active only with a non-null target, and guard ignoring only
        // when the attacker has a guard bypass.
        DamageExecutionContext.ScopeGroup scopes = new DamageExecutionContext.ScopeGroup(
                SoulAttackDamageSourceService.enterObservedSplitSoulKatanaAttack(attacker),
                DomainSureHitDamageSourceService.enterSureHitContext(world, source, attacker, target),
                ContinuousTechniqueHits.enterRangeAttackCooldownBypass(),
                MalevolentShrineSlashExecutionScope.enterDamageCooldownBypass(),
                DamageExecutionContext.enterVanillaHurtKnockbackSuppression(target != null),
                DamageExecutionContext.enterIgnoreGuardDamage(GuardBypass.isPresent(attacker)));
        return scopes::close;
    }

    public static void captureCursedSpeechGuard(Entity attacker, Entity target) {
        InumakiJjcHooks.recordRangeHit(attacker);
        InumakiJjcHooks.captureGuard(attacker, target);
    }

    public static boolean handleInumakiReturn(Entity attacker, Entity target) {
        // Returns false without side effects unless the attacker's skill is the return skill; true
        // means the return was handled.
        if (!InumakiJjcHooks.isReturnSkill(attacker)) {
            return false;
        }
        InumakiJjcHooks.handleRangeReturn(attacker, target);
        return true;
    }

    public static float adjustCursedSpeechDamage(Entity attacker, Entity target, float amount) {
        return InumakiJjcHooks.adjustDamage(attacker, target, amount);
    }

    public static boolean suppressGraniteKnockback(Entity attacker, Entity target) {
        return IshigoriJjcHooks.suppressNonCursedKnockback(attacker, target);
    }

    /**
     * Must be paired with exitLogicalHit for the same attacker around the range attack.
     */
    public static void enterLogicalHit(Entity attacker) {
        LogicalHits.enterRangeAttack(attacker);
    }

    public static void exitLogicalHit(Entity attacker) {
        LogicalHits.exitRangeAttack(attacker);
    }

    public static boolean allowProbeHit(Entity attacker, Entity target, DamageSource source) {
        // Probe and damage checks use separate roles, so a hit can pass one and not the other.
        return LogicalHits.shouldApply(attacker, target, source, LogicalHitRole.RANGE_COMBAT_PROBE);
    }

    public static boolean allowDamageHit(Entity attacker, Entity target, DamageSource source) {
        return LogicalHits.shouldApply(attacker, target, source, LogicalHitRole.RANGE_CURSE_DAMAGE);
    }

    public static float changedHealth(float currentHealth, double oldHealth, boolean bodyHealthDamageApplied) {
        return BodyHealthMutation.forceChangedHealthForComparison(
                currentHealth, oldHealth, bodyHealthDamageApplied);
    }

    public static boolean suppressKnockback() {
        // True while a projectile slash is active or the shrine scope asks for suppression.
        return LogicalHits.isProjectileSlashActive()
                || MalevolentShrineSlashExecutionScope.shouldSuppressKnockback();
    }

    public static void beginSuppressedPositionWrites(Entity target) {
        // A null target leaves any existing suppression state in place. The target's tag instance
        // is stored and later matched by identity.
        if (target != null) {
            SUPPRESSED_POSITION_WRITES.set(new SuppressedPositionWrites(target.getPersistentData()));
        }
    }

    public static boolean consumeSuppressedPositionWrite(CompoundTag data, String key) {
        SuppressedPositionWrites state = SUPPRESSED_POSITION_WRITES.get();
        // Succeeds only for the same tag instance and a key not yet used, so a repeated key
        // returns false. After the third key is used, the thread-local state is dropped.
        if (state != null && state.consume(data, key)) {
            if (state.isConsumed()) {
                SUPPRESSED_POSITION_WRITES.remove();
            }
            return true;
        }
        return false;
    }

    public static double resolveSuppressedPositionWrite(CompoundTag data, String key, double proposedValue) {
        // A suppressed write keeps the stored value; for example, with old_x_position stored as
        // 10.0 and 12.5 proposed, 10.0 is returned.
        return consumeSuppressedPositionWrite(data, key) ? data.m_128459_(key) : proposedValue;
    }

    public static void clearSuppressedPositionWrites() {
        // Drops the pending suppression even when keys remain unused.
        SUPPRESSED_POSITION_WRITES.remove();
    }

    /**
     * Pairs the target's tag, compared by identity, with the knockback keys not yet suppressed.
     */
    private static final class SuppressedPositionWrites {
        private final CompoundTag data;
        private final Set<String> remainingKeys = new HashSet<>(KNOCKBACK_POSITION_KEYS);

        private SuppressedPositionWrites(CompoundTag data) {
            this.data = data;
        }

        private boolean consume(CompoundTag candidate, String key) {
            return candidate == data && remainingKeys.remove(key);
        }

        private boolean isConsumed() {
            return remainingKeys.isEmpty();
        }
    }
}
