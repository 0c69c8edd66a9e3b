/*
 * Keeps a client-side map of open barrier domain states keyed by owner UUID, which apply fills
 * from server messages and the sky and fog resolvers read. apply stores or removes an entry and
 * stamps it with the current game time. resolveCurrentSkyColor gathers a sample from each fresh
 * entry whose sphere contains the camera and passes the samples to the palette, and
 * resolveCurrentFogColor derives fog from that sky result. Entries older than 40 ticks are dropped
 * during that gathering, so a domain that is no longer resent stops tinting the view without any
 * removal message. The static map has no locking.
 */
package com.miravio.jja.feature.jja.domain.de.client;

import com.miravio.jja.feature.jja.domain.de.DomainVisualColorPalette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

// 客户端缓存服务端同步的开放式领域屏障状态，相机位于领域内时据此解析天空和雾色。
public final class OpenBarrierDomainVisualClientState {
    /**
     * Age limit in game ticks: an entry last refreshed at tick 100 is still used at tick 140 and
     * removed at tick 141.
     */
    private static final long STALE_TICKS = 40L;
    private static final Map<UUID, State> STATES = new HashMap<>();

    private OpenBarrierDomainVisualClientState() {
    }

    public static void apply(
            UUID ownerId,
            boolean active,
            double centerX,
            double centerY,
            double centerZ,
            double effectiveRadius,
            int ceColor,
            double domainPower
    ) {
        if (ownerId == null) {
            return;
        }
        // An inactive update or one with a non-positive radius counts as removal, so the same call
        // both starts and ends a domain's visuals.
        if (!active || effectiveRadius <= 0.0D) {
            STATES.remove(ownerId);
            return;
        }
        // Sending again for the same owner replaces the entry and refreshes its timestamp, which
        // keeps it from going stale.
        STATES.put(ownerId, new State(
                new Vec3(centerX, centerY, centerZ),
                effectiveRadius,
                ceColor,
                domainPower,
                gameTime()
        ));
    }

    public static OptionalInt resolveCurrentSkyColor() {
        List<DomainVisualColorPalette.OpenBarrierDomainVisualSample> samples = activeContainingSamples();
        return samples.isEmpty()
                ? OptionalInt.empty()
                : OptionalInt.of(DomainVisualColorPalette.resolveDominantOrMixedSkyColor(samples));
    }

    public static OptionalInt resolveCurrentFogColor() {
        // Fog is only produced when a sky color was resolved, so both results are empty together.
        OptionalInt skyColor = resolveCurrentSkyColor();
        return skyColor.isEmpty()
                ? OptionalInt.empty()
                : OptionalInt.of(DomainVisualColorPalette.fogColorForSkyColor(skyColor.getAsInt()));
    }

    static void clearForTest() {
        STATES.clear();
    }

    private static List<DomainVisualColorPalette.OpenBarrierDomainVisualSample> activeContainingSamples() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without f_91073_ or f_91063_ there is no camera to test, so no samples are returned and
        // stale entries are not pruned on this call.
        if (minecraft.f_91073_ == null || minecraft.f_91063_ == null) {
            return List.of();
        }
        long now = gameTime();
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        List<DomainVisualColorPalette.OpenBarrierDomainVisualSample> samples = new ArrayList<>();
        Iterator<Map.Entry<UUID, State>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            State state = iterator.next().getValue();
            // Pruning happens here through the iterator, so reading colors also changes the map.
            if (now - state.lastSeenGameTime() > STALE_TICKS) {
                iterator.remove();
                continue;
            }
            // 只有相机位于开放领域半径内时才计入样本。
            if (state.center().m_82557_(camera) <= state.effectiveRadius() * state.effectiveRadius()) {
                samples.add(new DomainVisualColorPalette.OpenBarrierDomainVisualSample(
                        state.ceColor(),
                        state.domainPower()
                ));
            }
        }
        return samples;
    }

    private static long gameTime() {
        Minecraft minecraft = Minecraft.m_91087_();
        // When f_91073_ is null, 0 is used as the time.
        return minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
    }

    private record State(
            Vec3 center,
            double effectiveRadius,
            int ceColor,
            double domainPower,
            long lastSeenGameTime
    ) {
    }
}
