// Stand-in for Minecraft's net.minecraft.tags.TagKey: only the members this mod calls.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private static final Map<String, TagKey<?>> VALUES = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<Object> members = ConcurrentHashMap.newKeySet();

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) VALUES.computeIfAbsent(registry.m_135782_() + "#" + location, ignored -> new TagKey<>(registry, location));
    }

    public ResourceKey<? extends Registry<T>> f_203867_() {
        return registry;
    }

    public ResourceLocation f_203868_() {
        return location;
    }

    /** Tag contents come from data packs in the game; here a test or host binds members directly. */
    public TagKey<T> bind(Object member) {
        members.add(member);
        return this;
    }

    /**
     * Not a TagKey member in Minecraft, where membership is asked of a holder or block state; here
     * a null member gives false.
     */
    public boolean contains(Object member) {
        return member != null && members.contains(member);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
