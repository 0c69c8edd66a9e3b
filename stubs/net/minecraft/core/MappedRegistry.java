// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: only the members this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    @Override
    public synchronized <V extends T> V register(ResourceLocation location, V value) {
        ResourceKey<T> entryKey = ResourceKey.m_135785_(key, location);
        Holder.Reference<T> holder = byLocation.get(location);
        if (holder == null) {
            holder = new Holder.Reference<>(entryKey, value);
            byLocation.put(location, holder);
        } else {
            byValue.remove(holder.m_203334_());
            holder.bind(value);
        }
        byValue.put(value, holder);
        return value;
    }

    @Override
    public synchronized T m_7745_(ResourceLocation location) {
        Holder.Reference<T> holder = location == null ? null : byLocation.get(location);
        return holder == null ? null : holder.m_203334_();
    }

    @Override
    public T m_6246_(ResourceKey<T> entryKey) {
        return entryKey == null ? null : m_7745_(entryKey.m_135782_());
    }

    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.m_205785_().m_135782_();
    }

    @Override
    public synchronized Optional<ResourceKey<T>> m_7854_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? Optional.empty() : Optional.of(holder.m_205785_());
    }

    @Override
    public synchronized boolean m_7804_(ResourceLocation location) {
        return byLocation.containsKey(location);
    }

    /**
     * This returns a snapshot copy, unlike the game's unmodifiable live view, so names registered
     * later never show up in a set already returned.
     */
    @Override
    public synchronized Set<ResourceLocation> m_6566_() {
        return Set.copyOf(byLocation.keySet());
    }

    @Override
    public synchronized Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byLocation.get(entryKey.m_135782_()));
    }

    @Override
    public synchronized Holder.Reference<T> m_246971_(ResourceKey<T> entryKey) {
        // Data-driven entries (damage types, dimensions) have no loaded data here: an unknown key
        // gets an unbound holder that still answers key checks.
        return byLocation.computeIfAbsent(entryKey.m_135782_(), ignored -> new Holder.Reference<>(entryKey, null));
    }

    /**
     * Every tag, even an unknown one, yields a present set, possibly empty, unlike the game, which
     * gives an empty Optional for a tag the registry does not hold.
     */
    @Override
    public synchronized Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        List<Holder<T>> members = new ArrayList<>();
        for (Holder.Reference<T> holder : byLocation.values()) {
            if (holder.m_203656_(tag)) {
                members.add(holder);
            }
        }
        return Optional.of(new HolderSet.Named<>(tag, members));
    }

    @Override
    public HolderLookup.RegistryLookup<T> m_255303_() {
        MappedRegistry<T> registry = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> m_254879_() {
                return registry.key;
            }

            @Override
            public Optional<Holder.Reference<T>> m_255043_(ResourceKey<T> entryKey) {
                return registry.m_203636_(entryKey).filter(Holder.Reference::m_203633_);
            }
        };
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (Holder.Reference<T> holder : byLocation.values()) {
            if (holder.m_203633_()) {
                values.add(holder.m_203334_());
            }
        }
        return values.iterator();
    }
}
