// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType: only the members this mod calls.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56742_ = new SoundType();
    public static final SoundType f_56744_ = new SoundType();

    public SoundType() {
    }
}
