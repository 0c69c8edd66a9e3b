/*
 * Draws rings of enchanted_hit and cloud particles around a point on every call. Sometimes it also
 * adds two layers of purple thunder rings and an electric_shock sound. emit cleans up the range,
 * and emitThunder scales both its ring count and its ring sizes by that range.
 */
package com.miravio.jja.jujutsu.ct.character.gojo;

import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.JjcVisualEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * Particle and sound effects shown while Hollow Purple is held, scaled by its range.
 */
final class GojoHollowPurpleHoldEffects {

    private GojoHollowPurpleHoldEffects() {
    }

    static void emit(LevelAccessor world, double x, double y, double z, double rawRange) {
        // A NaN, infinite, zero or negative range falls back to 1.0, so the counts and sizes below
        // stay finite and positive.
        double range = Double.isFinite(rawRange) && rawRange > 0.0D ? rawRange : 1.0D;
        // The count is 2 * range, truncated toward zero: a range of 1.5 gives 3 rings, and a range
        // of 0.4 gives none.
        int enchanted = (int) (2.0D * range);
        for (int index = 0; index < enchanted; index++) {
            JjcVisualEffects.particleCircle(world, 1.0D, 90.0D, 0.5D * range,
                    0.75D * range, 4.0D * range, x, x, y, y + Math.random() * range,
                    0.0D, z, z, "enchanted_hit");
        }
        int cloud = (int) (2.0D * range);
        for (int index = 0; index < cloud; index++) {
            JjcVisualEffects.particleCircle(world, 1.0D, 90.0D, 2.0D * range,
                    8.0D * range, range, x, x, y, y + Math.random() * range,
                    0.0D, z, z, "cloud");
        }
        // Thunder and the shock sound only appear on roughly one call in ten.
        if (Math.random() >= 0.1D) {
            return;
        }
        playElectricShock(world, x, y, z);
        emitThunder(world, x, y, z, range, 0.0D, 8.0D);
        emitThunder(world, x, y, z, range, 0.5D, 0.75D);
    }

    private static void emitThunder(LevelAccessor world, double x, double y, double z,
            double range, double width, double height) {
        // Thunder uses twice the ring count of the steady layers, so a range of 1.5 gives (int)
        // 6.0 = 6 rings per layer. The third size argument is Mth.m_216263_ between 0.0 and 2.0,
        // times the range.
        int density = (int) (4.0D * range);
        for (int index = 0; index < density; index++) {
            JjcVisualEffects.particleCircle(world, 1.0D, 90.0D, width * range,
                    height * range, Mth.m_216263_(RandomSource.m_216327_(), 0.0D, 2.0D) * range,
                    x, x, y, y + Math.random() * range, 0.0D, z, z,
                    "jujutsucraft:particle_thunder_purple");
        }
    }

    private static void playElectricShock(LevelAccessor world, double x, double y, double z) {
        // A LevelAccessor that is not a Level still gets the particles but gets no shock sound.
        if (!(world instanceof Level level)) {
            return;
        }
        SoundEvent sound = GameContentRegistry.findSound(ResourceLocation.fromNamespaceAndPath(
                "jujutsucraft", "electric_shock"));
        // Branches on m_5776_. One path calls m_5594_ with a null player and a BlockPos built from
        // the coordinates; the other calls m_7785_ with the raw coordinates.
        if (!level.m_5776_()) {
            level.m_5594_((Player) null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, 1, 1);
        } else {
            level.m_7785_(x, y, z, sound, SoundSource.NEUTRAL, 1, 1, false);
        }
    }
}
