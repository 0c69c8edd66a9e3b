// Stand-in for Forge's net.minecraftforge.fml.config.IConfigSpec: what ModConfig holds.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    boolean isLoaded();
}
