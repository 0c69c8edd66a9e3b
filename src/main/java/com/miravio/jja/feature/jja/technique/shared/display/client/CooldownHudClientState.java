/*
 * Keeps, on the client, the last duration the server sent for each cooldown-HUD effect kind,
 * stamped with the local player's tick count when it arrived. resolveDuration uses the synced
 * value only while code runs inside withLowerHudDurationOverride. In that case it returns the
 * larger of the caller's duration and the synced time still remaining. An entry is removed when it
 * runs out, when a zero arrives, or on clearAll.
 */
package com.miravio.jja.feature.jja.technique.shared.display.client;

import com.miravio.jja.feature.jja.technique.shared.display.CooldownHudEffectKind;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class CooldownHudClientState {
    private static final Map<CooldownHudEffectKind, SyncedDuration> DURATIONS = new EnumMap<>(CooldownHudEffectKind.class);
    /**
     * This is a nesting counter rather than a flag, so when an inner override ends it does not
     * switch off an outer one that is still running.
     */
    private static int lowerHudDurationOverrideDepth;

    private CooldownHudClientState() {
    }

    public static void apply(CooldownHudEffectKind kind, int durationTicks) {
        // A zero or negative duration deletes the entry for the kind instead of storing it.
        if (kind == null || durationTicks <= 0) {
            DURATIONS.remove(kind);
            return;
        }
        DURATIONS.put(kind, new SyncedDuration(durationTicks, currentPlayerTick()));
    }

    public static int resolveDuration(CooldownHudEffectKind kind, int originalDuration) {
        // Outside an override, or while there is no local player, the caller's own duration passes
        // through unchanged.
        if (!isLowerHudDurationOverrideActive() || kind == null || Minecraft.m_91087_().f_91074_ == null) {
            return originalDuration;
        }
        int syncedDuration = remainingDuration(kind);
        return Math.max(originalDuration, syncedDuration);
    }

    public static <T> T withLowerHudDurationOverride(Supplier<T> supplier) {
        lowerHudDurationOverrideDepth++;
        try {
            return supplier.get();
        } finally {
            lowerHudDurationOverrideDepth = Math.max(lowerHudDurationOverrideDepth - 1, 0);
        }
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
        // Elapsed time counts the player's ticks since the value arrived. For example, 200 ticks
        // synced at tick 50 and read at tick 120 leave 130. If the current tick is lower than the
        // stamp, elapsed time counts as zero.
        int elapsedTicks = Math.max(currentPlayerTick() - syncedDuration.localTick(), 0);
        int remainingTicks = syncedDuration.durationTicks() - elapsedTicks;
        // Expired entries are removed as soon as they are read, so later reads need not compute
        // them again.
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
}
