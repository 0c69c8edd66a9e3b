// Stand-in for Minecraft's net.minecraft.stats.StatType: only the members this mod calls.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    public synchronized Stat<T> m_12902_(T value) {
        return stats.computeIfAbsent(value, key -> new Stat<>(this, key));
    }

    @Override
    public String toString() {
        return name;
    }
}
