/*
 * Keeps the reverse cursed technique effect on two summon entity types (RoundDeerEntity and
 * MergedBeastAgitoEntity) and has them pass its output to their owner and to nearby entities, once
 * per server tick. tick resolves the root living owner, gathers output targets, then adds or
 * removes the effect before handing each target to JjaRctApi. A persistent-data flag records that
 * this service added the effect, so clearing removes only an effect it put there and that
 * JjaRctApi does not also manage.
 */
package com.miravio.jja.feature.jja.technique.shared.summon;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.targeting.JjaCombatTargetingApi;
import com.miravio.jja.feature.jja.rct.JjaRctApi;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.entity.MergedBeastAgitoEntity;
import net.mcreator.jujutsucraft.entity.RoundDeerEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SummonAutoRctService {

    private static final String KEY_AUTO_RCT_MANAGED = "jjaSummonAutoRctManaged";
    /**
     * Integer.MAX_VALUE duration keeps the effect running until clearManagedRct removes it;
     * ensureManagedRct refreshes it once it drops below OUTPUT_EFFECT_DURATION.
     */
    private static final int RCT_EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int RCT_EFFECT_AMPLIFIER = JjaRctApi.getEntityAutoRctEffectAmplifier();
    private static final int OUTPUT_EFFECT_DURATION = 2;
    private static final double OWNER_PRIORITY_OUTPUT_RADIUS = 3.0D;
    /**
     * Squared so it can be compared with distanceToSqr without a square root: 3 blocks gives 9.
     */
    private static final double OWNER_PRIORITY_OUTPUT_RADIUS_SQR = OWNER_PRIORITY_OUTPUT_RADIUS * OWNER_PRIORITY_OUTPUT_RADIUS;

    private SummonAutoRctService() {
    }

    public static void tick(LivingEntity summon) {
        if (summon == null || summon.m_9236_().m_5776_() || !supportsAutoRct(summon)) {
            return;
        }

        // A null owner is allowed, so an ownerless summon still heals itself; only an owner that
        // exists but is dead clears the effect.
        LivingEntity owner = resolveLivingOwner(summon);
        if (owner != null && !owner.m_6084_()) {
            clearManagedRct(summon);
            return;
        }
        List<LivingEntity> outputTargets = collectOutputTargets(summon, owner);
        // The effect stays while the summon is hurt or while anyone can receive output, and is
        // dropped only when both are false.
        boolean needsRct = !JjaRctApi.isRctFullyHealed(summon) || !outputTargets.isEmpty();
        if (needsRct) {
            ensureManagedRct(summon);
        } else {
            clearManagedRct(summon);
        }

        // Output runs after ensureManagedRct, so the caster already holds the effect when
        // JjaRctApi applies output.
        if (!outputTargets.isEmpty()) {
            applyOutput(summon, outputTargets);
        }
    }

    private static List<LivingEntity> collectOutputTargets(LivingEntity summon, LivingEntity owner) {
        List<LivingEntity> outputTargets = new ArrayList<>();

        // The owner goes first so that it receives output before any other target in the box.
        if (owner != null && shouldPrioritizeOwnerRecovery(summon, owner)) {
            outputTargets.add(owner);
        }

        if (owner == null) {
            return outputTargets;
        }

        // The search box sits one body width (at least 1 block) ahead along the look vector, at
        // 90% of the summon's height, and grows with size: width 2 gives a centre 2 blocks ahead
        // and a half-size of 2 * 3 / 2 = 3, a 6-block cube.
        double distance = Math.max(summon.m_20205_(), 1.0D);
        Vec3 center = new Vec3(
                summon.m_20185_() + summon.m_20154_().f_82479_ * distance,
                summon.m_20186_() + summon.m_20206_() * 0.9D + summon.m_20154_().f_82480_ * distance,
                summon.m_20189_() + summon.m_20154_().f_82481_ * distance
        );
        List<LivingEntity> candidates = summon.m_9236_().m_6443_(
                LivingEntity.class,
                new AABB(center, center).m_82400_(distance * OWNER_PRIORITY_OUTPUT_RADIUS / 2.0D),
                target -> target != summon
                        && target.m_6084_()
                        && JjaRctApi.canReceiveRctOutput(target)
                        && shouldTargetOutput(summon, owner, target)
        );

        for (LivingEntity candidate : candidates) {
            // Skips the owner when it also lies inside the box, so it is not given output twice in
            // one tick.
            if (!outputTargets.contains(candidate)) {
                outputTargets.add(candidate);
            }
        }

        return outputTargets;
    }

    private static void ensureManagedRct(LivingEntity summon) {
        MobEffect effect = JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get();
        MobEffectInstance current = summon.m_21124_(effect);
        // Re-adds the effect only when it is missing, has another amplifier, or is about to run
        // out, instead of replacing it every tick.
        if (current == null
                || current.m_19564_() != RCT_EFFECT_AMPLIFIER
                || current.m_19557_() < OUTPUT_EFFECT_DURATION) {
            // Ambient true and visible false, so no particles are shown for the effect.
            summon.m_7292_(new MobEffectInstance(effect, RCT_EFFECT_DURATION, RCT_EFFECT_AMPLIFIER, true, false));
        }
        summon.getPersistentData().m_128379_(KEY_AUTO_RCT_MANAGED, true);
    }

    private static void clearManagedRct(LivingEntity summon) {
        if (!summon.getPersistentData().m_128471_(KEY_AUTO_RCT_MANAGED)) {
            return;
        }

        summon.getPersistentData().m_128473_(KEY_AUTO_RCT_MANAGED);
        // If JjaRctApi still manages auto RCT on this entity, the effect is left in place and only
        // this service's flag is removed.
        if (!JjaRctApi.isEntityAutoRctManaged(summon)) {
            summon.m_21195_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get());
        }
    }

    private static void applyOutput(LivingEntity summon, List<LivingEntity> outputTargets) {
        for (LivingEntity target : outputTargets) {
            JjaRctApi.applyOutputFromCaster(summon, target);
        }
    }

    private static boolean supportsAutoRct(LivingEntity summon) {
        return summon instanceof RoundDeerEntity || summon instanceof MergedBeastAgitoEntity;
    }

    /**
     * The owner is prioritised only when alive, not fully healed, within 3 blocks, able to receive
     * output and accepted by shouldTargetOutput.
     */
    private static boolean shouldPrioritizeOwnerRecovery(LivingEntity summon, LivingEntity owner) {
        return owner != null
                && owner.m_6084_()
                && !JjaRctApi.isRctFullyHealed(owner)
                && summon.m_20280_(owner) <= OWNER_PRIORITY_OUTPUT_RADIUS_SQR
                && JjaRctApi.canReceiveRctOutput(owner)
                && shouldTargetOutput(summon, owner, owner);
    }

    private static LivingEntity resolveLivingOwner(LivingEntity summon) {
        return JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(summon.m_9236_(), summon) instanceof LivingEntity livingOwner
                ? livingOwner
                : null;
    }

    private static boolean shouldTargetOutput(LivingEntity summon, LivingEntity owner, LivingEntity target) {
        if (target == null || target == summon) {
            return false;
        }

        // Player owners defer entirely to the combat targeting rules for owned summons, so the
        // owner itself is also judged there.
        if (owner instanceof Player) {
            return JjaCombatTargetingApi.shouldTargetOwnedSummonRctOutput(summon.m_9236_(), summon, target);
        }

        if (target == owner) {
            return true;
        }

        // Cursed spirits receive output only when the affinity check lets them attack the owner;
        // all other entities receive it only when it does not.
        boolean hostileToOwner = JjaCombatTargetingApi.canAttackByAffinity(summon.m_9236_(), target, owner);
        return JjaRctApi.isCursedSpirit(target) ? hostileToOwner : !hostileToOwner;
    }
}
