// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet: only the members this mod calls.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet ALL = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    /** The single set every level enables here: all features are on. */
    public static FeatureFlagSet all() {
        return ALL;
    }
}
