/*
 * Spawns extra cockroach entities beside an original one, server side. The owner's strength effect
 * level sets the total wave size, and the original counts as the first member of the wave. Each
 * copy is placed at a small random offset from the original and given the original's facing. The
 * ranged-ammo procedure is run with the owner when an owner exists, and the original's persistent
 * data is merged into the copy before it is added to the level.
 */
package com.miravio.jja.feature.jja.technique.family.kurourushi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class KurourushiCockroachWaveService {
    /**
     * Offsets span from minus to plus these values in blocks, so copies land within 0.35
     * horizontally and 0.15 vertically of the original.
     */
    public static final double HORIZONTAL_JITTER = 0.35D;
    public static final double VERTICAL_JITTER = 0.15D;

    private KurourushiCockroachWaveService() {
    }

    public static void spawnAdditionalCockroaches(ServerLevel serverLevel, @Nullable Entity owner, @Nullable Entity original) {
        if (serverLevel == null || original == null) {
            return;
        }
        // The original already exists, so one is subtracted. Amplifier 2 gives a multiplier of 3
        // and two copies. An owner without the effect gives a multiplier of 1 and no copies.
        int additionalCount = resolveStrengthMultiplier(owner) - 1;
        for (int i = 0; i < additionalCount; i++) {
            spawnCopy(serverLevel, owner, original);
        }
    }

    public static int resolveStrengthMultiplier(@Nullable Entity owner) {
        if (owner instanceof LivingEntity livingEntity) {
            // The null check below treats a missing effect instance as having no strength.
            MobEffectInstance strength = livingEntity.m_21124_(MobEffects.f_19600_);
            return resolveStrengthMultiplier(strength != null, strength == null ? 0 : strength.m_19564_());
        }
        // An owner that is null or not a LivingEntity never enlarges the wave.
        return 1;
    }

    // Strength level (amplifier + 1) sets the total wave size, never below one.
    public static int resolveStrengthMultiplier(boolean hasStrength, int amplifier) {
        if (!hasStrength) {
            return 1;
        }
        // The max guards against negative amplifiers, for example -5 + 1 = -4 becomes 1.
        return Math.max(amplifier + 1, 1);
    }

    private static void spawnCopy(ServerLevel serverLevel, @Nullable Entity owner, Entity original) {
        Entity copy = JujutsucraftModEntities.COCKROACHES.get().m_20615_(serverLevel);
        // If creation yields null, this copy is skipped, and the loop in
        // spawnAdditionalCockroaches still tries the remaining copies.
        if (copy == null) {
            return;
        }

        RandomSource random = serverLevel.m_213780_();
        double x = original.m_20185_() + jitter(random, HORIZONTAL_JITTER);
        double y = original.m_20186_() + jitter(random, VERTICAL_JITTER);
        double z = original.m_20189_() + jitter(random, HORIZONTAL_JITTER);
        // After placement, the head, body and previous-tick rotation fields are all set to the
        // original's yaw and pitch, so every rotation value on the copy agrees with the original.
        copy.m_7678_(x, y, z, original.m_146908_(), original.m_146909_());
        copy.m_5616_(original.m_146908_());
        copy.m_5618_(original.m_146908_());
        copy.f_19859_ = copy.m_146908_();
        copy.f_19860_ = copy.m_146909_();
        if (copy instanceof net.minecraft.world.entity.LivingEntity livingCopy) {
            livingCopy.f_20886_ = livingCopy.m_146908_();
            livingCopy.f_20884_ = livingCopy.m_146908_();
        }

        if (owner != null) {
            // Without an owner, the ammo procedure is skipped, and only position, rotation and
            // persistent data are set.
            SetRangedAmmoProcedure.execute(owner, copy);
        }
        // Carry over the original's persistent data so the copy behaves the same.
        CompoundTag originalData = original.getPersistentData().m_6426_();
        copy.getPersistentData().m_128391_(originalData);
        // The copy is added to the level last, after all setup is done.
        serverLevel.m_7967_(copy);
    }

    private static double jitter(RandomSource random, double radius) {
        // A draw of 0.75 with radius 0.35 gives (1.5 - 1) × 0.35 = 0.175, and a draw of 0 gives
        // -0.35.
        return (random.m_188500_() * 2.0D - 1.0D) * radius;
    }
}
