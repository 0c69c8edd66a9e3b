/*
 * Adds a toggleable fist mode to one cursed technique (id 22), which spawns fist projectiles after
 * punches and can swap the active skill for a fist branch. The activation path flips the persisted
 * FIST flag. onTechniqueStarted clears the once-per-start follow-up flags that the weak and strong
 * punch hooks then consume. The tick hook may replace the current skill id, and the animation
 * hooks override punch animation values while the mode applies. Every extra action goes through
 * spendAdditionalCost, so players pay cursed energy and other entities act for free.
 */
package com.miravio.jja.jujutsu.ct.character.jinichi;

import com.miravio.jja.jujutsu.ce.CEScalingConfig;
import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ct.activation.cost.TechniquePreviewCostService;
import com.miravio.jja.jujutsu.ct.character.itadori.EffectiveSukunaService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.jujutsu.ct.jjc.character.jinichi.JinichiFistRules;
import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchAssignmentService;
import com.miravio.jja.jujutsu.progression.TechniqueEfficiencyProgression;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.command.EntityCommands;
import com.miravio.jja.world.jjc.JjcGameRules;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityMetrics;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Static-only holder of hooks that other runtime code calls around the technique's punches, ticks
 * and activation; the private constructor blocks instances.
 */
public final class JinichiFistRuntime {
    public static final int CURSE_TECHNIQUE_ID = 22;
    public static final int BASIC_ATTACK_SELECT = 0;
    public static final int KNOCKBACK_ATTACK_SELECT = 1;
    public static final int BARRAGE_ATTACK_SELECT = 2;
    public static final int FIST_SELECT = 5;
    public static final int FIST_STORM_SELECT = 7;
    public static final int FIST_VERTICAL_FALL_SELECT = 8;
    public static final int FIST_TOTALITY_SELECT = 10;

    public static final int FIST_SKILL = 2205;
    public static final int FIST_STORM_SKILL = 2207;
    public static final int FIST_VERTICAL_FALL_SKILL = 2208;
    public static final int FIST_TOTALITY_SKILL = 2210;

    public static final String TOGGLE_MESSAGE_KEY = "options.generic_value";
    public static final String FIST_NAME_KEY = "jujutsu.technique.jinichi5";
    public static final String BARRAGE_ATTACK_NAME_KEY = "jujutsu.technique.attack3";

    private static final String KEY_FIST_TOGGLE = "jjaJinichiFist";
    private static final String KEY_ATTACK_SMALL_FIST_USED = "jjaJinichiAttackSmallFistUsed";
    private static final String KEY_KNOCKBACK_FIST_USED = "jjaJinichiKnockbackFistUsed";

    private static final double FULL_CHARGE = 5.0;
    private static final double SMALL_FIST_BASE_COST = 10.0;
    private static final double BIG_FIST_BASE_COST = 50.0;
    private static final double VERTICAL_FALL_BASE_COST = 100.0;
    private static final double STORM_BASE_COST = 250.0;
    private static final double TOTALITY_BASE_COST = 400.0;

    private JinichiFistRuntime() {
    }

    public static boolean isFistActivation(Entity entity) {
        return isCurrentSkill(entity, FIST_SKILL) && isActiveJinichi(entity);
    }

    /**
     * Runs only when the current skill is FIST_SKILL under technique 22. The stored flag becomes
     * the inverse of its current value.
     */
    public static void executeFistActivationAfterJjc(Entity entity) {
        if (!isFistActivation(entity)) {
            return;
        }

        boolean enabled = !isFistEnabled(entity);
        EntityPersistentData.set(entity, JinichiEntityData.FIST, enabled);
        // The skill slot is reset to 0 and PRESS_Z cleared so the activation ends here instead of
        // carrying on as a held skill or a charge.
        entity.getPersistentData().m_128347_("skill", 0);
        entity.getPersistentData().m_128379_("PRESS_Z", false);
        clearCursedTechniqueEffect(entity);
        // Only players get feedback: a message built from TOGGLE_MESSAGE_KEY with the fist name
        // and the new state as "true" or "false", plus a click sound.
        if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
            player.m_5661_(Component.m_237110_(TOGGLE_MESSAGE_KEY,
                    Component.m_237115_(FIST_NAME_KEY),
                    Boolean.toString(enabled)), false);
            EntityCommands.execute(player, "playsound ui.button.click master @s");
        }
    }

    /**
     * Must run at each technique start. Otherwise a follow-up fist that was already used would
     * stay blocked for the rest of the entity's life.
     */
    public static void onTechniqueStarted(Entity entity) {
        if (entity == null) {
            return;
        }
        EntityPersistentData.set(entity, JinichiEntityData.ATTACK_SMALL_FIST_USED, false);
        EntityPersistentData.set(entity, JinichiEntityData.KNOCKBACK_FIST_USED, false);
    }

    /**
     * Returns at once unless the rules accept the "cnt2" counter as a real punch. The basic
     * follow-up and the barrage combo are exclusive: the follow-up branch returns even when it
     * does nothing.
     */
    public static void afterWeakPunchAttack(LevelAccessor world, Entity entity) {
        if (!JinichiFistRules.isActualPunchAttack(0, entity.getPersistentData().m_128459_("cnt2"))) {
            return;
        }
        if (shouldApplyBasicAttackFollowup(entity)) {
            // The used flag is checked first, so no cost is spent once the fist has fired. It is
            // set only after the cost succeeds, so a failed payment lets a later punch in the same
            // start try again.
            if (!EntityPersistentData.get(entity, JinichiEntityData.ATTACK_SMALL_FIST_USED)
                    && spendAdditionalCost(entity, SMALL_FIST_BASE_COST)) {
                EntityPersistentData.set(entity, JinichiEntityData.ATTACK_SMALL_FIST_USED, true);
                runSmallFistOnce(world, entity, true);
            }
            return;
        }
        // A barrage spawns a small fist on every qualifying punch, with a random yaw offset and no
        // once-per-start limit.
        if (shouldApplyBarrageCombo(entity) && spendAdditionalCost(entity, SMALL_FIST_BASE_COST)) {
            runSmallFistOnce(world, entity, false);
        }
    }

    /**
     * Mirrors afterWeakPunchAttack with the big fist and BIG_FIST_BASE_COST (50). The
     * KNOCKBACK_FIST_USED flag limits the follow-up to one per start.
     */
    public static void afterStrongPunchAttack(LevelAccessor world, Entity entity) {
        if (!JinichiFistRules.isActualPunchAttack(0, entity.getPersistentData().m_128459_("cnt2"))) {
            return;
        }
        if (shouldApplyKnockbackAttackFollowup(entity)) {
            if (!EntityPersistentData.get(entity, JinichiEntityData.KNOCKBACK_FIST_USED)
                    && spendAdditionalCost(entity, BIG_FIST_BASE_COST)) {
                EntityPersistentData.set(entity, JinichiEntityData.KNOCKBACK_FIST_USED, true);
                runBigFistOnce(world, entity);
            }
            return;
        }
        if (shouldApplyBarrageCombo(entity) && spendAdditionalCost(entity, BIG_FIST_BASE_COST)) {
            runBigFistOnce(world, entity);
        }
    }

    public static boolean isFistEnabled(Entity entity) {
        return entity != null && EntityPersistentData.get(entity, JinichiEntityData.FIST);
    }

    /**
     * The rules pick a replacement from the combo state, charging, full charge and the storm
     * branch. An unchanged id costs nothing. If the branch cost cannot be paid, the original id is
     * returned and persistent data stays untouched. Only on success are the skill and counters
     * rewritten.
     */
    public static long resolveActiveTickSkill(Entity entity, long originalSkill) {
        int replacementSkill = JinichiFistRules.resolveReplacementSkill((int) originalSkill,
                shouldApplyReplacementCombo(entity),
                isCharging(entity),
                isFullyCharged(entity),
                isFistStormBarrage(entity));
        if (replacementSkill == originalSkill) {
            return originalSkill;
        }
        if (!spendAdditionalCost(entity, JinichiFistRules.branchBaseCost(replacementSkill))) {
            return originalSkill;
        }

        prepareReplacementTechnique(entity, replacementSkill);
        return replacementSkill;
    }

    /**
     * While the fist animation applies, the first weak-punch value becomes -7 and the second
     * becomes 0. The strong-punch pair below uses the same values.
     */
    public static double resolveWeakPunchAnimation1(Entity entity, double originalAnimation) {
        return shouldUseFistPunchAnimation(entity) ? -7 : originalAnimation;
    }

    public static double resolveWeakPunchAnimation2(Entity entity, double originalAnimation) {
        return shouldUseFistPunchAnimation(entity) ? 0 : originalAnimation;
    }

    public static double resolveStrongPunchAnimation1(Entity entity, double originalAnimation) {
        return shouldUseFistPunchAnimation(entity) ? -7 : originalAnimation;
    }

    public static double resolveStrongPunchAnimation2(Entity entity, double originalAnimation) {
        return shouldUseFistPunchAnimation(entity) ? 0 : originalAnimation;
    }

    public static boolean usesCustomPunchAnimation(Entity entity) {
        return shouldUseFistPunchAnimation(entity);
    }

    /**
     * Base gate for every combo: the fist flag is on and technique 22 is the active one.
     */
    private static boolean shouldApplyCombo(Entity entity) {
        return isFistEnabled(entity) && isActiveJinichi(entity);
    }

    private static boolean shouldApplyReplacementCombo(Entity entity) {
        return shouldApplyCombo(entity) && isFistSingleBehaviorEnabled(entity);
    }

    /**
     * Follow-up on skill 2200 fires only for an uncharged punch: not while PRESS_Z is held and not
     * once "cnt6" reaches FULL_CHARGE.
     */
    private static boolean shouldApplyBasicAttackFollowup(Entity entity) {
        return shouldApplyCombo(entity)
                && isCurrentSkill(entity, 2200)
                && !isCharging(entity)
                && !isFullyCharged(entity);
    }

    private static boolean shouldApplyKnockbackAttackFollowup(Entity entity) {
        return shouldApplyCombo(entity)
                && isCurrentSkill(entity, 2201)
                && !isCharging(entity)
                && !isFullyCharged(entity);
    }

    /**
     * Skill 2202 gets per-punch fists unless the storm branch input is selected, which is handled
     * through skill replacement instead.
     */
    private static boolean shouldApplyBarrageCombo(Entity entity) {
        return shouldApplyCombo(entity) && isCurrentSkill(entity, 2202) && !isFistStormBarrage(entity);
    }

    /**
     * Charging always keeps the original animation. For skill 2202 the storm branch decides. For
     * 2200 and 2201 a full charge decides. Any other skill keeps the original.
     */
    private static boolean shouldUseFistPunchAnimation(Entity entity) {
        if (!shouldApplyCombo(entity) || isCharging(entity)) {
            return false;
        }
        return isCurrentSkill(entity, 2202)
                ? !isFistStormBarrage(entity)
                : (isCurrentSkill(entity, 2200) || isCurrentSkill(entity, 2201)) && !isFullyCharged(entity);
    }

    private static boolean isActiveJinichi(Entity entity) {
        return JjcPlayerStates.activeTechniqueId(entity) == CURSE_TECHNIQUE_ID;
    }

    /**
     * The stored skill is a double, rounded before the compare, so 2200.4 matches 2200 and 2200.5
     * rounds to 2201.
     */
    private static boolean isCurrentSkill(Entity entity, int skillId) {
        return entity != null && (int) Math.round(entity.getPersistentData().m_128459_("skill")) == skillId;
    }

    /**
     * Charge is full at "cnt6" ≥ 5.0. For example 4.9 is still partial and 5.0 or more counts as
     * full.
     */
    private static boolean isFullyCharged(Entity entity) {
        return entity != null && entity.getPersistentData().m_128459_("cnt6") >= FULL_CHARGE;
    }

    private static boolean isCharging(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_("PRESS_Z");
    }

    private static boolean isFistStormBarrage(Entity entity) {
        return entity != null && TechniqueBranchAssignmentService.resolveEffectiveBranchInput(
                entity, BranchAssignableTechnique.JINICHI_BARRAGE_ATTACK);
    }

    private static boolean isFistSingleBehaviorEnabled(Entity entity) {
        return entity != null && TechniqueBranchAssignmentService.resolveEffectiveBranchInput(
                entity, BranchAssignableTechnique.JINICHI_FIST_SINGLE);
    }

    /**
     * The charge is read before the skill id is written and then handed to the counter reset, so
     * the reset gets the charge value from before the switch.
     */
    private static void prepareReplacementTechnique(Entity entity, int skillId) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        double charge = data.m_128459_("cnt6");
        data.m_128347_("skill", skillId);
        JinichiFistRules.resetReplacementCounters(data, charge);
    }

    /**
     * With fixedForward true the rules get the flag for a straight-ahead fist. With false they
     * take a fresh random source for the yaw offset. The move is 2, speed 0.6, size 0.25 and
     * charge 0.
     */
    private static void runSmallFistOnce(LevelAccessor world, Entity entity, boolean fixedForward) {
        spawnFistProjectile(world, entity, JinichiFistRules.resolveSmallFistYawOffset(
                fixedForward, RandomSource.m_216327_()), smallFistHealth(entity), 2, 0.6, 0.25, 0);
    }

    /**
     * Mobs turn to their target first. The charge scales both health and size: size = (20 +
     * charge·4)·0.1, so charge 0 gives 2.0 and charge 5 gives 4.0.
     */
    private static void runBigFistOnce(LevelAccessor world, Entity entity) {
        aimAtMobTarget(entity);
        double charge = entity.getPersistentData().m_128459_("cnt6");
        double health = bigFistHealth(entity, charge);
        double size = (20.0 + charge * 4.0) * 0.1;
        spawnFistProjectile(world, entity, 0.0F, health, 1, 0.3, size, charge);
    }

    private static void spawnFistProjectile(LevelAccessor world, Entity owner, float yawOffset, double health,
                                            double move, double speed, double size, double charge) {
        // Spawns only in a ServerLevel with an owner, and silently does nothing if the entity type
        // yields no entity.
        if (!(world instanceof ServerLevel serverLevel) || owner == null) {
            return;
        }
        Entity fist = JjcEntityTypes.get(JjcEntityType.FIST).m_20615_(serverLevel);
        if (fist == null) {
            return;
        }

        // The yaw gets 90° added before conversion, and the spawn point lies 1 + owner width ahead
        // along the look direction. For yaw 0 and pitch 0 the angle is 90°, so x is unchanged and
        // z grows by 1 + width, at 0.75 of the owner's height.
        double yaw = Math.toRadians(owner.m_146908_() + 90.0F + yawOffset);
        double pitch = Math.toRadians(owner.m_146909_());
        double x = owner.m_20185_() + (Math.cos(yaw) * Math.cos(pitch) * (1 + owner.m_20205_()));
        double y = owner.m_20186_() + owner.m_20206_() * 0.75
                + (Math.sin(pitch) * -1 * (1 + owner.m_20205_()));
        double z = owner.m_20189_() + (Math.sin(yaw) * Math.cos(pitch) * (1 + owner.m_20205_()));

        fist.m_7678_(x, y, z, owner.m_146908_(), owner.m_146909_());
        // The fist's yaw and pitch are copied into its other rotation fields so they all agree
        // from the first tick.
        fist.m_5616_(fist.m_146908_());
        fist.m_5618_(fist.m_146908_());
        fist.f_19859_ = fist.m_146908_();
        fist.f_19860_ = fist.m_146909_();
        if (fist instanceof LivingEntity livingFist) {
            livingFist.f_20886_ = livingFist.m_146908_();
            livingFist.f_20884_ = livingFist.m_146908_();
            // Health is written as an attribute base only when the fist has that attribute, then
            // set directly as a float. The SIZE attribute is likewise guarded.
            if (livingFist.m_21204_().m_22171_(Attributes.f_22276_)) {
                livingFist.m_21051_(Attributes.f_22276_).m_22100_(health);
            }
            livingFist.m_21153_((float) health);
            if (livingFist.m_21204_().m_22171_(JjcAttributes.get(JjcAttribute.SIZE))) {
                livingFist.m_21051_(JjcAttributes.get(JjcAttribute.SIZE)).m_22100_(size);
            }
        }
        if (fist instanceof Mob mob) {
            mob.m_21557_(true);
        }
        // Move, speed and charge are written after the ranged-technique setup and before the
        // entity joins the level.
        JjcTechniqueRuntime.initializeRangedTechnique(owner, fist);
        fist.getPersistentData().m_128347_("move", move);
        fist.getPersistentData().m_128347_("speed", speed);
        fist.getPersistentData().m_128347_("cnt6", charge);
        serverLevel.m_7967_(fist);
    }

    /**
     * Amplifier 0 gives 10 health and amplifier 2 gives 14.
     */
    private static double smallFistHealth(Entity entity) {
        return 10.0 + strengthAmplifier(entity) * 2.0;
    }

    /**
     * Example: amplifier 1 and charge 5 give (30 + 8) · 1.5 = 57.
     */
    private static double bigFistHealth(Entity entity, double charge) {
        return (30.0 + strengthAmplifier(entity) * 8.0) * (1.0 + charge * 0.1);
    }

    /**
     * Returns 0 for a non-living entity or when the effect is absent, otherwise that effect's
     * amplifier.
     */
    private static int strengthAmplifier(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity) || !livingEntity.m_21023_(MobEffects.f_19600_)) {
            return 0;
        }
        MobEffectInstance effect = livingEntity.m_21124_(MobEffects.f_19600_);
        return effect == null ? 0 : effect.m_19564_();
    }

    /**
     * Only mobs with a target are turned, aiming at the target's mid-height. Players keep their
     * own facing.
     */
    private static void aimAtMobTarget(Entity entity) {
        if (!(entity instanceof Mob mob) || mob.m_5448_() == null) {
            return;
        }
        LivingEntity target = mob.m_5448_();
        JjcEntityMetrics.rotateToward(entity, target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
    }

    /**
     * Non-player entities always pass and pay nothing. A player with no state record fails.
     * Affordability is checked against the scaled cost, but the raw cost is queued, and state is
     * synced after queueing. A failed check sends the dont_use message and spends nothing.
     */
    private static boolean spendAdditionalCost(Entity entity, double baseCost) {
        if (!(entity instanceof ServerPlayer player)) {
            return true;
        }
        JjcPlayerState playerVariables = JjcPlayerStates.find(player);
        if (playerVariables == null) {
            return false;
        }
        double cost = resolveRuntimeCost(player, playerVariables, baseCost);
        if (JjaCEAccountingService.resolveEffectivePower(player, 0.0) < cost) {
            player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), true);
            return false;
        }
        JjaCEAccountingService.queueRawSpend(playerVariables,
                resolveRawRuntimeCost(player, playerVariables, baseCost));
        playerVariables.syncPlayerVariables(player);
        return true;
    }

    /**
     * Passes Sukuna status, the six-eyes amplifier (-1 when absent), the technique-use
     * progression, the world's upgrade difficulty and the efficiency-scaling setting to the
     * preview cost service.
     */
    private static double resolveRuntimeCost(ServerPlayer player, JjcPlayerState playerVariables,
                                              double baseCost) {
        net.minecraft.world.entity.LivingEntity livingEntity = player;
        net.minecraft.world.effect.MobEffectInstance sixEyes = livingEntity.m_21124_(
                JjcEffects.get(JjcEffect.SIX_EYES));
        boolean hasSixEyes = sixEyes != null;
        int sixEyesAmplifier = hasSixEyes ? sixEyes.m_19564_() : -1;
        int jujutsuUpgradeDifficulty = JjcGameRules.upgradeDifficulty(player.m_9236_());
        return TechniquePreviewCostService.resolveTechniqueCost(
                baseCost, false, false, -1,
                EffectiveSukunaService.isEffectiveSukuna(livingEntity), hasSixEyes,
                sixEyesAmplifier, TechniqueEfficiencyProgression.getCtUsed(player),
                jujutsuUpgradeDifficulty, false, CEScalingConfig.isCEEfficiencyScalingEnabled());
    }

    /**
     * Star rage counts only when the effect is present and PhysicalAttack is set. Domain expansion
     * must also be absent, or the player's "Failed" flag must be set. The amplifier is passed as
     * -1 when the effect is missing.
     */
    private static double resolveRawRuntimeCost(ServerPlayer player, JjcPlayerState playerVariables,
                                                 double baseCost) {
        net.minecraft.world.entity.LivingEntity livingEntity = player;
        net.minecraft.world.effect.MobEffectInstance starRage = livingEntity.m_21124_(
                JjcEffects.get(JjcEffect.STAR_RAGE));
        boolean appliesStarRage = starRage != null && playerVariables.PhysicalAttack
                && (!livingEntity.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION))
                || player.getPersistentData().m_128471_("Failed"));
        return TechniquePreviewCostService.resolveRawTechniqueCost(
                baseCost, false, appliesStarRage,
                starRage != null ? starRage.m_19564_() : -1, false);
    }

    /**
     * Removes the CURSED_TECHNIQUE effect from living entities. Others are left unchanged.
     */
    private static void clearCursedTechniqueEffect(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            MobEffect cursedTechnique = JjcEffects.get(JjcEffect.CURSED_TECHNIQUE);
            livingEntity.m_21195_(cursedTechnique);
        }
    }

}
