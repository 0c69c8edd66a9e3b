// Stand-in for Minecraft's net.minecraft.core.Registry: only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();

    T m_7745_(ResourceLocation location);

    T m_6246_(ResourceKey<T> key);

    ResourceLocation m_7981_(T value);

    Optional<ResourceKey<T>> m_7854_(T value);

    boolean m_7804_(ResourceLocation location);

    Set<ResourceLocation> m_6566_();

    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    Holder.Reference<T> m_246971_(ResourceKey<T> key);

    Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);

    HolderLookup.RegistryLookup<T> m_255303_();

    <V extends T> V register(ResourceLocation location, V value);

    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation location, T value) {
        return registry.register(location, value);
    }

}
