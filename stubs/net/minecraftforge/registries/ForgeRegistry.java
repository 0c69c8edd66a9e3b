// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry: a plain ordered map registry.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoadingContext;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return key.m_135782_();
    }

    @Override
    public void register(String name, V value) {
        int colon = name.indexOf(':');
        register(colon < 0
                ? ResourceLocation.fromNamespaceAndPath(ModLoadingContext.get().getActiveNamespace(), name)
                : ResourceLocation.fromNamespaceAndPath(name.substring(0, colon), name.substring(colon + 1)), value);
    }

    @Override
    public synchronized void register(ResourceLocation name, V value) {
        if (value == null) {
            throw new IllegalArgumentException("Can't register null object for " + name);
        }
        if (values.containsKey(name)) {
            throw new IllegalArgumentException("Duplicate registration " + name + " in " + getRegistryName());
        }
        values.put(name, value);
        // Registering one object under a second name only repoints its reverse lookup here;
        // Forge's registry throws for that. This registry is also never frozen, while Forge
        // rejects registrations once its registries are frozen.
        keys.put(value, name);
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return values.containsKey(name);
    }

    @Override
    public boolean containsValue(V value) {
        return keys.containsKey(value);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public V getValue(ResourceLocation name) {
        return values.get(name);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(values.keySet());
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(values.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }
}
