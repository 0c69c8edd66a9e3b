package com.miravio.jja.jujutsu.ct.character.geto;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Geto's cursed spirit attraction (skill 1814) runs on the native blue-punch procedure: it pulls
 * wild cursed spirits in and, once a weakened one is within reach, takes it into storage.
 */
public final class GetoCursedSpiritAttractionService {
    static final int ATTRACTION_SKILL_ID = GetoTechniqueSelectionService.GETO_TECHNIQUE_ID * 100
            + GetoTechniqueSelectionService.ATTRACTION_SELECT_ID;
    private static final double CAPTURE_DISTANCE = 3.0D;
    private static final double CAPTURE_HEALTH_RATIO = 0.5D;
    private static final double HOLD_LIMIT_TICKS = 60.0D;
    private static final int ATTACK_CHARGE_SLOWNESS_TICKS = 10;

    public enum BluePunchEffectAction {
        REPLACE_WITH_ATTACK_CHARGE_SLOWNESS,
        SUPPRESS,
        KEEP_ORIGINAL
    }

    public enum BluePunchTargetAction {
        APPLY_VECTOR,
        CAPTURE,
        NONE
    }

    private GetoCursedSpiritAttractionService() {
    }

    public static boolean isGetoBluePunchContext(@Nullable Entity entity) {
        return entity != null && JjcTechniqueState.currentSkillId(entity) == ATTRACTION_SKILL_ID
                && GetoTechniqueSelectionService.canSelectCursedSpiritAttraction(entity);
    }

    /** Only wild cursed spirits count as hit by the attraction. */
    public static boolean resolveBluePunchAttackResult(Entity entity, @Nullable Entity target) {
        return isAttractable(entity, target);
    }

    /**
     * The caster's own effect becomes a short slowness; effects on targets are dropped, since the
     * attraction pulls rather than strikes. Outside the context everything is kept.
     */
    public static BluePunchEffectAction resolveBluePunchEffectAction(Entity entity, @Nullable LivingEntity target,
            @Nullable MobEffectInstance effect) {
        if (!isGetoBluePunchContext(entity)) {
            return BluePunchEffectAction.KEEP_ORIGINAL;
        }
        return target == entity ? BluePunchEffectAction.REPLACE_WITH_ATTACK_CHARGE_SLOWNESS : BluePunchEffectAction.SUPPRESS;
    }

    public static MobEffectInstance createAttackChargeSlowness() {
        return new MobEffectInstance(MobEffects.f_19597_, ATTACK_CHARGE_SLOWNESS_TICKS, 1, false, false);
    }

    /**
     * Outside the context the native motion applies. Inside it, spirits are pulled, a weakened
     * one in reach is captured, and anything else is left alone.
     */
    public static BluePunchTargetAction resolveBluePunchTargetAction(Entity entity, @Nullable Entity target) {
        if (!isGetoBluePunchContext(entity)) {
            return BluePunchTargetAction.APPLY_VECTOR;
        }
        if (!isAttractable(entity, target)) {
            return BluePunchTargetAction.NONE;
        }
        return isCapturable(entity, target) ? BluePunchTargetAction.CAPTURE : BluePunchTargetAction.APPLY_VECTOR;
    }

    /** The spirit is bound to Geto as an active spirit and then sent into storage. */
    public static void captureBluePunchTarget(Entity entity, Entity target) {
        if (entity.m_9236_().m_5776_() || !isCapturable(entity, target)) {
            return;
        }
        JjcEntityRelations.setOwner(target, entity);
        target.getPersistentData().m_128347_("friend_num", JjcEntityRelations.friendNumber(entity));
        target.getPersistentData().m_128347_("friend_num_worker", JjcEntityRelations.friendNumber(entity));
        target.getPersistentData().m_128347_("select", 0.0D);
        if (target instanceof LivingEntity living) {
            living.m_21195_(MobEffects.f_19597_);
        }
        GetoActiveCursedSpiritReturnService.returnActiveCursedSpirit(target);
    }

    public static boolean shouldPlayBluePunchFrameSetSound(@Nullable Entity entity) {
        return !isGetoBluePunchContext(entity);
    }

    public static boolean shouldRunBluePunchGrab(@Nullable Entity entity) {
        return true;
    }

    /** The attraction can be held for at most 60 ticks of the skill counter. */
    public static boolean isBluePunchHoldLimitReached(@Nullable Entity entity, boolean vanilla) {
        if (!isGetoBluePunchContext(entity)) {
            return vanilla;
        }
        return vanilla || entity.getPersistentData().m_128459_("cnt1") >= HOLD_LIMIT_TICKS;
    }

    private static boolean isAttractable(Entity entity, @Nullable Entity target) {
        return target != null && target != entity && !(target instanceof Player) && target.m_6084_()
                && JjcEntityState.isCursedSpirit(target)
                && !entity.m_20149_().equals(JjcEntityRelations.ownerUuid(target));
    }

    private static boolean isCapturable(Entity entity, @Nullable Entity target) {
        return isAttractable(entity, target)
                && target instanceof LivingEntity living
                && living.m_21223_() <= living.m_21233_() * CAPTURE_HEALTH_RATIO
                && entity.m_20280_(target) <= CAPTURE_DISTANCE * CAPTURE_DISTANCE;
    }
}
