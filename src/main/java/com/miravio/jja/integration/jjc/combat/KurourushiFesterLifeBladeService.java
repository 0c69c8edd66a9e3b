/*
 * When an eligible owner holding the Fester Life Blade lands a damaging ranged hit, the owner goes
 * on a 200-tick cooldown, the victim gets two 60-tick effects, and three larva emissions are
 * queued. tick must be called regularly. It fires each queued entry once its level's game time
 * reaches the scheduled time. Firing re-finds owner and target by UUID, damages the target, spawns
 * a cockroach larva at the impacted body part, and plays two sounds. clear empties the queue,
 * which is a single static list shared by every level.
 */
package com.miravio.jja.integration.jjc.combat;

import com.miravio.jja.jujutsu.body.BodyHealthMutation;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.ct.TechniqueOwnership;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.CockroachLarvaEntity;
import net.mcreator.jujutsucraft.entity.CursedSpiritGrade04Entity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.Effect1Procedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

/** Applies Kurourushi's Fester Life Blade on-hit setup and delayed larva emissions. */
final class KurourushiFesterLifeBladeService {
    /**
     * Entity types under the forge:not_living tag are never valid targets.
     */
    private static final TagKey<EntityType<?>> NOT_LIVING = TagKey.m_203882_(Registries.f_256939_,
            ResourceLocation.fromNamespaceAndPath("forge", "not_living"));

    /**
     * Entries store UUIDs rather than entities, so emission looks both entities up again and skips
     * them if they are gone or dead.
     */
    private static final List<PendingLarva> PENDING = new ArrayList<>();
    private static final ResourceLocation CRUSH_SOUND = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "crush");
    private static final ResourceLocation GHAST_SCREAM_SOUND = ResourceLocation.fromNamespaceAndPath("minecraft", "entity.ghast.scream");

    private KurourushiFesterLifeBladeService() {
    }

    public static void onEffectiveRangeHit(@Nullable Entity source, @Nullable Entity target,
            @Nullable DamageSource damageSource, double effectiveDamage,
            @Nullable BodyPart impactPart) {
        if (!(source instanceof LivingEntity owner) || !(target instanceof LivingEntity victim)) {
            return;
        }
        // Runs only on a server level, for positive damage, and for an owner and victim that pass
        // isEligible.
        if (!(source.m_9236_() instanceof ServerLevel level) || effectiveDamage <= 0 || !isEligible(owner, victim)) {
            return;
        }

        if (owner instanceof Player player) {
            // Players get a 200-tick item cooldown. Non-players get a 200-tick effect instead, and
            // isEligible checks that effect. Both block repeat triggers for the same window.
            player.m_36335_().m_41524_(JujutsucraftModItems.FESTER_LIFE_BLADE.get(), 200);
        } else {
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 0, false, false));
        }

        // Both victim effects last 60 ticks, matching the delay before the first emission.
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 4, false, false));
        victim.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_BACK_STEP.get(), 60, 9, false, false));

        // Example: at game time 1000, emissions are queued for 1060, 1062 and 1064. Every trigger
        // adds three more entries.
        for (long executeAt : emissionTimes(level.m_46467_())) {
            PENDING.add(new PendingLarva(level, owner.m_20148_(), victim.m_20148_(), damageSource, impactPart, executeAt));
        }
    }

    static long[] emissionTimes(long currentGameTime) {
        return new long[]{currentGameTime + 60L, currentGameTime + 62L, currentGameTime + 64L};
    }

    public static void tick() {
        // Iterates backwards so that remove(index) does not shift entries not yet visited. Each
        // entry is compared against its own level's time.
        for (int index = PENDING.size() - 1; index >= 0; index--) {
            PendingLarva pending = PENDING.get(index);
            if (pending.executeAt() <= pending.level().m_46467_()) {
                PENDING.remove(index);
                emit(pending);
            }
        }
    }

    public static void clear() {
        PENDING.clear();
    }

    private static boolean isEligible(LivingEntity owner, LivingEntity target) {
        // The owner must be a CursedSpiritGrade04Entity or own technique 23, hold the blade, and
        // not be on the matching cooldown.
        if (!(owner instanceof CursedSpiritGrade04Entity) && !TechniqueOwnership.hasTechnique(owner, 23)) {
            return false;
        }
        if (!owner.m_21205_().m_150930_(JujutsucraftModItems.FESTER_LIFE_BLADE.get())) {
            return false;
        }
        if (owner instanceof Player player && player.m_36335_().m_41519_(JujutsucraftModItems.FESTER_LIFE_BLADE.get())) {
            return false;
        }
        if (!(owner instanceof Player) && owner.m_21023_(MobEffects.f_19613_)) {
            return false;
        }

        // The target must be alive, not a larva, not tagged not_living, and not attacking: either
        // skill is 0 or the attack flag is false. It must also not carry the GUARD or
        // DAMAGE_EFFECT effect.
        return target.m_6084_()
                && !(target instanceof CockroachLarvaEntity)
                && !target.m_6095_().m_204039_(NOT_LIVING)
                && (target.getPersistentData().m_128459_("skill") == 0 || !target.getPersistentData().m_128471_("attack"))
                && !target.m_21023_(JujutsucraftModMobEffects.GUARD.get())
                && !target.m_21023_(JujutsucraftModMobEffects.DAMAGE_EFFECT.get());
    }

    private static void emit(PendingLarva pending) {
        Entity ownerEntity = pending.level().m_8791_(pending.ownerId());
        Entity targetEntity = pending.level().m_8791_(pending.targetId());
        // The entry has already been removed by tick, so an emission skipped here is never
        // retried.
        if (!(ownerEntity instanceof LivingEntity owner) || !(targetEntity instanceof LivingEntity target)
                || !owner.m_6084_() || !target.m_6084_()) {
            return;
        }

        // When no damage source was recorded, one is taken from the target's own damage sources.
        DamageSource source = pending.damageSource() == null ? target.m_269291_().m_269425_() : pending.damageSource();
        // Targets using the body-health system lose 10% of the impacted part's maximum. Other
        // targets lose a flat 3% of max health.
        if (BodyHealthQuery.isActive(target)) {
            BodyHealthMutation.applyFixedPartMaxFractionDamage(target, source, pending.impactPart(), 0.10f);
        } else {
            applyDirectVanillaDamage(target, source);
        }

        Vec3 position = resolveSpawnPosition(target, pending.impactPart());
        Entity larva = JujutsucraftModEntities.COCKROACH_LARVA.get().m_262451_(
                pending.level(), null, null, BlockPos.m_274446_(position), MobSpawnType.MOB_SUMMONED, false, false);
        if (larva != null) {
            larva.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_,
                    pending.level().f_46441_.m_188501_() * 360.0F, -90.0F);
            larva.m_20334_((pending.level().f_46441_.m_188500_() - 0.5) * 0.1, 0.5,
                    (pending.level().f_46441_.m_188500_() - 0.5) * 0.1);
            SetRangedAmmoProcedure.execute(owner, larva);
            pending.level().m_7967_(larva);
        }
        playSound(pending.level(), position, CRUSH_SOUND, 1.0f);
        playSound(pending.level(), position, GHAST_SCREAM_SOUND, 1.25f);
        Effect1Procedure.execute(pending.level(), owner, target);
    }

    private static void applyDirectVanillaDamage(LivingEntity target, DamageSource source) {
        // Example: 20 max health gives 0.6 per emission, or 1.8 across the three emissions.
        float amount = target.m_21233_() * 0.03f;
        // Skips a non-finite or non-positive amount, and a target that is already at 0 health.
        if (!Float.isFinite(amount) || amount <= 0.0f || target.m_21223_() <= 0.0f) {
            return;
        }

        float previous = target.m_21223_();
        float next = Math.max(0.0f, previous - amount);
        // Health is set directly instead of passing through the damage pipeline, so reaching 0 has
        // to trigger the death call manually with the source.
        target.m_21153_(next);
        target.m_146850_(GameEvent.f_223706_);
        if (next <= 0.0f) {
            target.m_6667_(source);
        }
    }

    private static Vec3 resolveSpawnPosition(LivingEntity target,
            @Nullable BodyPart part) {
        // Height is floored at 0.1 so the offsets never collapse to 0. Example at height 2: head
        // 1.76, leg 0.5, arm 1.16, any other or null part 1.24 above the target's position.
        double height = Math.max(target.m_20206_(), 0.1D);
        double y = target.m_20186_() + (part == BodyPart.HEAD ? height * 0.88D
                : part != null && part.isLeg() ? height * 0.25D
                : part != null && part.isArm() ? height * 0.58D : height * 0.62D);
        double sideOffset = 0.0D;
        if (part != null && (part.isArm() || part.isLeg())) {
            double side = part.isRightSide() ? 1.0D : -1.0D;
            // Width is floored at 0.2 and the sign comes from the part's side. Example at width
            // 0.6: right arm gives 0.33 and left leg gives -0.15.
            sideOffset = side * Math.max(target.m_20205_(), 0.2D) * (part.isArm() ? 0.55D : 0.25D);
        }
        // Converts yaw from degrees to radians to build a horizontal vector. Moving along it by
        // sideOffset shifts right-side and left-side parts in opposite directions.
        float yaw = target.m_146908_() * 0.017453292F;
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
        return new Vec3(target.m_20185_() + right.f_82479_ * sideOffset, y, target.m_20189_() + right.f_82481_ * sideOffset);
    }

    private static void playSound(ServerLevel level, Vec3 position, ResourceLocation soundId, float pitch) {
        // The sound is looked up by id in the level's sound registry. If the id is not registered,
        // nothing plays.
        SoundEvent sound = level.m_9598_().m_175515_(Registries.f_256840_).m_7745_(soundId);
        if (sound != null) level.m_5594_(null, BlockPos.m_274446_(position), sound, SoundSource.NEUTRAL, 1.0f, pitch);
    }

    private record PendingLarva(ServerLevel level, UUID ownerId, UUID targetId, @Nullable DamageSource damageSource,
            @Nullable BodyPart impactPart, long executeAt) {
    }
}
