package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.JjcRangeAttackCombatAdapterSupport;
import com.miravio.jja.integration.jjc.adapter.JjcRangeAttackDomainAdapterSupport;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.miravio.jja.integration.jjc.adapter.JjcRangeAttackEchoAdapterSupport;
import com.miravio.jja.integration.jjc.combat.JjcRangeAttackDamageAdapter;
import com.miravio.jja.integration.jjc.combat.JjcRangeAttackReplayAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;
import com.llamalad7.mixinextras.sugar.ref.LocalDoubleRef;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.List;
import java.util.function.Predicate;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Range attack entry points of JjcRangeAttackDomainAdapterSupport, and the combat, echo, damage and
 * replay hooks of a range attack. The hooks on calls inside the procedure's body take every such call
 * in execute; their places were inferred from the adapters' names and docs. forceAutoAttackKnockbackToZero
 * is not joined: nothing shows where it sits.
 */
@Mixin(value = RangeAttackProcedure.class, remap = false)
public abstract class RangeAttackProcedureMixin {

    /**
     * The whole attack runs inside the projectile sure-hit scope; finally closes it (and its
     * second-pass gate) even if the native code throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$projectileSureHitScope(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        JjcRangeAttackDomainAdapterSupport.enterProjectileSureHit(entity);
        try {
            original.call(world, x, y, z, entity);
        } finally {
            JjcRangeAttackDomainAdapterSupport.exitProjectileSureHit(entity);
        }
    }

    /**
     * Every read of the map's DomainExpansionRadius in execute; the place was inferred from the
     * support's radius value.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D",
            opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$domainRadius(double radius, @Local(argsOnly = true) Entity entity) {
        return JjcRangeAttackDomainAdapterSupport.radius(entity, radius);
    }

    /**
     * Every effect check in execute; the support gates only the attacker's own domain expansion
     * check. The place was inferred from the support's parameters.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$domainExpansionEffect(LivingEntity living, MobEffect effect, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        return JjcRangeAttackDomainAdapterSupport.domainExpansionEffect(living, effect, original.call(living, effect),
                entity);
    }

    /**
     * Every getBoolean in execute; the support answers only for the attacker's own persistent data.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128471_(Ljava/lang/String;)Z"), remap = false, require = 1)
    private static boolean jja$secondPassFlag(CompoundTag data, String key, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        return JjcRangeAttackDomainAdapterSupport.secondPassFlag(entity, data, key, original.call(data, key));
    }

    /**
     * Every entity search in execute uses the sure-hit search box, and a slash scope's targets
     * replace what it finds.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/LevelAccessor;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"),
            remap = false, require = 1)
    private static <T extends Entity> List<T> jja$searchTargets(LevelAccessor world, Class<T> type, AABB area,
            Predicate<? super T> predicate, Operation<List<T>> original, @Local(argsOnly = true) Entity entity) {
        List<T> found = original.call(world, type, JjcRangeAttackDomainAdapterSupport.resolveSearchBounds(entity, area),
                predicate);
        return JjcRangeAttackDomainAdapterSupport.resolveEntities(found, type, predicate, entity);
    }

    /**
     * A range attack the domain side-effect policy cancels runs with a null entity.
     */
    @ModifyVariable(method = "execute", at = @At("HEAD"), argsOnly = true, remap = false, require = 1)
    private static Entity jja$resolveExecutionEntity(Entity entity) {
        return JjcRangeAttackDomainAdapterSupport.resolveExecutionEntity(entity);
    }

    /**
     * One range attack is one logical hit and one echo-replay transaction, run as the twinned body's
     * primary pass inside a body-part drop motion capture. The echo replays after a normal end, outside
     * the logical hit; a throw drops it. Position-write suppression never outlives the attack.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$rangeAttackPass(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        JjcRangeAttackCombatAdapterSupport.enterLogicalHit(entity);
        JjcRangeAttackReplayAdapter.begin(entity);
        try (JjcRangeAttackCombatAdapterSupport.DamageScope capture =
                JjcRangeAttackCombatAdapterSupport.beginBodyPartDropMotionCapture()) {
            JjcRangeAttackEchoAdapterSupport.runPrimaryPass(entity, () -> original.call(world, x, y, z, entity));
        } catch (RuntimeException | Error failure) {
            JjcRangeAttackReplayAdapter.discard();
            throw failure;
        } finally {
            JjcRangeAttackCombatAdapterSupport.clearSuppressedPositionWrites();
            JjcRangeAttackCombatAdapterSupport.exitLogicalHit(entity);
        }
        JjcRangeAttackReplayAdapter.finish(entity);
    }

    /**
     * Each candidate's LogicAttackProcedure check runs with that candidate as the pass's current target.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/LogicAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$checkCandidateAsCurrentTarget(LevelAccessor world, Entity entity, Entity candidate,
            Operation<Boolean> original) {
        return JjcRangeAttackEchoAdapterSupport.withCurrentTarget(entity, candidate,
                () -> original.call(world, entity, candidate));
    }

    /**
     * Every hurt in execute: the combat probe gate (it weighs damage_combat hits only), the cursed
     * speech guard capture, then the damage adapter around the native hurt (its gate weighs
     * damage_curse hits only). What the hit left is shared with the health, effect and position hooks.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false, require = 1)
    private static boolean jja$hurtTarget(Entity target, DamageSource source, float amount, Operation<Boolean> original,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity,
            @Share("target") LocalRef<Entity> currentTarget, @Share("healthBefore") LocalDoubleRef healthBefore,
            @Share("bodyHealthDamageApplied") LocalBooleanRef bodyHealthDamageApplied,
            @Share("effectiveDamage") LocalDoubleRef effectiveDamage) {
        if (!JjcRangeAttackCombatAdapterSupport.allowProbeHit(entity, target, source)) {
            return false;
        }
        JjcRangeAttackCombatAdapterSupport.captureCursedSpeechGuard(entity, target);
        currentTarget.set(target);
        healthBefore.set(target instanceof LivingEntity living
                ? JjcRangeAttackCombatAdapterSupport.effectiveHealth(living, living.m_21223_()) : 0.0D);
        try (JjcRangeAttackDamageAdapter.Invocation hit =
                JjcRangeAttackDamageAdapter.prepare(world, entity, target, source, amount)) {
            JjcRangeAttackDamageAdapter.Result result =
                    hit.finish(original.call(target, hit.source(), hit.nativeAmount()));
            bodyHealthDamageApplied.set(result.bodyHealthDamageApplied());
            effectiveDamage.set(result.blackFlashDamage());
            if (result.suppressKnockback()) {
                JjcRangeAttackCombatAdapterSupport.beginSuppressedPositionWrites(target);
            }
            return result.hurtSucceeded();
        }
    }

    /**
     * Health reads see body health; the first read after a hurt that body health took is the
     * native hit comparison, and reads as changed.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"), remap = false, require = 1)
    private static float jja$readHealth(LivingEntity living, Operation<Float> original,
            @Share("healthBefore") LocalDoubleRef healthBefore,
            @Share("bodyHealthDamageApplied") LocalBooleanRef bodyHealthDamageApplied) {
        float health = JjcRangeAttackCombatAdapterSupport.effectiveHealth(living, original.call(living));
        boolean applied = bodyHealthDamageApplied.get();
        bodyHealthDamageApplied.set(false);
        return JjcRangeAttackCombatAdapterSupport.changedHealth(health, healthBefore.get(), applied);
    }

    /**
     * Effects the attack adds go through the Zone stack and brain-damage preservation. Zone landing on
     * the attacker is the attack's Black Flash: it is recorded and logged with the current target's
     * effective damage.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            remap = false, require = 1)
    private static boolean jja$addEffect(LivingEntity living, MobEffectInstance effect, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity, @Share("target") LocalRef<Entity> currentTarget,
            @Share("effectiveDamage") LocalDoubleRef effectiveDamage) {
        if (living == entity && effect.m_19544_() == JujutsucraftModMobEffects.ZONE.get()) {
            JjcRangeAttackCombatAdapterSupport.recordRangedBlackFlash(entity);
            JjcRangeAttackEchoAdapterSupport.logBlackFlash(entity, currentTarget.get(), effectiveDamage.get());
        }
        return JjcRangeAttackCombatAdapterSupport.addEffect(living, effect);
    }

    /** An effect added with a source is reconciled after the native add. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_147207_(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false, require = 1)
    private static boolean jja$reconcileAddedEffect(LivingEntity living, MobEffectInstance effect, Entity source,
            Operation<Boolean> original) {
        MobEffectInstance previous = living.m_21124_(effect.m_19544_());
        return JjcRangeAttackCombatAdapterSupport.reconcileAddedEffect(living, effect, previous,
                original.call(living, effect, source));
    }

    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$removeEffect(LivingEntity living, MobEffect effect, Operation<Boolean> original) {
        return JjcRangeAttackCombatAdapterSupport.removeEffect(living, effect);
    }

    /**
     * Every effect check: the adapter keeps a captured brain-damage instance and reports it as removed
     * (the adapter filters by effect).
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$reconcileRemovedEffect(LivingEntity living, MobEffect effect,
            Operation<Boolean> original) {
        MobEffectInstance previous = living.m_21124_(effect);
        return JjcRangeAttackCombatAdapterSupport.reconcileRemovedEffect(living, effect, previous,
                original.call(living, effect));
    }

    /** Every knockback motion the attack sets is recorded for body-part drops. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"),
            remap = false, require = 1)
    private static void jja$recordKnockbackMotion(Entity target, Vec3 motion, Operation<Void> original) {
        Vec3 before = target.m_20184_();
        original.call(target, motion);
        JjcRangeAttackCombatAdapterSupport.recordBodyPartDropMotion(target, before, target.m_20184_());
    }

    /**
     * Every putDouble in execute; after a hit that suppresses knockback, the target's first write of
     * each old_x/y/z_position key keeps the stored value.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$suppressPositionWrite(CompoundTag data, String key, double value,
            Operation<Void> original) {
        original.call(data, key, JjcRangeAttackCombatAdapterSupport.resolveSuppressedPositionWrite(data, key, value));
    }

    /**
     * The crit roll count, taken at its store into the local the adapter names; the place was inferred.
     */
    @ModifyVariable(method = "execute", at = @At("STORE"), name = "rollCount", remap = false, require = 1)
    private static double jja$adjustBlackFlashRollCount(double rollCount, @Local(argsOnly = true) Entity entity) {
        return JjcRangeAttackCombatAdapterSupport.adjustBlackFlashChance(entity, rollCount);
    }
}
