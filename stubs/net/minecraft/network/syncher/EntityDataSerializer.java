// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/**
 * Copies values; Minecraft's also reads and writes buffers.
 */
public final class EntityDataSerializer<T> {
    private final UnaryOperator<T> copier;

    EntityDataSerializer(UnaryOperator<T> copier) {
        this.copier = copier;
    }

    public T m_7020_(T value) {
        return copier.apply(value);
    }

    public EntityDataAccessor<T> m_135021_(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
