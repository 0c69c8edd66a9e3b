/*
 * Runs a charge-then-fire beam technique for skill id 1207 as a per-call state machine kept wholly
 * in the caster's persistent data, and answers data lookups made with the projectiles it fires.
 * Each call to execute raises cnt1; while cnt1 stays at 1 the cast charges cnt6, then it queues
 * beam bursts that each fire one cannon projectile per call along a latched direction. A normal
 * cast fires one burst. A repeat cast, chosen on the first call when a player holds the technique
 * modifier, fires eight to sixteen bursts two calls apart. Fired projectiles are tagged so the two
 * resolve hooks can swap in charge-scaled damage, range and knockback.
 */
package com.miravio.jja.feature.jja.technique.family.ishigori;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.admin.debug.JjaDebugWorldSettingsService;
import com.miravio.jja.feature.combat.zone.JjaCombatZoneApi;
import com.miravio.jja.feature.jja.domain.de.DomainImbuedTechniqueRuntimeService;
import com.miravio.jja.feature.player.input.JjaPlayerInputApi;

import net.mcreator.jujutsucraft.entity.BulletCannonProjectileEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.ChangeCurseEnergyProcedure;
import net.mcreator.jujutsucraft.procedures.DamageFixProcedure;
import net.mcreator.jujutsucraft.procedures.GetDistanceProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static-only holder; all cast state lives in entity persistent data, so the class keeps nothing
 * but constants.
 */
public final class IshigoriGraniteBlast3Service {
    private static final double GRANITE_BLAST_NORMAL_DAMAGE = 18.0;
    private static final double BASE_DAMAGE = 13.0;
    /**
     * Base used instead of BASE_DAMAGE when the caster has the unstable or domain amplification
     * effect; at full charge it gives about 14.08 against 19.5.
     */
    private static final double UNSTABLE_DAMAGE = 9.38888888888889;
    /**
     * Scaled by charge and given to the projectile as its own damage when spawned, apart from the
     * payload damage the hit hook reports.
     */
    private static final double CARRIER_DAMAGE = 1.75;
    private static final double BLOCK_DAMAGE = 4.5;
    /**
     * Both hit ranges are multiplied by one plus the projectile's size in
     * resolveCannonHitDataValue.
     */
    private static final double HIT_BLOCK_RANGE = 1.5;
    private static final double HIT_RANGE = 2.0;
    private static final double HIT_KNOCKBACK = 0.125;
    /**
     * Fixed values returned for Range and knockback lookups made against any tag other than the
     * projectile's own.
     */
    private static final double FLYING_RANGE = 1.5;
    private static final double FLYING_KNOCKBACK = 0.325;
    /**
     * cnt6 charges in steps of 0.1 up to 5, so the charge scale 1 + cnt6 * 0.1 runs from 1.0 to
     * 1.5.
     */
    private static final double MAX_CHARGE_COUNTER = 5.0;
    private static final double CHARGE_STEP = 0.1;
    /**
     * Passed to the RCT output service, which turns it into the curse energy change and fatigue
     * for each charge step.
     */
    private static final double CHARGE_CURSE_POWER_COST = -1.0;
    private static final double RCT_CHARGE_FATIGUE_MULTIPLIER = 0.5;
    private static final double PROJECTILE_SPEED = 18.0;
    private static final double PROJECTILE_INACCURACY = 0.0;
    /**
     * Values of cnt1: charging holds cnt1 at 1, a normal cast fires when it reaches 2, and a
     * repeat cast fires its first beam at 1, then resets to 3 so each later beam waits until 5.
     */
    private static final double CHARGE_HOLD_TICK = 1.0;
    private static final double NORMAL_FIRE_TICK = 2.0;
    /**
     * Ticks per burst before charge scaling: 15 with no charge, 22.5 at full charge.
     */
    private static final double NORMAL_FIRE_DURATION_TICKS = 15.0;
    private static final double REPEAT_FIRST_FIRE_TICK = 1.0;
    private static final double REPEAT_FOLLOWUP_FIRE_TICK = 5.0;
    private static final double REPEAT_RESET_TICK = 3.0;
    /**
     * A repeat cast always fires at least 8 beams; beams 9 to 16 are only started while PRESS_Z is
     * set.
     */
    private static final int MIN_REPEAT_BEAMS = 8;
    private static final int MAX_REPEAT_BEAMS = 16;
    private static final ResourceLocation CHARGE_SOUND_ID = ResourceLocation.fromNamespaceAndPath("minecraft", "block.beacon.activate");
    private static final ResourceLocation BEAM_SOUND_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "beam");
    /**
     * Keys owned by this cast; finishCast removes all of them except the projectile marker, which
     * lives on projectiles.
     */
    private static final String KEY_GRANITE_BLAST_3_PROJECTILE = "jja_ishigori_granite_blast_3_projectile";
    private static final String KEY_GRANITE_BLAST_3_INITIALIZED = "jja_ishigori_granite_blast_3_initialized";
    private static final String KEY_GRANITE_BLAST_3_REPEAT = "jja_ishigori_granite_blast_3_repeat";
    private static final String KEY_GRANITE_BLAST_3_REPEAT_BEAMS = "jja_ishigori_granite_blast_3_repeat_beams";
    private static final String KEY_GRANITE_BLAST_3_CHARGE_SOUND_PLAYED = "jja_ishigori_granite_blast_3_charge_sound_played";
    private static final String KEY_GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS = "jja_ishigori_granite_blast_3_active_beam_bursts";
    private static final String KEY_BEAM_YAW = "jja_yaw";
    private static final String KEY_BEAM_PITCH = "jja_pitch";
    /**
     * Keys inside each queued burst compound, holding its fixed direction and remaining ticks.
     */
    private static final String KEY_BEAM_DIRECTION_X = "jja_direction_x";
    private static final String KEY_BEAM_DIRECTION_Y = "jja_direction_y";
    private static final String KEY_BEAM_DIRECTION_Z = "jja_direction_z";
    private static final String KEY_BEAM_REMAINING_TICKS = "jja_remaining_ticks";
    /**
     * Keys shared with the wider technique runtime, read and written on the caster, its target and
     * the projectile.
     */
    private static final String KEY_SKILL = "skill";
    private static final String KEY_CNT1 = "cnt1";
    private static final String KEY_CNT5 = "cnt5";
    private static final String KEY_CNT6 = "cnt6";
    private static final String KEY_PRESS_Z = "PRESS_Z";
    private static final String KEY_YAW = "yaw";
    private static final String KEY_PITCH = "pitch";
    private static final String KEY_COOLDOWN_TICKS = "COOLDOWN_TICKS";
    private static final String KEY_DAMAGE = "Damage";
    private static final String KEY_RANGE = "Range";
    private static final String KEY_KNOCKBACK = "knockback";
    private static final String KEY_BLOCK_DAMAGE = "BlockDamage";
    private static final String KEY_BLOCK_RANGE = "BlockRange";
    private static final String KEY_ATTACK = "attack";

    private IshigoriGraniteBlast3Service() {
    }

    /**
     * Returns false only when there is no entity or its current skill is not 1207, so callers can
     * fall through to other handling; every other call is consumed and returns true. The first
     * call after finishCast starts a fresh cast, because finishCast removes the initialized flag.
     */
    public static boolean execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) != 1207) {
            return false;
        }

        CompoundTag data = entity.getPersistentData();
        // cnt1 counts calls within the current phase; charge extension and repeat resets rewind
        // it, so it is not a total tick count.
        data.m_128347_(KEY_CNT1, data.m_128459_(KEY_CNT1) + 1.0);
        if (!data.m_128471_(KEY_GRANITE_BLAST_3_INITIALIZED)) {
            data.m_128379_(KEY_GRANITE_BLAST_3_INITIALIZED, true);
            // The repeat choice is fixed on the first call; releasing the modifier later does not
            // switch paths.
            data.m_128379_(KEY_GRANITE_BLAST_3_REPEAT, entity instanceof Player && JjaPlayerInputApi.isTechniqueModifierHeld(entity));
            data.m_128405_(KEY_GRANITE_BLAST_3_REPEAT_BEAMS, 0);
        }

        double size = ReturnEntitySizeProcedure.execute(entity);
        // Computed from the stored charge before any charge step this call adds.
        double chargeScale = resolveChargeScale(data.m_128459_(KEY_CNT6));
        if (data.m_128471_(KEY_GRANITE_BLAST_3_REPEAT)) {
            handleRepeatCast(world, x, y, z, entity, data, size, chargeScale);
            return true;
        }

        // cnt1 is at most 1 on the first call and on calls after extendChargeIfRequested set it
        // back to 0, so a held charge stays in this branch.
        if (data.m_128459_(KEY_CNT1) <= CHARGE_HOLD_TICK) {
            Entity target = entity instanceof Mob mob ? mob.m_5448_() : null;
            Vec3 muzzle = resolveMuzzlePosition(entity);
            applyChargeTick(world, x, y, z, entity, data, target, size, muzzle, chargeScale);
            return true;
        }

        // True on the single call where cnt1 reaches 2; the burst is queued before
        // tickActiveBeamBursts, so its first projectile leaves on this same call.
        if (shouldStartNormalBeamSequence(data)) {
            startNormalBeamSequence(world, x, y, z, entity, data, size, chargeScale);
        }
        tickActiveBeamBursts(entity, data);

        // Ends once the charge is over and every burst has run out.
        if (shouldFinishNormalCast(data)) {
            finishCast(entity, data);
            return true;
        }

        return true;
    }

    /**
     * Copies the caster's charge and cooldown onto the projectile so later lookups use the charge
     * at the moment of firing, even if the caster starts a new cast. An owner UUID already present
     * is kept.
     */
    public static void markProjectile(Entity owner, Entity projectile) {
        if (owner == null || projectile == null) {
            return;
        }

        CompoundTag ownerData = owner.getPersistentData();
        CompoundTag projectileData = projectile.getPersistentData();
        projectileData.m_128379_(KEY_GRANITE_BLAST_3_PROJECTILE, true);
        projectileData.m_128347_(KEY_CNT6, ownerData.m_128459_(KEY_CNT6));
        projectileData.m_128347_(KEY_SKILL, 1207.0);
        projectileData.m_128347_(KEY_COOLDOWN_TICKS, ownerData.m_128459_(KEY_COOLDOWN_TICKS));
        if (JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(projectile).isBlank()) {
            JjaJujutsucraftRuntimeApi.jjaSetOwnerUuid(projectile, owner);
        }
    }

    public static boolean isGraniteBlast3Projectile(Entity projectile) {
        return projectile != null && projectile.getPersistentData().m_128471_(KEY_GRANITE_BLAST_3_PROJECTILE);
    }

    /**
     * When the tag being read is the projectile's own, charge, skill, cooldown and damage come
     * from the projectile; when any other tag is read, only Range and knockback are replaced.
     * Unmarked projectiles, null tags and null keys get the caller's value back unchanged.
     */
    public static double resolveCannonFlyingDataValue(Entity owner, Entity projectile, CompoundTag persistentData, String key, double value) {
        if (!isGraniteBlast3Projectile(projectile) || persistentData == null || key == null) {
            return value;
        }

        CompoundTag projectileData = projectile.getPersistentData();
        // Identity comparison, so a copy of the projectile's data counts as another tag.
        if (persistentData == projectileData) {
            return resolveProjectileDataValue(owner, projectileData, key, value);
        }
        return resolveOwnerDataValue(key, value);
    }

    /**
     * Hit-time hook. With range = 1 + projectile size, a size of 1 gives an entity hit range of
     * 4.0 and a block range of 3.0; damage and knockback scale with the charge stored on the
     * projectile, and other keys return the caller's value.
     */
    public static double resolveCannonHitDataValue(Entity owner, Entity projectile, String key, double value) {
        if (!isGraniteBlast3Projectile(projectile) || key == null) {
            return value;
        }

        double cnt6 = projectile.getPersistentData().m_128459_(KEY_CNT6);
        double range = 1.0 + ReturnEntitySizeProcedure.execute(projectile);
        if (KEY_BLOCK_DAMAGE.equals(key)) {
            return BLOCK_DAMAGE * resolveEffectiveChargeScale(owner, cnt6);
        }
        if (KEY_BLOCK_RANGE.equals(key)) {
            return HIT_BLOCK_RANGE * range;
        }
        if (KEY_DAMAGE.equals(key)) {
            return resolvePayloadDamage(owner, projectile, cnt6);
        }
        if (KEY_KNOCKBACK.equals(key)) {
            return HIT_KNOCKBACK * resolveChargeScale(cnt6);
        }
        if (KEY_RANGE.equals(key)) {
            return HIT_RANGE * range;
        }
        return value;
    }

    /**
     * Exposes resolveDamage without an entity; both effect flags select the same lower base.
     * Example: cnt6 5 with no flags gives 13 * 1.5 = 19.5.
     */
    static double resolveDamageForTest(double cnt6, boolean unstable, boolean domainAmplification) {
        return resolveDamage(cnt6, 1.0, unstable || domainAmplification);
    }

    /**
     * Divisors of 1 or less leave the charge unchanged, as in resolveChargeScale(double, double).
     */
    static double resolveDamageForTest(double cnt6, double zoneDivisor, boolean unstable, boolean domainAmplification) {
        return resolveDamage(cnt6, zoneDivisor, unstable || domainAmplification);
    }

    /**
     * Repeat casts never call applyChargeTick, so they fire at whatever charge cnt6 already holds
     * and add no charge, slowdown or charge particles.
     */
    private static void handleRepeatCast(LevelAccessor world, double x, double y, double z, Entity entity, CompoundTag data, double size, double chargeScale) {
        addCooldownTimeEffect(entity, data);
        // The count is advanced right after the start, so the decision to reset cnt1 to 3 already
        // includes this beam.
        if (shouldStartRepeatBeamSequence(data)) {
            startRepeatBeamSequence(world, x, y, z, entity, data, size, chargeScale);
            advanceRepeatBeamStarts(data);
        }
        tickActiveBeamBursts(entity, data);

        if (shouldFinishRepeatCast(data)) {
            finishCast(entity, data);
        }
    }

    private static boolean shouldStartRepeatBeamSequence(CompoundTag data) {
        if (!data.m_128471_(KEY_GRANITE_BLAST_3_REPEAT)) {
            return false;
        }

        int beams = data.m_128451_(KEY_GRANITE_BLAST_3_REPEAT_BEAMS);
        // Caps are checked before timing, so once no more beams are allowed, cnt1 keeps rising
        // without starting any.
        if (!canStartMoreRepeatBeams(data)) {
            return false;
        }

        double counter = data.m_128459_(KEY_CNT1);
        // The first repeat beam starts on the first tick of the cast (cnt1 = 1); later beams wait
        // for cnt1 to reach 5 after the reset to 3. Exact comparison works because this class only moves
        // cnt1 in whole steps.
        return beams <= 0 ? counter == REPEAT_FIRST_FIRE_TICK : counter >= REPEAT_FOLLOWUP_FIRE_TICK;
    }

    /**
     * With 8 beams started and PRESS_Z false this returns false, and the cast can finish once
     * bursts drain; with PRESS_Z true it allows beams up to 16.
     */
    private static boolean canStartMoreRepeatBeams(CompoundTag data) {
        int beams = data.m_128451_(KEY_GRANITE_BLAST_3_REPEAT_BEAMS);
        if (beams < MIN_REPEAT_BEAMS) {
            return true;
        }
        return beams < MAX_REPEAT_BEAMS && data.m_128471_(KEY_PRESS_Z);
    }

    private static boolean shouldStartNormalBeamSequence(CompoundTag data) {
        return data.m_128459_(KEY_CNT1) == NORMAL_FIRE_TICK;
    }

    /**
     * The burst is queued on the call where cnt1 reaches 2, before this check, so the list is
     * empty here only after that burst has run out.
     */
    private static boolean shouldFinishNormalCast(CompoundTag data) {
        return data.m_128459_(KEY_CNT1) >= NORMAL_FIRE_TICK && !hasActiveBeamBursts(data);
    }

    private static boolean shouldFinishRepeatCast(CompoundTag data) {
        return !hasActiveBeamBursts(data) && !canStartMoreRepeatBeams(data);
    }

    /**
     * Runs on each charge call, so the slowdown and cooldown effects are refreshed for as long as
     * the charge lasts.
     */
    private static void applyChargeTick(LevelAccessor world, double x, double y, double z, Entity entity, CompoundTag data, Entity target, double size, Vec3 muzzle, double chargeScale) {
        addCastingSlowdown(entity);
        addCooldownTimeEffect(entity, data);
        playChargeSoundIfNeeded(world, x, y, z, data, size);
        spawnChargeParticles(world, muzzle, data.m_128459_(KEY_CNT6), chargeScale);
        // Charge is only extended on a cast that has not fired a repeat beam.
        if (data.m_128451_(KEY_GRANITE_BLAST_3_REPEAT_BEAMS) <= 0) {
            extendChargeIfRequested(world, entity, data, target, muzzle);
        }

        // While a Mob caster has a living target, the caster is turned toward the target's
        // mid-height on each charge call and the result is stored in yaw and pitch with cnt5 set;
        // startNormalBeamSequence then aims with these instead of the current look.
        if (target instanceof LivingEntity && (data.m_128459_(KEY_CNT1) < 5.0 || data.m_128459_(KEY_CNT6) < 4.0)) {
            RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), entity);
            data.m_128347_(KEY_CNT5, 1.0);
            data.m_128347_(KEY_YAW, entity.m_146908_());
            data.m_128347_(KEY_PITCH, entity.m_146909_());
        }
    }

    /**
     * Decides whether to keep charging and, if so, rewinds cnt1 to 0 so the next call increments
     * it back to 1 and stays in the charge branch.
     */
    private static void extendChargeIfRequested(LevelAccessor world, Entity entity, CompoundTag data, Entity target, Vec3 muzzle) {
        if (data.m_128459_(KEY_CNT1) > REPEAT_FIRST_FIRE_TICK) {
            return;
        }

        // Target is only non-null for a Mob caster, so for mobs PRESS_Z is recomputed here:
        // charging goes on when GetDistanceProcedure reports more than 8 and the target has skill
        // 0, is attacking or has no stored damage, and stops at full charge. Other casters use the
        // stored flag.
        if (target instanceof LivingEntity) {
            data.m_128379_(KEY_PRESS_Z, false);
            if (GetDistanceProcedure.execute(entity) > 8.0 && (target.getPersistentData().m_128459_(KEY_SKILL) == 0.0 || target.getPersistentData().m_128471_(KEY_ATTACK) || target.getPersistentData().m_128459_(KEY_DAMAGE) == 0.0)) {
                data.m_128379_(KEY_PRESS_Z, true);
            }
            if (data.m_128459_(KEY_CNT6) >= MAX_CHARGE_COUNTER) {
                data.m_128379_(KEY_PRESS_Z, false);
            }
        }

        if (!data.m_128471_(KEY_PRESS_Z)) {
            return;
        }

        data.m_128347_(KEY_CNT1, 0.0);
        // Above 5 means the cap was just crossed, so a zero-power explosion that breaks nothing
        // marks full charge once and cnt6 is clamped to 5; exactly 5 holds with no cost; below 5
        // adds 0.1 and pays for one step.
        if (data.m_128459_(KEY_CNT6) > MAX_CHARGE_COUNTER) {
            if (world instanceof Level level && !level.m_5776_()) {
                level.m_254849_(null, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 0.0F, Level.ExplosionInteraction.NONE);
            }
            data.m_128347_(KEY_CNT6, MAX_CHARGE_COUNTER);
        } else if (data.m_128459_(KEY_CNT6) == MAX_CHARGE_COUNTER) {
            data.m_128347_(KEY_CNT6, MAX_CHARGE_COUNTER);
        } else {
            double nextCounterValue = data.m_128459_(KEY_CNT6) + CHARGE_STEP;
            data.m_128347_(KEY_CNT6, nextCounterValue);
            // Setting 5.01 rather than 5 sends the next charge call into the explosion branch
            // once, whatever rounding the repeated 0.1 additions produce.
            if (data.m_128459_(KEY_CNT6) >= MAX_CHARGE_COUNTER) {
                data.m_128347_(KEY_CNT6, 5.01);
            }
            // Curse energy and fatigue are charged only on steps that actually raise cnt6.
            ChangeCurseEnergyProcedure.execute(entity, IshigoriGraniteBlastRctOutputService.resolveChargeCurseEnergyChange(entity, CHARGE_CURSE_POWER_COST));
            IshigoriGraniteBlastRctOutputService.addChargeFatigueIfRctGranite(entity, CHARGE_CURSE_POWER_COST, RCT_CHARGE_FATIGUE_MULTIPLIER);
        }
    }

    private static void startNormalBeamSequence(LevelAccessor world, double x, double y, double z, Entity entity, CompoundTag data, double size, double chargeScale) {
        // A nonzero cnt5 means applyChargeTick already aimed at a target and stored yaw and pitch;
        // otherwise the caster's current look is latched.
        if (data.m_128459_(KEY_CNT5) == 0.0) {
            latchCurrentAim(entity, data);
        }
        startBeamBurst(world, x, y, z, data, size, chargeScale);
    }

    /**
     * Each repeat beam latches the caster's look at its own start, so the caster can sweep between
     * beams.
     */
    private static void startRepeatBeamSequence(LevelAccessor world, double x, double y, double z, Entity entity, CompoundTag data, double size, double chargeScale) {
        latchCurrentAim(entity, data);
        startBeamBurst(world, x, y, z, data, size, chargeScale);
    }

    /**
     * The stored yaw and pitch become a fixed unit direction here, so later turning does not bend
     * an active burst. Remaining ticks is 15 * chargeScale, e.g. 22.5 at full charge.
     */
    private static void startBeamBurst(LevelAccessor world, double x, double y, double z, CompoundTag data, double size, double chargeScale) {
        playSound(world, x, y, z, BEAM_SOUND_ID, (float) (size * chargeScale), 1.0F);

        Vec3 direction = resolveDirection(data.m_128459_(KEY_YAW), data.m_128459_(KEY_PITCH));
        CompoundTag burst = new CompoundTag();
        burst.m_128347_(KEY_BEAM_DIRECTION_X, direction.f_82479_);
        burst.m_128347_(KEY_BEAM_DIRECTION_Y, direction.f_82480_);
        burst.m_128347_(KEY_BEAM_DIRECTION_Z, direction.f_82481_);
        burst.m_128347_(KEY_BEAM_REMAINING_TICKS, NORMAL_FIRE_DURATION_TICKS * chargeScale);

        // 10 is the compound tag type id
        ListTag bursts = data.m_128437_(KEY_GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS, 10);
        bursts.add(burst);
        // Writing the list back keeps it stored when the key was absent and the read returned a
        // new empty list.
        data.m_128365_(KEY_GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS, bursts);
    }

    private static void latchCurrentAim(Entity entity, CompoundTag data) {
        data.m_128347_(KEY_YAW, entity.m_146908_());
        data.m_128347_(KEY_PITCH, entity.m_146909_());
    }

    /**
     * Each active burst fires one projectile per call and loses one tick: a burst with 22.5 ticks
     * fires at 22.5, 21.5 ... 0.5, 23 projectiles, and one with 15 fires 15. Bursts run side by
     * side, so overlapping repeat beams fire several projectiles per call.
     */
    private static void tickActiveBeamBursts(Entity entity, CompoundTag data) {
        ListTag bursts = data.m_128437_(KEY_GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS, 10);
        if (bursts.isEmpty()) {
            return;
        }

        ListTag remainingBursts = new ListTag();
        for (int index = 0; index < bursts.size(); index++) {
            CompoundTag burst = bursts.m_128728_(index);
            double remainingTicks = burst.m_128459_(KEY_BEAM_REMAINING_TICKS);
            if (remainingTicks > 0.0) {
                spawnProjectile(entity, resolveBeamDirection(burst));
                burst.m_128347_(KEY_BEAM_REMAINING_TICKS, remainingTicks - 1.0);
            }
            if (burst.m_128459_(KEY_BEAM_REMAINING_TICKS) > 0.0) {
                remainingBursts.add(burst);
            }
        }

        // The key is removed rather than left as an empty list once all bursts expire.
        if (remainingBursts.isEmpty()) {
            data.m_128473_(KEY_GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS);
        } else {
            data.m_128365_(KEY_GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS, remainingBursts);
        }
    }

    private static boolean hasActiveBeamBursts(CompoundTag data) {
        return !data.m_128437_(KEY_GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS, 10).isEmpty();
    }

    /**
     * Runs on the server side only. The projectile is marked and given its damage before it is
     * added to the level, and the caster's Damage, Range and knockback are rewritten afterwards,
     * so each shot leaves the caster's tag holding hit values.
     */
    private static void spawnProjectile(Entity owner, Vec3 direction) {
        Level level = owner.m_9236_();
        if (level.m_5776_()) {
            return;
        }

        BulletCannonProjectileEntity projectile = new BulletCannonProjectileEntity(JujutsucraftModEntities.BULLET_CANNON_PROJECTILE.get(), level);
        projectile.m_5602_(owner);
        projectile.m_36735_(0);
        projectile.m_36762_(false);
        projectile.m_20225_(true);
        projectile.m_20242_(true);
        projectile.m_36767_((byte) 100);

        // Spawns just under the caster's eye height, not at the muzzle point used for charge
        // particles.
        Vec3 projectilePosition = resolveProjectileSpawnPosition(owner);
        projectile.m_7678_(projectilePosition.f_82479_, projectilePosition.f_82480_, projectilePosition.f_82481_, projectile.m_146908_(), projectile.m_146909_());
        // Zero inaccuracy, so every projectile of a burst follows the same line.
        projectile.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, (float) PROJECTILE_SPEED, (float) PROJECTILE_INACCURACY);

        markProjectile(owner, projectile);
        // The projectile's damage is the carrier value read back after DamageFixProcedure has run
        // on the caster.
        projectile.m_36781_(applyDirectCarrierDamageState(owner));
        DomainImbuedTechniqueRuntimeService.recordDirectProjectileEmission(owner, projectile);
        IshigoriGraniteBlastRctOutputService.markProjectileIfRctGranite(owner, projectile);
        level.m_7967_(projectile);
        applyDirectPostShotPayloadState(owner);
    }

    /**
     * Example: after the first beam the count becomes 1 and cnt1 is reset to 3; the next two calls
     * raise it to 4 and 5, and the second beam starts at 5. When no further beam is allowed, cnt1
     * is not reset.
     */
    private static void advanceRepeatBeamStarts(CompoundTag data) {
        int beams = data.m_128451_(KEY_GRANITE_BLAST_3_REPEAT_BEAMS) + 1;
        data.m_128405_(KEY_GRANITE_BLAST_3_REPEAT_BEAMS, beams);
        if (canStartMoreRepeatBeams(data)) {
            data.m_128347_(KEY_CNT1, REPEAT_RESET_TICK);
        }
    }

    /**
     * Skill becomes whatever the RCT output service returns for a reset to 0; only the cast keys
     * of this class are then removed.
     */
    private static void finishCast(Entity entity, CompoundTag data) {
        data.m_128347_(KEY_SKILL, IshigoriGraniteBlastRctOutputService.clearLatchedFlagOnSkillReset(entity, KEY_SKILL, 0.0));
        data.m_128473_(KEY_GRANITE_BLAST_3_INITIALIZED);
        data.m_128473_(KEY_GRANITE_BLAST_3_REPEAT);
        data.m_128473_(KEY_GRANITE_BLAST_3_REPEAT_BEAMS);
        data.m_128473_(KEY_GRANITE_BLAST_3_CHARGE_SOUND_PLAYED);
        data.m_128473_(KEY_GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS);
    }

    private static void addCastingSlowdown(Entity entity) {
        if (entity instanceof LivingEntity livingEntity && !livingEntity.m_9236_().m_5776_()) {
            // Ten ticks at amplifier 5, neither ambient nor visible; reapplied on each charge call
            // so it lasts as long as the charge.
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 5, false, false));
        }
    }

    private static void addCooldownTimeEffect(Entity entity, CompoundTag data) {
        if (entity instanceof LivingEntity livingEntity && !livingEntity.m_9236_().m_5776_()) {
            // Duration is the stored COOLDOWN_TICKS, truncated to int and passed through the debug
            // world settings service.
            livingEntity.m_7292_(new MobEffectInstance(
                    JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
                    JjaDebugWorldSettingsService.resolveCooldownTimeDuration(entity.m_20194_(), (int) data.m_128459_(KEY_COOLDOWN_TICKS)),
                    0,
                    false,
                    false));
        }
    }

    private static void spawnChargeParticles(LevelAccessor world, Vec3 muzzle, double cnt6, double chargeScale) {
        if (!(world instanceof ServerLevel level)) {
            return;
        }

        // chargeScale runs from 1.0 to 1.5, so this spawns 2 particles per call at full charge and
        // 1 below it.
        if (cnt6 >= MAX_CHARGE_COUNTER) {
            level.m_8767_(ParticleTypes.f_123808_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                    (int) (1.0 + chargeScale), 0.05, 0.05, 0.05, 0.05);
        } else {
            level.m_8767_(ParticleTypes.f_123797_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                    (int) (1.0 * chargeScale), 0.05, 0.05, 0.05, 0.05);
        }
    }

    private static void playChargeSoundIfNeeded(LevelAccessor world, double x, double y, double z, CompoundTag data, double size) {
        // cnt1 is 1 on each extended charge call, so the stored flag is what limits the sound to
        // one play per cast.
        if (data.m_128459_(KEY_CNT1) == CHARGE_HOLD_TICK && !data.m_128471_(KEY_GRANITE_BLAST_3_CHARGE_SOUND_PLAYED)) {
            playSound(world, x, y, z, CHARGE_SOUND_ID, (float) size, 1.0F);
            data.m_128379_(KEY_GRANITE_BLAST_3_CHARGE_SOUND_PLAYED, true);
        }
    }

    /**
     * Unregistered sound ids are skipped silently. The client plays the sound locally; the server
     * broadcasts it with no excluded player.
     */
    private static void playSound(LevelAccessor world, double x, double y, double z, ResourceLocation soundId, float volume, float pitch) {
        if (!(world instanceof Level level)) {
            return;
        }
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(soundId);
        if (sound == null) {
            return;
        }
        if (level.m_5776_()) {
            level.m_7785_(x, y, z, sound, SoundSource.NEUTRAL, volume, pitch, false);
        } else {
            level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, volume, pitch);
        }
    }

    private static Vec3 resolveProjectileSpawnPosition(Entity owner) {
        return new Vec3(owner.m_20185_(), owner.m_20188_() - 0.1, owner.m_20189_());
    }

    /**
     * Adding 90 degrees before cos and sin gives the same horizontal heading as the look vector;
     * the point sits 1 + width along the look, at 1.1 times height. Example: yaw 0, pitch 0, width
     * 0.6 gives 1.6 blocks toward +z.
     */
    private static Vec3 resolveMuzzlePosition(Entity entity) {
        double yaw = Math.toRadians((double) (entity.m_146908_() + 90.0F));
        double pitch = Math.toRadians((double) entity.m_146909_());
        double distance = 1.0F + entity.m_20205_();
        return new Vec3(
                entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * distance,
                entity.m_20186_() + entity.m_20206_() * 1.1 + Math.sin(pitch) * -1.0 * distance,
                entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * distance);
    }

    private static Vec3 resolveBeamDirection(CompoundTag burst) {
        return new Vec3(
                burst.m_128459_(KEY_BEAM_DIRECTION_X),
                burst.m_128459_(KEY_BEAM_DIRECTION_Y),
                burst.m_128459_(KEY_BEAM_DIRECTION_Z));
    }

    /**
     * Unit vector from degrees, with positive pitch pointing down: yaw 0 gives (0, 0, 1), yaw 90
     * gives (-1, 0, 0), pitch 90 gives (0, -1, 0).
     */
    private static Vec3 resolveDirection(double yawDegrees, double pitchDegrees) {
        double yaw = Math.toRadians(-yawDegrees);
        double pitch = Math.toRadians(pitchDegrees);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /**
     * Skill always reads as 1207 on a marked projectile. A stored Damage is returned at 99 percent
     * on each read; without one, damage is computed from the caster and the projectile's charge.
     */
    private static double resolveProjectileDataValue(Entity owner, CompoundTag projectileData, String key, double value) {
        if (KEY_CNT6.equals(key)) {
            return projectileData.m_128459_(KEY_CNT6);
        }
        if (KEY_SKILL.equals(key)) {
            return 1207.0;
        }
        if (KEY_COOLDOWN_TICKS.equals(key)) {
            return projectileData.m_128459_(KEY_COOLDOWN_TICKS);
        }
        if (KEY_DAMAGE.equals(key)) {
            if (projectileData.m_128441_(KEY_DAMAGE)) {
                return projectileData.m_128459_(KEY_DAMAGE) * 0.99;
            }
            return resolvePayloadDamage(owner, projectileData.m_128459_(KEY_CNT6));
        }
        return value;
    }

    private static double resolveOwnerDataValue(String key, double value) {
        if (KEY_RANGE.equals(key)) {
            return FLYING_RANGE;
        }
        if (KEY_KNOCKBACK.equals(key)) {
            return FLYING_KNOCKBACK;
        }
        return value;
    }

    /**
     * Writes the carrier damage into the caster's own Damage key, lets DamageFixProcedure act on
     * it and returns the result; the caster's Damage is overwritten again after the shot.
     */
    private static double applyDirectCarrierDamageState(Entity owner) {
        CompoundTag data = owner.getPersistentData();
        double cnt6 = data.m_128459_(KEY_CNT6);
        data.m_128347_(KEY_DAMAGE, CARRIER_DAMAGE * resolveEffectiveChargeScale(owner, cnt6));
        DamageFixProcedure.execute(owner);
        return data.m_128459_(KEY_DAMAGE);
    }

    /**
     * Leaves the caster holding payload damage, a flat Range of 2 and charge-scaled knockback.
     */
    private static void applyDirectPostShotPayloadState(Entity owner) {
        CompoundTag data = owner.getPersistentData();
        double cnt6 = data.m_128459_(KEY_CNT6);
        data.m_128347_(KEY_DAMAGE, resolvePayloadDamage(owner, cnt6));
        data.m_128347_(KEY_RANGE, HIT_RANGE);
        data.m_128347_(KEY_KNOCKBACK, HIT_KNOCKBACK * resolveChargeScale(cnt6));
        DamageFixProcedure.execute(owner);
    }

    /**
     * Damage already stored on the projectile takes precedence; otherwise it is computed from the
     * caster.
     */
    private static double resolvePayloadDamage(Entity owner, Entity projectile, double cnt6) {
        CompoundTag projectileData = projectile.getPersistentData();
        return projectileData.m_128441_(KEY_DAMAGE) ? projectileData.m_128459_(KEY_DAMAGE) : resolvePayloadDamage(owner, cnt6);
    }

    private static double resolvePayloadDamage(Entity owner, double cnt6) {
        // Casters that are not living entities use a divisor of 1.
        double divisor = owner instanceof LivingEntity livingEntity ? JjaCombatZoneApi.resolveChargeDivisor(livingEntity) : 1.0;
        return resolveDamage(cnt6, divisor, hasGraniteUnstablePenalty(owner));
    }

    /**
     * Base times charge scale: cnt6 3, divisor 1 and no penalty give 13 * 1.3 = 16.9.
     */
    private static double resolveDamage(double cnt6, double zoneDivisor, boolean unstablePenalty) {
        return (unstablePenalty ? UNSTABLE_DAMAGE : BASE_DAMAGE) * resolveChargeScale(cnt6, zoneDivisor);
    }

    private static double resolveEffectiveChargeScale(Entity entity, double cnt6) {
        double divisor = entity instanceof LivingEntity livingEntity ? JjaCombatZoneApi.resolveChargeDivisor(livingEntity) : 1.0;
        return resolveChargeScale(cnt6, divisor);
    }

    /**
     * The divisor multiplies the charge before the cap, so it can only raise the scale toward 1.5:
     * cnt6 2 with divisor 2 acts as 4 and gives 1.4. Divisors at or below 1 are ignored.
     */
    private static double resolveChargeScale(double cnt6, double zoneDivisor) {
        double effectiveCnt6 = zoneDivisor > 1.0 ? cnt6 * zoneDivisor : cnt6;
        return resolveChargeScale(effectiveCnt6);
    }

    /**
     * Clamps cnt6 to 0..5, so 5.01 gives 1.5 and negative values give 1.0.
     */
    private static double resolveChargeScale(double cnt6) {
        return 1.0 + Math.max(Math.min(cnt6, MAX_CHARGE_COUNTER), 0.0) * CHARGE_STEP;
    }

    /**
     * Either effect selects the lower base damage.
     */
    private static boolean hasGraniteUnstablePenalty(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            return livingEntity.m_21023_(JujutsucraftModMobEffects.UNSTABLE.get())
                    || livingEntity.m_21023_(JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get());
        }
        return false;
    }
}
