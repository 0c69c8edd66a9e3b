// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private static final Frozen BUILTIN = new Frozen(BuiltInRegistries.f_257047_);

    private final Registry<Registry<?>> registries;

    @SuppressWarnings("unchecked")
    protected RegistryAccess(Registry<? extends Registry<?>> registries) {
        this.registries = (Registry<Registry<?>>) registries;
    }

    public static Frozen m_206165_(Registry<? extends Registry<?>> registries) {
        return registries == BuiltInRegistries.f_257047_ ? BUILTIN : new Frozen(registries);
    }

    public static Frozen builtin() {
        return BUILTIN;
    }

    /**
     * A missing registry is created empty and kept, unlike the game, which throws
     * IllegalStateException for a registry key it does not hold.
     */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        synchronized (registries) {
            Registry<?> registry = registries.m_7745_(key.m_135782_());
            if (registry == null) {
                registry = new MappedRegistry<>((ResourceKey<Registry<Object>>) (ResourceKey<?>) key);
                registries.register(key.m_135782_(), registry);
            }
            return (Registry<E>) registry;
        }
    }

    public <T> HolderLookup.RegistryLookup<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = m_175515_(key);
        return registry.m_255303_();
    }

    public static class Frozen extends RegistryAccess {
        protected Frozen(Registry<? extends Registry<?>> registries) {
            super(registries);
        }
    }
}
