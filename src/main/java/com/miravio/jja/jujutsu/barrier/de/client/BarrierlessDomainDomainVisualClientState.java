/*
 * Client-side registry of barrierless domains keyed by owner UUID, written by apply and read by
 * the sky and fog color resolvers. apply stores or removes one owner's center, radius, color and
 * power, stamped with the current game time. resolveCurrentSkyColor gathers every unexpired domain
 * whose sphere contains the camera and lets DomainVisualColorPalette pick or blend a color; the
 * fog color is derived from that sky color. Entries not refreshed within 40 ticks are pruned
 * lazily during that read, so the static map is both read and modified by the resolvers.
 */
package com.miravio.jja.jujutsu.barrier.de.client;

import com.miravio.jja.jujutsu.barrier.de.DomainVisualColorPalette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class BarrierlessDomainDomainVisualClientState {
    
    /**
     * An entry is dropped when more than this many ticks have passed since its last apply. For
     * example, one last seen at tick 100 survives a read at 140 and is removed at 141.
     */
    private static final long STALE_TICKS = 40L;
    private static final Map<UUID, State> STATES = new HashMap<>();
    
    private BarrierlessDomainDomainVisualClientState() {}
    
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
        if (ownerId == null) return;
        
        // An inactive update, or a radius that could contain nothing, clears the owner's entry
        // instead of storing it.
        if (!active || effectiveRadius <= 0.0) {
            STATES.remove(ownerId);
            return;
        }
        
        // Replacing the entry refreshes its timestamp, which keeps it from going stale.
        STATES.put(
            ownerId,
            new State(
                new Vec3(centerX, centerY, centerZ),
                effectiveRadius,
                ceColor,
                domainPower,
                gameTime()
            )
        );
    }
    
    public static OptionalInt resolveCurrentSkyColor() {
        List<DomainVisualColorPalette.BarrierlessDomainDomainVisualSample> samples = activeContainingSamples();
        return samples.isEmpty()
            ? OptionalInt.empty()
            : OptionalInt.of(DomainVisualColorPalette.resolveDominantOrMixedSkyColor(samples));
    }
    
    /**
     * Fog has no samples of its own, so it is empty exactly when the sky color is empty.
     */
    public static OptionalInt resolveCurrentFogColor() {
        OptionalInt skyColor = resolveCurrentSkyColor();
        return skyColor.isEmpty()
            ? OptionalInt.empty()
            : OptionalInt.of(DomainVisualColorPalette.fogColorForSkyColor(skyColor.getAsInt()));
    }
    
    static void clearForTest() {
        STATES.clear();
    }
    
    private static List<DomainVisualColorPalette.BarrierlessDomainDomainVisualSample> activeContainingSamples() {
        Minecraft minecraft = Minecraft.m_91087_();
        // If either client field is null there is no camera position to test. An empty list is
        // returned, and no pruning happens on that call.
        if (minecraft.f_91073_ == null || minecraft.f_91063_ == null) return List.of();
        
        long now = gameTime();
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        List<DomainVisualColorPalette.BarrierlessDomainDomainVisualSample> samples = new ArrayList<>();
        
        // An explicit iterator lets stale entries be removed mid-scan without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, State>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            State state = iterator.next().getValue();
            if (now - state.lastSeenGameTime > STALE_TICKS) {
                iterator.remove();
                continue;
            }
            
            // Squared distance is compared with the squared radius, which avoids a square root; a
            // camera exactly on the sphere counts as inside.
            if (state.center.m_82557_(camera) <= state.effectiveRadius * state.effectiveRadius) {
                samples.add(
                    new DomainVisualColorPalette.BarrierlessDomainDomainVisualSample(
                        state.ceColor,
                        state.domainPower
                    )
                );
            }
        }
        
        return samples;
    }
    
    /**
     * Returns 0 when the client field is null, so entries stored at that moment carry time 0.
     */
    private static long gameTime() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
    }
    
    private record State(
        Vec3 center,
        double effectiveRadius,
        int ceColor,
        double domainPower,
        long lastSeenGameTime
    ) {}
}
