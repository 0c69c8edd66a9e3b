/*
 * Runs one call of skill 1207, a charged granite beam, with progress kept in the entity's
 * persistent data and driven by the counter cnt1, which rises by one each call. The first call
 * decides between normal and repeat mode. In normal mode the charge phase runs while cnt1 ≤ 1, and
 * extendChargeIfRequested can hold cnt1 there while cnt6 grows. At cnt1 == 2 one burst starts, and
 * the cast finishes once no burst is left. In repeat mode bursts start periodically up to a cap
 * and the charge phase is skipped. IshigoriGraniteBeamBurstRuntime fires the bursts, and
 * finishCast clears the per-cast keys.
 */
package com.miravio.jja.jujutsu.ct.character.ishigori;

import com.miravio.jja.jujutsu.ct.CursedTechniqueDebugOverrides;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.player.input.TechniqueBranchInput;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityMetrics;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class IshigoriGraniteBurstRuntime {
    private static final ResourceLocation CHARGE_SOUND_ID =
        ResourceLocation.fromNamespaceAndPath("minecraft", "block.beacon.activate");
    private static final ResourceLocation BEAM_SOUND_ID =
        ResourceLocation.fromNamespaceAndPath("jujutsucraft", "beam");

    private IshigoriGraniteBurstRuntime() {}

    public static boolean execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        // Any other current skill, or a null entity, leaves the data untouched and returns false.
        if (entity == null || JjcTechniqueState.currentSkillId(entity) != 1207) {
            return false;
        }

        CompoundTag data = entity.getPersistentData();
        // Incremented before anything else, so the first call of a cast sees cnt1 == 1 when it
        // begins at 0.
        data.m_128347_("cnt1", data.m_128459_("cnt1") + 1.0);

        if (!EntityPersistentData.get(data, IshigoriEntityData.GRANITE_BLAST_3_INITIALIZED)) {
            EntityPersistentData.set(data, IshigoriEntityData.GRANITE_BLAST_3_INITIALIZED, true);
            // Repeat mode is fixed here; releasing the input later does not change it for this
            // cast.
            EntityPersistentData.set(
                data,
                IshigoriEntityData.GRANITE_BLAST_3_REPEAT,
                entity instanceof Player && TechniqueBranchInput.isHeld(entity)
            );
            EntityPersistentData.set(data, IshigoriEntityData.GRANITE_BLAST_3_REPEAT_BEAMS, 0);
        }

        double size = JjcEntityMetrics.size(entity);
        double chargeScale = resolveCastChargeScale(data.m_128459_("cnt6"));
        // Repeat mode bypasses the charge phase and the normal beam start entirely.
        if (EntityPersistentData.get(data, IshigoriEntityData.GRANITE_BLAST_3_REPEAT)) {
            handleRepeatCast(world, x, y, z, entity, data, size, chargeScale);
            return true;
        }

        // Without extension this branch runs only on the first call; extendChargeIfRequested
        // resets cnt1 to 0, so the next call returns here.
        if (data.m_128459_("cnt1") <= 1.0) {
            Entity target = entity instanceof Mob mob ? mob.m_5448_() : null;
            Vec3 muzzle = resolveMuzzlePosition(entity);
            applyChargeTick(world, x, y, z, entity, data, target, size, muzzle, chargeScale);
            return true;
        }

        if (shouldStartNormalBeamSequence(data)) {
            startNormalBeamSequence(world, x, y, z, entity, data, size, chargeScale);
        }

        // Ticking right after the start means the burst begun at cnt1 == 2 fires its first
        // projectile on that same call.
        IshigoriGraniteBeamBurstRuntime.tick(entity, data);

        // A normal cast ends on the call where its burst's last shot has fired; at scale 1.0 that
        // is the 15th call after the start.
        if (shouldFinishNormalCast(data)) {
            finishCast(entity, data);
        }
        return true;
    }

    /**
     * Test entry point; unstable and domainAmplification collapse into the single flag passed on,
     * with zone divisor 1.
     */
    static double resolveDamageForTest(double cnt6, boolean unstable, boolean domainAmplification) {
        return IshigoriGraniteProjectilePayload.resolveDamage(cnt6, 1.0D, unstable || domainAmplification);
    }

    static double resolveDamageForTest(
        double cnt6,
        double zoneDivisor,
        boolean unstable,
        boolean domainAmplification
    ) {
        return IshigoriGraniteProjectilePayload.resolveDamage(
            cnt6,
            zoneDivisor,
            unstable || domainAmplification
        );
    }

    /**
     * Applies the cooldown effect on every call but no casting slowdown or charge; aim is
     * re-latched at each burst start.
     */
    private static void handleRepeatCast(
        LevelAccessor world,
        double x,
        double y,
        double z,
        Entity entity,
        CompoundTag data,
        double size,
        double chargeScale
    ) {
        addCooldownTimeEffect(entity, data);

        if (shouldStartRepeatBeamSequence(data)) {
            startRepeatBeamSequence(world, x, y, z, entity, data, size, chargeScale);
            advanceRepeatBeamStarts(data);
        }

        IshigoriGraniteBeamBurstRuntime.tick(entity, data);

        if (shouldFinishRepeatCast(data)) {
            finishCast(entity, data);
        }
    }

    private static boolean shouldStartRepeatBeamSequence(CompoundTag data) {
        if (!EntityPersistentData.get(data, IshigoriEntityData.GRANITE_BLAST_3_REPEAT)) {
            return false;
        }

        int beams = EntityPersistentData.get(data, IshigoriEntityData.GRANITE_BLAST_3_REPEAT_BEAMS);
        if (!canStartMoreRepeatBeams(data)) {
            return false;
        }

        double counter = data.m_128459_("cnt1");
        // The first repeat burst starts at cnt1 == 1. Later ones start once cnt1 reaches 5, because
        // advanceRepeatBeamStarts rewinds cnt1 to 3, giving one burst every two calls.
        return beams <= 0 ? counter == 1.0D : counter >= 5.0D;
    }

    /**
     * && binds tighter than ||, so this reads beams < 8 || (beams < 16 && PRESS_Z). For example,
     * 10 beams may continue only while PRESS_Z is set.
     */
    private static boolean canStartMoreRepeatBeams(CompoundTag data) {
        int beams = EntityPersistentData.get(data, IshigoriEntityData.GRANITE_BLAST_3_REPEAT_BEAMS);
        return beams < 8 || beams < 16 && data.m_128471_("PRESS_Z");
    }

    private static boolean shouldStartNormalBeamSequence(CompoundTag data) {
        return data.m_128459_("cnt1") == 2.0;
    }

    private static boolean shouldFinishNormalCast(CompoundTag data) {
        return data.m_128459_("cnt1") >= 2.0 && !IshigoriGraniteBeamBurstRuntime.isActive(data);
    }

    private static boolean shouldFinishRepeatCast(CompoundTag data) {
        // A repeat cast ends only when the cap is reached and every started burst has expired, so
        // the last burst is not cut short.
        return !IshigoriGraniteBeamBurstRuntime.isActive(data) && !canStartMoreRepeatBeams(data);
    }

    private static void applyChargeTick(
        LevelAccessor world,
        double x,
        double y,
        double z,
        Entity entity,
        CompoundTag data,
        Entity target,
        double size,
        Vec3 muzzle,
        double chargeScale
    ) {
        addCastingSlowdown(entity);
        addCooldownTimeEffect(entity, data);
        playChargeSoundIfNeeded(world, x, y, z, data, size);
        spawnChargeParticles(world, muzzle, data.m_128459_("cnt6"), chargeScale);
        // REPEAT_BEAMS is set to 0 at setup and increased only in repeat mode, so in normal casts
        // this always allows the extension check.
        if (EntityPersistentData.get(data, IshigoriEntityData.GRANITE_BLAST_3_REPEAT_BEAMS) <= 0) {
            extendChargeIfRequested(world, entity, data, target, muzzle);
        }

        // This path runs with cnt1 at most 1, so any living target is tracked. The aim is stored
        // in yaw/pitch, and cnt5 = 1 stops startNormalBeamSequence from overwriting it.
        if (target instanceof LivingEntity && (data.m_128459_("cnt1") < 5.0 || data.m_128459_("cnt6") < 4.0)) {
            JjcEntityMetrics.rotateToward(
                entity,
                target.m_20185_(),
                target.m_20186_() + (double) target.m_20206_() * 0.5D,
                target.m_20189_()
            );
            data.m_128347_("cnt5", 1.0);
            data.m_128347_("yaw", (double) entity.m_146908_());
            data.m_128347_("pitch", (double) entity.m_146909_());
        }
    }

    private static void extendChargeIfRequested(
        LevelAccessor world,
        Entity entity,
        CompoundTag data,
        Entity target,
        Vec3 muzzle
    ) {
        if (data.m_128459_("cnt1") <= 1.0) {
            if (target instanceof LivingEntity) {
                // Only a Mob with a living target recomputes PRESS_Z here: it is true while the
                // target is over 8 blocks away and its data shows skill 0, attack set or Damage 0,
                // and false once cnt6 reaches 5. Otherwise the stored PRESS_Z is used.
                data.m_128379_("PRESS_Z", false);
                if (JjcEntityMetrics.targetDistance(entity) > 8.0
                    && (target.getPersistentData().m_128459_("skill") == 0.0
                    || target.getPersistentData().m_128471_("attack")
                    || target.getPersistentData().m_128459_("Damage") == 0.0)) {
                    data.m_128379_("PRESS_Z", true);
                }
                if (data.m_128459_("cnt6") >= 5.0) {
                    data.m_128379_("PRESS_Z", false);
                }
            }

            if (data.m_128471_("PRESS_Z")) {
                // Resetting to 0 makes the next call's increment bring cnt1 back to 1, keeping the
                // charge phase going.
                data.m_128347_("cnt1", 0.0);
                // cnt6 climbs by 0.1 per call. The step that reaches 5 stores 5.01 instead,
                // including a sum just under 5 from rounding. The next call sees a value above 5,
                // triggers the one-off explosion at the muzzle with power 0 and no block
                // interaction, and pins cnt6 at 5. Later calls only hold it there.
                if (data.m_128459_("cnt6") > 5.0) {
                    if (world instanceof Level level && !level.m_5776_()) {
                        level.m_254849_(null, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 0.0F, Level.ExplosionInteraction.NONE);
                    }
                    data.m_128347_("cnt6", 5.0);
                } else if (data.m_128459_("cnt6") == 5.0) {
                    data.m_128347_("cnt6", 5.0);
                } else {
                    data.m_128347_("cnt6", data.m_128459_("cnt6") + 0.1);
                    if (data.m_128459_("cnt6") >= 5.0) {
                        data.m_128347_("cnt6", 5.01);
                    }
                    // Cursed energy and fatigue are charged only on calls where cnt6 actually
                    // grows.
                    JjcTechniqueLogic.changeCE(
                        entity,
                        IshigoriGraniteRCTOutputRuntime.resolveChargeCEChange(entity, -1.0)
                    );
                    IshigoriGraniteRCTOutputRuntime.addChargeFatigueIfRctGranite(entity, -1.0, 0.5);
                }
            }
        }
    }

    private static void startNormalBeamSequence(
        LevelAccessor world,
        double x,
        double y,
        double z,
        Entity entity,
        CompoundTag data,
        double size,
        double chargeScale
    ) {
        // Latch the current facing only when target tracking has not already stored an aim.
        if (data.m_128459_("cnt5") == 0.0) {
            IshigoriGraniteBeamBurstRuntime.latchAim(entity, data);
        }
        startBeamBurst(world, x, y, z, data, size, chargeScale);
    }

    private static void startRepeatBeamSequence(
        LevelAccessor world,
        double x,
        double y,
        double z,
        Entity entity,
        CompoundTag data,
        double size,
        double chargeScale
    ) {
        // Repeat bursts always re-latch, so each one follows where the entity is facing at its
        // start.
        IshigoriGraniteBeamBurstRuntime.latchAim(entity, data);
        startBeamBurst(world, x, y, z, data, size, chargeScale);
    }

    private static void startBeamBurst(
        LevelAccessor world,
        double x,
        double y,
        double z,
        CompoundTag data,
        double size,
        double chargeScale
    ) {
        playSound(world, x, y, z, BEAM_SOUND_ID, (float) (size * chargeScale), 1.0F);
        IshigoriGraniteBeamBurstRuntime.start(data, chargeScale);
    }

    /**
     * cnt6 is clamped to [0, 5] and adds 0.1 per unit: 0 gives 1.0, 3 gives 1.3, and 5 or 5.01
     * gives 1.5.
     */
    private static double resolveCastChargeScale(double charge) {
        return 1.0D + Math.max(Math.min(charge, 5.0D), 0.0D) * 0.1D;
    }

    /**
     * cnt1 is rewound to 3 only while more beams are allowed. After the last allowed beam cnt1
     * keeps rising and shouldStartRepeatBeamSequence's cap check blocks further starts.
     */
    private static void advanceRepeatBeamStarts(CompoundTag data) {
        int beams = EntityPersistentData.get(data, IshigoriEntityData.GRANITE_BLAST_3_REPEAT_BEAMS) + 1;
        EntityPersistentData.set(data, IshigoriEntityData.GRANITE_BLAST_3_REPEAT_BEAMS, beams);
        if (canStartMoreRepeatBeams(data)) {
            data.m_128347_("cnt1", 3.0);
        }
    }

    /**
     * Clears every per-cast key so the next cast of the skill sets up afresh; cnt1, cnt5, cnt6 and
     * PRESS_Z are not touched here.
     */
    private static void finishCast(Entity entity, CompoundTag data) {
        data.m_128347_("skill", IshigoriGraniteRCTOutputRuntime.clearLatchedFlagOnSkillReset(entity, "skill", 0.0));
        EntityPersistentData.clear(data, IshigoriEntityData.GRANITE_BLAST_3_INITIALIZED);
        EntityPersistentData.clear(data, IshigoriEntityData.GRANITE_BLAST_3_REPEAT);
        EntityPersistentData.clear(data, IshigoriEntityData.GRANITE_BLAST_3_REPEAT_BEAMS);
        EntityPersistentData.clear(data, IshigoriEntityData.GRANITE_BLAST_3_CHARGE_SOUND_PLAYED);
        EntityPersistentData.clear(data, IshigoriEntityData.GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS);
    }

    private static void addCastingSlowdown(Entity entity) {
        if (entity instanceof LivingEntity livingEntity && !livingEntity.m_9236_().m_5776_()) {
            // Applied server side only and reapplied every charge call, 10 ticks at amplifier 5,
            // with ambient and visible both false.
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 5, false, false));
        }
    }

    private static void addCooldownTimeEffect(Entity entity, CompoundTag data) {
        if (entity instanceof LivingEntity livingEntity && !livingEntity.m_9236_().m_5776_()) {
            // Duration comes from the stored COOLDOWN_TICKS, passed through the debug override
            // resolver; reapplied each call, so it keeps refreshing while the cast runs.
            livingEntity.m_7292_(new MobEffectInstance(
                JjcEffects.get(JjcEffect.COOLDOWN_TIME),
                CursedTechniqueDebugOverrides.resolveCooldownDuration(
                    entity.m_20194_(),
                    (int) data.m_128459_("COOLDOWN_TICKS")
                ),
                0,
                false,
                false
            ));
        }
    }

    private static void spawnChargeParticles(LevelAccessor world, Vec3 muzzle, double cnt6, double chargeScale) {
        if (world instanceof ServerLevel level) {
            // Particle count truncates: at full charge (scale 1.5) it is (int) 2.5 = 2, and
            // otherwise (int) chargeScale = 1, since the scale never reaches 2.
            if (cnt6 >= 5.0) {
                level.m_8767_(ParticleTypes.f_123808_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, (int) (1.0 + chargeScale), 0.05, 0.05, 0.05, 0.05);
            } else {
                level.m_8767_(ParticleTypes.f_123797_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, (int) (1.0 * chargeScale), 0.05, 0.05, 0.05, 0.05);
            }
        }
    }

    private static void playChargeSoundIfNeeded(
        LevelAccessor world,
        double x,
        double y,
        double z,
        CompoundTag data,
        double size
    ) {
        // Plays only on a call with cnt1 == 1 while the flag is unset, so at most once per cast.
        if (data.m_128459_("cnt1") == 1.0
            && !EntityPersistentData.get(data, IshigoriEntityData.GRANITE_BLAST_3_CHARGE_SOUND_PLAYED)) {
            playSound(world, x, y, z, CHARGE_SOUND_ID, (float) size, 1.0F);
            EntityPersistentData.set(data, IshigoriEntityData.GRANITE_BLAST_3_CHARGE_SOUND_PLAYED, true);
        }
    }

    private static void playSound(
        LevelAccessor world,
        double x,
        double y,
        double z,
        ResourceLocation soundId,
        float volume,
        float pitch
    ) {
        // A server level broadcasts the sound to nearby players, and a client level plays it
        // locally; an unregistered sound id is skipped.
        if (world instanceof Level level) {
            SoundEvent sound = GameContentRegistry.findSound(soundId);
            if (sound != null) {
                if (!level.m_5776_()) {
                    level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, volume, pitch);
                } else {
                    level.m_7785_(x, y, z, sound, SoundSource.NEUTRAL, volume, pitch, false);
                }
            }
        }
    }

    /**
     * Adding 90° to yaw lines cos/sin up with the game's facing. At yaw 0 and pitch 0 the muzzle
     * sits (1 + width) blocks along +Z at 1.1 × the entity's height.
     */
    private static Vec3 resolveMuzzlePosition(Entity entity) {
        double yaw = Math.toRadians(entity.m_146908_() + 90.0F);
        double pitch = Math.toRadians(entity.m_146909_());
        double distance = 1.0F + entity.m_20205_();
        return new Vec3(
            entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * distance,
            entity.m_20186_() + entity.m_20206_() * 1.1 + Math.sin(pitch) * -1.0 * distance,
            entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * distance
        );
    }
}
