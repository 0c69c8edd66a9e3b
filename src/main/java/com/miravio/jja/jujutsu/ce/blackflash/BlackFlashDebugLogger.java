/*
 * Each public method returns before any formatting when the attacker is null or
 * BlackFlashDebugContext reports debug off. Otherwise it logs one INFO line with the pass kind,
 * the hand and attack-type labels that BlackFlashDebugContext derives from the attacker and pass,
 * a target tag, and the damage values.
 */
package com.miravio.jja.jujutsu.ce.blackflash;

import com.miravio.jja.jujutsu.ce.BlackFlashDebugContext;
import com.mojang.logging.LogUtils;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

/**
 * Writes one log line per damage or Black Flash pass while admin debug is on.
 */
public final class BlackFlashDebugLogger {
    private static final Logger LOGGER = LogUtils.getLogger();

    private BlackFlashDebugLogger() {
    }

    public static void logDamage(@Nullable Entity attacker, @Nullable Entity target, BlackFlashDebugContext.PassKind passKind,
            double rawDamage, double dealtDamage) {
        if (attacker == null || !BlackFlashDebugContext.enabled()) {
            return;
        }
        // Locale.ROOT keeps the decimal point a dot whatever the server locale, so a raw damage of
        // 3.456 always prints as raw=3.46.
        LOGGER.info(String.format(Locale.ROOT, "[BF] damage pass=%s hand=%s type=%s target=%s raw=%.2f dealt=%.2f",
                passKind, BlackFlashDebugContext.handLabel(attacker, passKind),
                BlackFlashDebugContext.attackTypeLabel(attacker, passKind), describe(target), rawDamage, dealtDamage));
    }

    public static void logBlackFlash(@Nullable Entity attacker, @Nullable Entity target, BlackFlashDebugContext.PassKind passKind,
            double dealtDamage) {
        if (attacker == null || !BlackFlashDebugContext.enabled()) {
            return;
        }
        LOGGER.info(String.format(Locale.ROOT, "[BF] black flash pass=%s hand=%s type=%s target=%s dealt=%.2f",
                passKind, BlackFlashDebugContext.handLabel(attacker, passKind),
                BlackFlashDebugContext.attackTypeLabel(attacker, passKind), describe(target), dealtDamage));
    }

    private static String describe(@Nullable Entity entity) {
        // A null target prints "none", so every line keeps the same labeled fields; otherwise the
        // tag is "#" followed by the value of m_19879_.
        return entity == null ? "none" : "#" + entity.m_19879_();
    }
}
