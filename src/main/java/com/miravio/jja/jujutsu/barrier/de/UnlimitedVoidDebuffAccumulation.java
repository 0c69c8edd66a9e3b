/*
 * Rescales an effect about to land on a target so that repeated applications build up toward a cap
 * instead of restarting. resolve picks a cap from the effect's kind and from whether the target is
 * a cursed spirit. It then drops the effect, passes it through unchanged, or rebuilds it with a
 * duration grown from the target's existing instance by an amount scaled with the owner-to-target
 * strength ratio.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.CombatStrength;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class UnlimitedVoidDebuffAccumulation {
    
    /**
     * These are sentinel caps returned by durationCap, and resolve checks for them before building
     * anything. currentDuration also uses -1 to mean the target has no existing instance.
     */
    private static final int KEEP_ORIGINAL_DURATION    = -1;
    private static final int SUPPRESS_EFFECT           = 0;
    
    static final int PULSE_INTERVAL_TICKS = 5;
    static final int PULSES_TO_CAP = 40;
    
    static final int HUMAN_ACTION_CAP_TICKS = 350;
    static final int CURSED_SPIRIT_ACTION_CAP_TICKS = 150;
    static final int BRAIN_DAMAGE_CAP_TICKS = 6_000;
    
    private UnlimitedVoidDebuffAccumulation() {}
    
    @Nullable
    public static MobEffectInstance resolve(Entity domainOwner, LivingEntity target, MobEffectInstance incoming) {
        MobEffect effect = incoming.m_19544_();
        boolean brainDamage = effect == JjcEffects.get(JjcEffect.BRAIN_DAMAGE);
        boolean cursedSpirit = JjcEntityState.isCursedSpirit(target);
        int cap = durationCap(brainDamage, isActionDebuff(effect), cursedSpirit);
        
        if(cap == SUPPRESS_EFFECT) {
            return null;
        } else if (cap == KEEP_ORIGINAL_DURATION) {
            return incoming;
        }
        
        return replaceDuration(
            incoming,
            nextDuration(
                currentDuration(target, effect),
                cap,
                CombatStrength.ratio(domainOwner, target),
                !brainDamage
            )
        );
    }
    
    /**
     * Brain damage is suppressed on cursed spirits (0) and capped at 6000 ticks otherwise. Action
     * debuffs are capped by target kind, and any other effect keeps its own duration (-1).
     */
    static int durationCap(boolean brainDamage, boolean actionDebuff, boolean cursedSpirit) {
        if(brainDamage) {
            return cursedSpirit ? SUPPRESS_EFFECT : BRAIN_DAMAGE_CAP_TICKS;
        }
        
        return actionDebuff ? actionDebuffCap(cursedSpirit) : KEEP_ORIGINAL_DURATION;
    }
    
    /**
     * Example: a human action debuff with cap 350, ratio 1.0 and an existing duration of 100 gives
     * growth ceil(8.75)=9, plus 5 compensation, so min(350, 114)=114. With no existing instance
     * (-1) the result is 0+0+9=9.
     */
    static int nextDuration(int currentDuration, int cap, double strengthRatio, boolean compensateNaturalDecay) {
        int current = Math.max(currentDuration, 0);
        // The 5 ticks are added back only when an instance already exists. Brain damage never gets
        // them, because resolve passes false.
        int compensation = compensateNaturalDecay && currentDuration >= 0 ? PULSE_INTERVAL_TICKS : 0;
        // A negative strength ratio is clamped to zero growth, so the duration never shrinks below
        // current plus compensation.
        int growth = Math.max((int)Math.ceil((cap / (double)PULSES_TO_CAP) * strengthRatio), 0);
        
        return Math.min(cap, current + compensation + growth);
    }
    
    static int actionDebuffCap(boolean cursedSpirit) {
        return cursedSpirit ? CURSED_SPIRIT_ACTION_CAP_TICKS : HUMAN_ACTION_CAP_TICKS;
    }
    
    private static int currentDuration(LivingEntity target, MobEffect effect) {
        // Looks up the target's existing instance of this effect. A missing instance maps to -1,
        // which nextDuration treats as zero with no compensation.
        MobEffectInstance current = target.m_21124_(effect);
        return current == null ? KEEP_ORIGINAL_DURATION : current.m_19557_();
    }
    
    /**
     * Three vanilla effects plus the mod's cursed-technique and combat-cooldown effects count as
     * action debuffs.
     */
    private static boolean isActionDebuff(MobEffect effect) {
        return effect == MobEffects.f_19597_
            || effect == MobEffects.f_19610_
            || effect == MobEffects.f_19613_
            || effect == JjcEffects.get(JjcEffect.CURSED_TECHNIQUE)
            || effect == JjcEffects.get(JjcEffect.COOLDOWN_TIME_COMBAT);
    }
    
    /**
     * Every other constructor argument is copied from incoming, so the new instance differs only
     * in duration.
     */
    private static MobEffectInstance replaceDuration(MobEffectInstance incoming, int duration) {
        return new MobEffectInstance(
            incoming.m_19544_(),
            duration,
            incoming.m_19564_(),
            incoming.m_19571_(),
            incoming.m_19572_(),
            incoming.m_19575_()
        );
    }
}
