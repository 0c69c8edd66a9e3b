// Stand-in for FML's net.minecraftforge.fml.ModList: which mods are loaded. The host sets the list.
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static ModList current;

    private final Set<String> modIds;

    public ModList(Set<String> modIds) {
        this.modIds = Set.copyOf(modIds);
    }

    public static ModList get() {
        return current;
    }

    /** Stand-in only: the host builds the list of loaded mods. */
    public static ModList install(Set<String> modIds) {
        current = new ModList(modIds);
        return current;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
