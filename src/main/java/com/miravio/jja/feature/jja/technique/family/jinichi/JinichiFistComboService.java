/*
 * Adds fist projectiles to the punch attacks of curse technique 22 when the entity's fist toggle
 * is on. State lives in the entity's persistent data: the toggle, two once-per-technique flags,
 * and the shared "skill", "cnt2", "cnt6" and "PRESS_Z" values. Per-tick hooks can swap a charged
 * or crouched attack for a bigger skill through resolveActiveTickSkill. After-punch hooks spawn
 * one small or big fist when the punch lands. Every extra fist or swapped skill first goes through
 * spendAdditionalCost, and it is skipped if a player cannot pay.
 */
package com.miravio.jja.feature.jja.technique.family.jinichi;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.resource.ce.CeScalingConfig;
import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;
import com.miravio.jja.feature.jja.technique.family.itadori.EffectiveSukunaService;
import com.miravio.jja.feature.jja.technique.shared.activation.TechniquePreviewCostService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;
import com.miravio.jja.util.JjaCommandHelper;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class JinichiFistComboService {

    /**
     * Selection ids are menu slots within technique 22; the matching skill ids below are 2200 plus
     * the select id, so FIST_STORM_SELECT 7 pairs with 2207.
     */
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

    /**
     * Persistent-data keys owned by this service: the player-facing toggle plus two flags that
     * limit the basic and knockback follow-up fists to one each per technique start.
     */
    private static final String KEY_FIST_TOGGLE = "jjaJinichiFist";
    private static final String KEY_ATTACK_SMALL_FIST_USED = "jjaJinichiAttackSmallFistUsed";
    private static final String KEY_KNOCKBACK_FIST_USED = "jjaJinichiKnockbackFistUsed";

    /**
     * "cnt6" at or above FULL_CHARGE counts as fully charged; the base costs are raw energy
     * amounts before resolveRuntimeCost scaling.
     */
    private static final double FULL_CHARGE = 5.0;
    private static final double SMALL_FIST_BASE_COST = 10.0;
    private static final double BIG_FIST_BASE_COST = 50.0;
    private static final double VERTICAL_FALL_BASE_COST = 100.0;
    private static final double STORM_BASE_COST = 250.0;
    private static final double TOTALITY_BASE_COST = 400.0;

    private JinichiFistComboService() {
    }

    /**
     * Storm, vertical fall and totality are hidden from the menu because they are reached only by
     * skill replacement in resolveActiveTickSkill, not by direct selection.
     */
    public static boolean shouldHideSelection(int curseTechniqueId, int selectTechniqueId) {
        return curseTechniqueId == CURSE_TECHNIQUE_ID
                && (selectTechniqueId == FIST_STORM_SELECT
                || selectTechniqueId == FIST_VERTICAL_FALL_SELECT
                || selectTechniqueId == FIST_TOTALITY_SELECT);
    }

    public static boolean shouldUsePassiveFistDecision(int curseTechniqueId, int selectTechniqueId) {
        return curseTechniqueId == CURSE_TECHNIQUE_ID && selectTechniqueId == FIST_SELECT;
    }

    /**
     * The fist selection is a toggle, so it is forced to zero cost and passive, which keeps
     * activation from spending energy or starting a real technique.
     */
    public static double resolveBaseCost(int curseTechniqueId, int selectTechniqueId, double originalCost) {
        return shouldUsePassiveFistDecision(curseTechniqueId, selectTechniqueId) ? 0.0 : originalCost;
    }

    public static boolean resolvePassive(int curseTechniqueId, int selectTechniqueId, boolean originalPassive) {
        return shouldUsePassiveFistDecision(curseTechniqueId, selectTechniqueId) || originalPassive;
    }

    /**
     * Runs only when the current skill is FIST_SKILL and the active technique is 22; returning
     * true tells the caller the activation was consumed here.
     */
    public static boolean handleFistActivation(Entity entity) {
        if (!isCurrentSkill(entity, FIST_SKILL) || !isActiveJinichi(entity)) {
            return false;
        }

        // Reads the stored flag and writes its negation, so each activation flips it; a missing
        // key reads as false and the first press turns it on.
        boolean enabled = !isFistEnabled(entity);
        entity.getPersistentData().m_128379_(KEY_FIST_TOGGLE, enabled);
        // Clearing "skill" and "PRESS_Z" and removing the cursed technique effect ends the toggle
        // activation at once, so no charge or technique tick follows it.
        entity.getPersistentData().m_128347_("skill", 0.0);
        entity.getPersistentData().m_128379_("PRESS_Z", false);
        clearCursedTechniqueEffect(entity);

        // Feedback is sent only on the server side, to avoid a duplicate message and sound from
        // the client copy of the player.
        if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
            player.m_5661_(Component.m_237110_(TOGGLE_MESSAGE_KEY,
                    new Object[]{
                            Component.m_237115_(FIST_NAME_KEY),
                            Boolean.toString(enabled)
                    }), false);
            JjaCommandHelper.executeAsEntity(player, "playsound ui.button.click master @s");
        }

        return true;
    }

    /**
     * Resetting both flags at each technique start lets the basic and knockback follow-up fists
     * fire once again for the new attack.
     */
    public static void onTechniqueStarted(Entity entity) {
        if (entity == null) {
            return;
        }

        entity.getPersistentData().m_128379_(KEY_ATTACK_SMALL_FIST_USED, false);
        entity.getPersistentData().m_128379_(KEY_KNOCKBACK_FIST_USED, false);
    }

    public static void afterWeakPunchAttack(LevelAccessor world, Entity entity) {
        // With the previous value fixed at 0.0, this passes only when "cnt2" is exactly 1.0, which
        // is the tick the punch actually lands.
        if (!isActualPunchAttack(0.0, entity.getPersistentData().m_128459_("cnt2"))) {
            return;
        }

        // A plain, uncharged basic attack gets a single forward fist per technique; the flag is
        // set only after the cost is paid, so a failed payment lets a later hit try again.
        if (shouldApplyBasicAttackFollowup(entity)) {
            if (!entity.getPersistentData().m_128471_(KEY_ATTACK_SMALL_FIST_USED)
                    && spendAdditionalCost(entity, SMALL_FIST_BASE_COST)) {
                entity.getPersistentData().m_128379_(KEY_ATTACK_SMALL_FIST_USED, true);
                runSmallFistOnce(world, entity, true);
            }
            return;
        }

        // During a non-storm barrage every landed hit may spawn a randomly angled small fist, each
        // one paid separately and with no once-only flag.
        if (shouldApplyBarrageCombo(entity) && spendAdditionalCost(entity, SMALL_FIST_BASE_COST)) {
            runSmallFistOnce(world, entity, false);
        }
    }

    /**
     * Mirrors afterWeakPunchAttack for the knockback and barrage skills, but spawns the big fist
     * and charges BIG_FIST_BASE_COST.
     */
    public static void afterStrongPunchAttack(LevelAccessor world, Entity entity) {
        if (!isActualPunchAttack(0.0, entity.getPersistentData().m_128459_("cnt2"))) {
            return;
        }

        if (shouldApplyKnockbackAttackFollowup(entity)) {
            if (!entity.getPersistentData().m_128471_(KEY_KNOCKBACK_FIST_USED)
                    && spendAdditionalCost(entity, BIG_FIST_BASE_COST)) {
                entity.getPersistentData().m_128379_(KEY_KNOCKBACK_FIST_USED, true);
                runBigFistOnce(world, entity);
            }
            return;
        }

        if (shouldApplyBarrageCombo(entity) && spendAdditionalCost(entity, BIG_FIST_BASE_COST)) {
            runBigFistOnce(world, entity);
        }
    }

    /**
     * A null entity reads as disabled, so every combo check built on this is null-safe.
     */
    public static boolean isFistEnabled(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(KEY_FIST_TOGGLE);
    }

    /**
     * Example: skill 2200, not charging, "cnt6" 5.0 and the single-fist behavior on give 2208; 100
     * base is charged, "skill" becomes 2208 and the counters are reset. If payment fails, the
     * original 2200 is kept.
     */
    public static long resolveActiveTickSkill(Entity entity, long originalSkill) {
        int replacementSkill = resolveReplacementSkill(
                (int) originalSkill,
                shouldApplyReplacementCombo(entity),
                isCharging(entity),
                isFullyCharged(entity),
                isFistStormBarrage(entity));
        if (replacementSkill == originalSkill) {
            return originalSkill;
        }

        // Payment comes before prepareReplacementTechnique, so an unpaid swap leaves the entity's
        // data untouched.
        if (!spendAdditionalCost(entity, branchBaseCost(replacementSkill))) {
            return originalSkill;
        }

        prepareReplacementTechnique(entity, replacementSkill);
        return replacementSkill;
    }

    /**
     * While fist punches apply, the four animation hooks return -7.0 for the first value and 0.0
     * for the second, and pass the original through otherwise.
     */
    public static double resolveWeakPunchAnimation1(Entity entity, double originalAnimation) {
        return shouldUseFistPunchAnimation(entity) ? -7.0 : originalAnimation;
    }

    public static double resolveWeakPunchAnimation2(Entity entity, double originalAnimation) {
        return shouldUseFistPunchAnimation(entity) ? 0.0 : originalAnimation;
    }

    public static double resolveStrongPunchAnimation1(Entity entity, double originalAnimation) {
        return shouldUseFistPunchAnimation(entity) ? -7.0 : originalAnimation;
    }

    public static double resolveStrongPunchAnimation2(Entity entity, double originalAnimation) {
        return shouldUseFistPunchAnimation(entity) ? 0.0 : originalAnimation;
    }

    public static boolean usesCustomPunchAnimation(Entity entity) {
        return shouldUseFistPunchAnimation(entity);
    }

    /**
     * Names each possible fist outcome; resolveBranch and the enum overload of branchBaseCost map
     * to these values.
     */
    public enum FistComboBranch {
        NONE,
        SMALL_FIST,
        BIG_FIST,
        VERTICAL_FALL,
        STORM,
        TOTALITY
    }

    /**
     * Detects the rising edge of "cnt2" onto exactly 1.0; a value of 1.0000001 or a previous value
     * of 1.0 does not count.
     */
    static boolean isActualPunchAttack(double previousCnt2, double nextCnt2) {
        return previousCnt2 < 1.0 && Double.compare(nextCnt2, 1.0) == 0;
    }

    /**
     * A full charge upgrades basic to vertical fall and knockback to totality; barrage is always
     * storm, and a disabled toggle gives NONE for every selection.
     */
    static FistComboBranch resolveBranch(int selectTechniqueId, boolean fullyCharged, boolean fistEnabled) {
        if (!fistEnabled) {
            return FistComboBranch.NONE;
        }

        return switch (selectTechniqueId) {
            case BASIC_ATTACK_SELECT -> fullyCharged ? FistComboBranch.VERTICAL_FALL : FistComboBranch.SMALL_FIST;
            case KNOCKBACK_ATTACK_SELECT -> fullyCharged ? FistComboBranch.TOTALITY : FistComboBranch.BIG_FIST;
            case BARRAGE_ATTACK_SELECT -> FistComboBranch.STORM;
            default -> FistComboBranch.NONE;
        };
    }

    static double branchBaseCost(FistComboBranch branch) {
        return switch (branch) {
            case SMALL_FIST -> SMALL_FIST_BASE_COST;
            case BIG_FIST -> BIG_FIST_BASE_COST;
            case VERTICAL_FALL -> VERTICAL_FALL_BASE_COST;
            case STORM -> STORM_BASE_COST;
            case TOTALITY -> TOTALITY_BASE_COST;
            case NONE -> 0.0;
        };
    }

    /**
     * Skill ids other than the three replacement skills cost 0.0, so a swap to an unlisted id
     * would charge nothing extra.
     */
    static double branchBaseCost(int skillId) {
        return switch (skillId) {
            case FIST_VERTICAL_FALL_SKILL -> VERTICAL_FALL_BASE_COST;
            case FIST_STORM_SKILL -> STORM_BASE_COST;
            case FIST_TOTALITY_SKILL -> TOTALITY_BASE_COST;
            default -> 0.0;
        };
    }

    /**
     * A swap needs the charge to be released and full; barrage swaps on the crouch behavior alone.
     * When comboEnabled is false the id is returned unchanged, so the caller sees no replacement.
     */
    static int resolveReplacementSkill(
            int skillId,
            boolean comboEnabled,
            boolean charging,
            boolean fullyCharged,
            boolean fistStormBarrage) {
        if (!comboEnabled) {
            return skillId;
        }

        // 2200 basic attack, 2201 knockback attack, 2202 barrage attack
        return switch (skillId) {
            case 2200 -> !charging && fullyCharged ? FIST_VERTICAL_FALL_SKILL : skillId;
            case 2201 -> !charging && fullyCharged ? FIST_TOTALITY_SKILL : skillId;
            case 2202 -> fistStormBarrage ? FIST_STORM_SKILL : skillId;
            default -> skillId;
        };
    }

    /**
     * Base condition for every fist effect: toggle on and technique 22 currently active.
     */
    private static boolean shouldApplyCombo(Entity entity) {
        return isFistEnabled(entity) && isActiveJinichi(entity);
    }

    /**
     * Skill replacement also needs the single-fist crouch behavior, which the after-punch
     * follow-ups do not check.
     */
    private static boolean shouldApplyReplacementCombo(Entity entity) {
        return shouldApplyCombo(entity) && isFistSingleBehaviorEnabled(entity);
    }

    /**
     * The follow-up applies only to the unswapped basic attack; while charging or once full, the
     * attack is on its way to becoming vertical fall instead.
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
     * Barrage fists stop when the storm behavior is on, because that case is swapped to
     * FIST_STORM_SKILL instead.
     */
    private static boolean shouldApplyBarrageCombo(Entity entity) {
        return shouldApplyCombo(entity)
                && isCurrentSkill(entity, 2202)
                && !isFistStormBarrage(entity);
    }

    /**
     * Fist animations follow the same conditions as the follow-up fists, so the punch looks like a
     * fist exactly when one can spawn; charging always disables them.
     */
    private static boolean shouldUseFistPunchAnimation(Entity entity) {
        if (!shouldApplyCombo(entity) || isCharging(entity)) {
            return false;
        }

        if (isCurrentSkill(entity, 2202)) {
            return !isFistStormBarrage(entity);
        }
        return (isCurrentSkill(entity, 2200) || isCurrentSkill(entity, 2201))
                && !isFullyCharged(entity);
    }

    private static boolean isActiveJinichi(Entity entity) {
        return JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(entity) == CURSE_TECHNIQUE_ID;
    }

    /**
     * The stored skill is a double, so it is rounded before comparing: 2200.4 matches 2200, and
     * 2200.6 matches 2201.
     */
    private static boolean isCurrentSkill(Entity entity, int skillId) {
        return entity != null && (int) Math.round(entity.getPersistentData().m_128459_("skill")) == skillId;
    }

    private static boolean isFullyCharged(Entity entity) {
        return entity != null && entity.getPersistentData().m_128459_("cnt6") >= FULL_CHARGE;
    }

    private static boolean isCharging(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_("PRESS_Z");
    }

    private static boolean isFistStormBarrage(Entity entity) {
        return entity != null
                && TechniqueManagementService.resolveEffectiveCrouch(entity, TechniqueBehaviorId.JINICHI_BARRAGE_ATTACK);
    }

    private static boolean isFistSingleBehaviorEnabled(Entity entity) {
        return entity != null
                && TechniqueManagementService.resolveEffectiveCrouch(entity, TechniqueBehaviorId.JINICHI_FIST_SINGLE);
    }

    /**
     * Writes the new skill id and restarts the counters while keeping "cnt6", so the swapped
     * technique still sees the charge that triggered it.
     */
    private static void prepareReplacementTechnique(Entity entity, int skillId) {
        if (entity == null) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        double charge = data.m_128459_("cnt6");
        data.m_128347_("skill", (double) skillId);
        resetReplacementCounters(data, charge);
    }

    /**
     * Zeroing "cnt1" to "cnt7" except "cnt6" and clearing "PRESS_Z" makes the replacement start
     * from its first tick as if freshly cast, rather than mid-way through the old one.
     */
    static void resetReplacementCounters(CompoundTag data, double charge) {
        data.m_128347_("cnt1", 0.0);
        data.m_128347_("cnt2", 0.0);
        data.m_128347_("cnt3", 0.0);
        data.m_128347_("cnt4", 0.0);
        data.m_128347_("cnt5", 0.0);
        data.m_128347_("cnt6", charge);
        data.m_128347_("cnt7", 0.0);
        data.m_128379_("PRESS_Z", false);
    }

    /**
     * A small fist always has charge 0.0 and size 0.25; fixedForward true aims it straight ahead,
     * false lets it drift up to 45 degrees either way.
     */
    private static void runSmallFistOnce(LevelAccessor world, Entity entity, boolean fixedForward) {
        spawnFistProjectile(
                world,
                entity,
                resolveSmallFistYawOffset(fixedForward, RandomSource.m_216327_()),
                smallFistHealth(entity),
                2.0,
                0.6,
                0.25,
                0.0);
    }

    /**
     * A mob turns toward its target before the spawn position is computed, so the big fist leaves
     * in the mob's aim direction.
     */
    private static void runBigFistOnce(LevelAccessor world, Entity entity) {
        aimAtMobTarget(entity);
        double charge = entity.getPersistentData().m_128459_("cnt6");
        double health = bigFistHealth(entity, charge);
        // Example: charge 5.0 gives (20 + 20) * 0.1 = 4.0; charge 0.0 gives 2.0.
        double size = (20.0D + charge * 4.0D) * 0.1D;
        spawnFistProjectile(world, entity, 0.0F, health, 1.0, 0.3, size, charge);
    }

    static float resolveSmallFistYawOffset(boolean fixedForward, RandomSource random) {
        return fixedForward ? 0.0F : Mth.m_216283_(random, -45.0F, 45.0F);
    }

    /**
     * Builds the fist entity beside the owner, copies the owner's facing onto it, sets its health
     * and size, and hands motion values over through persistent data before adding it to the
     * level.
     */
    private static void spawnFistProjectile(
            LevelAccessor world,
            Entity owner,
            float yawOffset,
            double health,
            double move,
            double speed,
            double size,
            double charge) {
        // Only a server level can add entities, so on the client or with no owner nothing is
        // spawned.
        if (!(world instanceof ServerLevel serverLevel) || owner == null) {
            return;
        }

        Entity fist = JujutsucraftModEntities.FIST.get().m_20615_(serverLevel);
        if (fist == null) {
            return;
        }

        // The 90-degree shift turns the entity yaw into a direction on the x/z plane; the fist is
        // placed 1 + owner width away along the look direction.
        double yaw = Math.toRadians(owner.m_146908_() + 90.0F + yawOffset);
        double pitch = Math.toRadians((double) owner.m_146909_());
        // Example: yaw 0, pitch 0 and width 0.6 give a cosine of 0 and a sine of 1, so x is
        // unchanged and z moves 1.6 forward.
        double x = owner.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * (1.0F + owner.m_20205_());
        // Spawn height starts at three quarters of the owner's height and moves down as pitch
        // rises, following the look vector.
        double y = owner.m_20186_() + (double) owner.m_20206_() * 0.75D
                + Math.sin(pitch) * -1.0D * (1.0F + owner.m_20205_());
        double z = owner.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * (1.0F + owner.m_20205_());

        fist.m_7678_(x, y, z, owner.m_146908_(), owner.m_146909_());
        // Head, body and previous rotations are all set to the same yaw, so the fist does not turn
        // visibly on its first rendered tick.
        fist.m_5616_(fist.m_146908_());
        fist.m_5618_(fist.m_146908_());
        fist.f_19859_ = fist.m_146908_();
        fist.f_19860_ = fist.m_146909_();
        if (fist instanceof LivingEntity livingFist) {
            livingFist.f_20886_ = livingFist.m_146908_();
            livingFist.f_20884_ = livingFist.m_146908_();
            if (livingFist.m_21204_().m_22171_(Attributes.f_22276_)) {
                livingFist.m_21051_(Attributes.f_22276_).m_22100_(health);
            }
            livingFist.m_21153_((float) health);
            if (livingFist.m_21204_().m_22171_(JujutsucraftModAttributes.SIZE.get())) {
                livingFist.m_21051_(JujutsucraftModAttributes.SIZE.get()).m_22100_(size);
            }
        }

        if (fist instanceof Mob mob) {
            mob.m_21557_(true);
        }

        // "move", "speed" and "cnt6" on the fist are read by the fist entity's own logic; "cnt6"
        // carries the owner's charge onto the projectile.
        SetRangedAmmoProcedure.execute(owner, fist);
        fist.getPersistentData().m_128347_("move", move);
        fist.getPersistentData().m_128347_("speed", speed);
        fist.getPersistentData().m_128347_("cnt6", charge);
        serverLevel.m_7967_(fist);
    }

    /**
     * Example: Strength amplifier 1 gives 10 + 2 = 12 health; with no Strength effect the health
     * is 10.
     */
    private static double smallFistHealth(Entity entity) {
        return 10.0D + (double) strengthAmplifier(entity) * 2.0D;
    }

    /**
     * Example: amplifier 0 and charge 5.0 give 30 * 1.5 = 45 health; amplifier 1 and charge 0 give
     * 38.
     */
    private static double bigFistHealth(Entity entity, double charge) {
        return (30.0D + (double) strengthAmplifier(entity) * 8.0D) * (1.0D + charge * 0.1D);
    }

    private static int strengthAmplifier(Entity entity) {
        if (entity instanceof LivingEntity livingEntity
                && livingEntity.m_21023_(MobEffects.f_19600_)) {
            MobEffectInstance effect = livingEntity.m_21124_(MobEffects.f_19600_);
            return effect == null ? 0 : effect.m_19564_();
        }
        return 0;
    }

    /**
     * Aims at the target's mid-height; players and mobs without a target keep their own facing.
     */
    private static void aimAtMobTarget(Entity entity) {
        if (entity instanceof Mob mob && mob.m_5448_() != null) {
            LivingEntity target = mob.m_5448_();
            RotateEntityProcedure.execute(
                    target.m_20185_(),
                    target.m_20186_() + (double) target.m_20206_() * 0.5D,
                    target.m_20189_(),
                    entity);
        }
    }

    /**
     * Only server players pay: every other entity, mobs included, gets true and spawns fists for
     * free.
     */
    private static boolean spendAdditionalCost(Entity entity, double baseCost) {
        if (entity instanceof ServerPlayer player) {
            JujutsucraftModVariables.PlayerVariables playerVariables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
            if (playerVariables == null) {
                return false;
            }
            // Affordability is checked against the scaled runtime cost, while the amount queued
            // for spending is the separately computed raw cost.
            double cost = resolveRuntimeCost(player, playerVariables, baseCost);
            if (JjaCurseEnergyApi.resolveEffectivePower(player, 0.0D) < cost) {
                player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), true);
                return false;
            }

            // The spend is queued and the variables synced right away, so the client sees the
            // updated energy.
            JjaCurseEnergyApi.queueRawSpend(playerVariables, resolveRawRuntimeCost(player, playerVariables, baseCost));
            playerVariables.syncPlayerVariables(player);
            return true;
        }
        return true;
    }

    /**
     * Mirrors the preview cost inputs: the Six Eyes amplifier is -1 when the effect is absent, and
     * both the upgrade-difficulty game rule and the player's technique-use count feed the scaling.
     */
    private static double resolveRuntimeCost(ServerPlayer player,
            JujutsucraftModVariables.PlayerVariables playerVariables, double baseCost) {
        LivingEntity livingEntity = player;
        MobEffectInstance sixEyes = livingEntity.m_21124_(JujutsucraftModMobEffects.SIX_EYES.get());
        boolean hasSixEyes = sixEyes != null;
        int sixEyesAmplifier = hasSixEyes ? sixEyes.m_19564_() : -1;
        int jujutsuUpgradeDifficulty = player.m_9236_().m_46469_()
                .m_46215_(JujutsucraftModGameRules.JUJUTSUUPGRADEDIFFICULTY);
        return TechniquePreviewCostService.resolveTechniqueCost(
                baseCost,
                false,
                false,
                -1,
                EffectiveSukunaService.isEffectiveSukuna(livingEntity),
                hasSixEyes,
                sixEyesAmplifier,
                JjaPlayerProgressionApi.getCtUsed(player),
                jujutsuUpgradeDifficulty,
                false,
                CeScalingConfig.isCeEfficiencyScalingEnabled());
    }

    /**
     * Computes the amount actually deducted, where only Star Rage can change the base cost.
     */
    private static double resolveRawRuntimeCost(ServerPlayer player,
            JujutsucraftModVariables.PlayerVariables playerVariables, double baseCost) {
        LivingEntity livingEntity = player;
        MobEffectInstance starRage = livingEntity.m_21124_(JujutsucraftModMobEffects.STAR_RAGE.get());
        // Star Rage applies only to physical attacks, and only outside a domain expansion unless
        // the "Failed" flag is set.
        boolean appliesStarRage = starRage != null
                && playerVariables.PhysicalAttack
                && (!livingEntity.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
                        || player.getPersistentData().m_128471_("Failed"));
        return TechniquePreviewCostService.resolveRawTechniqueCost(
                baseCost,
                false,
                appliesStarRage,
                starRage != null ? starRage.m_19564_() : -1,
                false);
    }

    /**
     * Removing the effect after a toggle keeps the activation from leaving the entity in an
     * active-technique state.
     */
    private static void clearCursedTechniqueEffect(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            MobEffect cursedTechnique = JujutsucraftModMobEffects.CURSED_TECHNIQUE.get();
            livingEntity.m_21195_(cursedTechnique);
        }
    }
}
