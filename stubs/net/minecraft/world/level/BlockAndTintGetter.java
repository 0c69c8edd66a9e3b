// Stand-in for Minecraft's net.minecraft.world.level.BlockAndTintGetter: only the type the mod's mixin target names.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
