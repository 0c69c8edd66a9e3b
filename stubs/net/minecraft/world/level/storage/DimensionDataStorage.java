// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: only the members this mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data lives only in memory here: saving copies every cached entry, dirty or not, into a map
 * instead of writing files.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) {
            return (T) existing;
        }
        CompoundTag stored = saved.get(name);
        T created = stored != null ? loader.apply(stored.m_128469_("data")) : factory.get();
        cache.put(name, created);
        return created;
    }

    public void m_78151_() {
        cache.forEach((name, data) -> {
            CompoundTag wrapper = new CompoundTag();
            wrapper.m_128365_("data", data.m_7176_(new CompoundTag()));
            saved.put(name, wrapper);
            data.m_77760_(false);
        });
    }

    public void reloadFromSaved() {
        m_78151_();
        cache.clear();
    }
}
