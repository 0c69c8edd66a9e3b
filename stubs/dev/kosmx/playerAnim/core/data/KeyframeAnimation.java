// Stand-in for PlayerAnimator's dev.kosmx.playerAnim.core.data.KeyframeAnimation: only the members this mod calls.
// An animation is its length in ticks and the names of the parts it moves.
package dev.kosmx.playerAnim.core.data;

import java.util.Optional;
import java.util.Set;

public final class KeyframeAnimation {
    private final int length;
    private final Set<String> parts;

    public KeyframeAnimation(int length, Set<String> parts) {
        this.length = length;
        this.parts = Set.copyOf(parts);
    }

    public int getLength() {
        return length;
    }

    public Optional<String> getPartOptional(String partName) {
        return parts.contains(partName) ? Optional.of(partName) : Optional.empty();
    }
}
