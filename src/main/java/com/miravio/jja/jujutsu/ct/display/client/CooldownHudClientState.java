/*
 * Keeps the last synced duration for each cooldown HUD effect kind on the client, stamped with the
 * f_91074_ tick count when it arrived. resolveDuration reports the larger of a caller's duration
 * and the synced time still left, but only inside a scope opened by enterLowerHudDurationOverride
 * and ended by closing the returned LowerHudDurationScope; outside a scope the caller's value
 * passes through unchanged.
 */
package com.miravio.jja.jujutsu.ct.display.client;

import com.miravio.jja.jujutsu.ct.jjc.display.CooldownHudEffectKind;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class CooldownHudClientState {
    private static final Map<CooldownHudEffectKind, SyncedDuration> DURATIONS =
            new EnumMap<>(CooldownHudEffectKind.class);
    /**
     * Count of open override scopes. Scopes can nest, and the override is active while the count
     * is above zero; clearAll does not reset it.
     */
    private static int lowerHudDurationOverrideDepth;

    private CooldownHudClientState() {
    }

    public static void apply(CooldownHudEffectKind kind, int durationTicks) {
        // A null kind, or a zero or negative duration, drops any stored entry instead of storing
        // one.
        if (kind == null || durationTicks <= 0) {
            DURATIONS.remove(kind);
            return;
        }
        DURATIONS.put(kind, new SyncedDuration(durationTicks, currentPlayerTick()));
    }

    public static int resolveDuration(CooldownHudEffectKind kind, int originalDuration) {
        if (!isLowerHudDurationOverrideActive() || kind == null || Minecraft.m_91087_().f_91074_ == null) {
            return originalDuration;
        }
        int syncedDuration = remainingDuration(kind);
        // Example: original 40, with an entry of 100 stamped at tick 500 and the current tick at
        // 530, leaves 70, so 70 is returned. The synced value can lengthen the shown duration but
        // never shorten it.
        return Math.max(originalDuration, syncedDuration);
    }

    public static LowerHudDurationScope enterLowerHudDurationOverride() {
        lowerHudDurationOverrideDepth++;
        return new LowerHudDurationScope();
    }

    public static void clearAll() {
        DURATIONS.clear();
    }

    private static boolean isLowerHudDurationOverrideActive() {
        return lowerHudDurationOverrideDepth > 0;
    }

    private static int remainingDuration(CooldownHudEffectKind kind) {
        SyncedDuration syncedDuration = DURATIONS.get(kind);
        if (syncedDuration == null) {
            return 0;
        }

        // If the current tick is below the stamp, elapsed time counts as zero; an entry whose time
        // has run out is removed here, when it is read.
        int elapsedTicks = Math.max(currentPlayerTick() - syncedDuration.localTick(), 0);
        int remainingTicks = syncedDuration.durationTicks() - elapsedTicks;
        if (remainingTicks <= 0) {
            DURATIONS.remove(kind);
            return 0;
        }

        return remainingTicks;
    }

    private static int currentPlayerTick() {
        return Minecraft.m_91087_().f_91074_ == null ? 0 : Minecraft.m_91087_().f_91074_.f_19797_;
    }

    private record SyncedDuration(int durationTicks, int localTick) {
    }

    public static final class LowerHudDurationScope implements AutoCloseable {
        private boolean closed;

        private LowerHudDurationScope() {
        }

        @Override
        public void close() {
            // Closing twice decrements only once, and the depth never goes below zero.
            if (closed) {
                return;
            }
            closed = true;
            lowerHudDurationOverrideDepth = Math.max(lowerHudDurationOverrideDepth - 1, 0);
        }
    }
}
