// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext: keeps registered config specs for the host to load.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private String activeNamespace = "jja";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public String getActiveNamespace() {
        return activeNamespace;
    }

    public void setActiveNamespace(String namespace) {
        activeNamespace = namespace;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        configs.add(new ModConfig(type, spec, activeNamespace));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        configs.add(new ModConfig(type, spec, activeNamespace, fileName));
    }

    /** Stand-in only: the configs registered so far, in order, for the host to load. */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }

    /** Stand-in only: forgets the registered configs (a fresh start for the host or a test). */
    public void reset() {
        configs.clear();
    }
}
