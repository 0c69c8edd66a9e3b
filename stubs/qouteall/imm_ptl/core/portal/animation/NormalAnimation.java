// Stand-in for Immersive Portals' qouteall.imm_ptl.core.portal.animation.NormalAnimation: only the members this mod calls.
package qouteall.imm_ptl.core.portal.animation;

import java.util.List;

/**
 * Holds animation timing data; the constructor keeps an unmodifiable copy of the phases, rejecting
 * null entries.
 */
public class NormalAnimation {
    public final List<Phase> phases;
    public final long startingGameTime;
    public final int loopCount;
    public final boolean paused;

    public NormalAnimation(List<Phase> phases, long startingGameTime, int loopCount, boolean paused) {
        this.phases = List.copyOf(phases);
        this.startingGameTime = startingGameTime;
        this.loopCount = loopCount;
        this.paused = paused;
    }

    public record Phase(long durationTicks, DeltaUnilateralPortalState delta, TimingFunction timingFunction) {
    }
}
