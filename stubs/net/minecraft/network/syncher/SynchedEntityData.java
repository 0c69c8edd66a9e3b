// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

/** Holds an entity's tracked values by accessor; a value is defined once, then read and set. */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        // Ids are unique across all classes here, so one entity never sees two accessors share an id.
        return serializer.m_135021_(NEXT_ID.getAndIncrement());
    }

    public Entity entity() {
        return entity;
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor.m_135015_())) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.m_135015_() + "!");
        }
        values.put(accessor.m_135015_(), value);
    }

    public boolean has(EntityDataAccessor<?> accessor) {
        return values.containsKey(accessor.m_135015_());
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.m_135015_())) {
            throw new IllegalArgumentException("Requested unknown parameter " + accessor.m_135015_());
        }
        return (T) values.get(accessor.m_135015_());
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        m_276349_(accessor, value, false);
    }

    public <T> void m_276349_(EntityDataAccessor<T> accessor, T value, boolean force) {
        Object current = m_135370_(accessor);
        if (force || !Objects.equals(current, value)) {
            values.put(accessor.m_135015_(), value);
            dirty = true;
        }
    }

}
