/*
 * Holds one mutable value per registered state component for a single player, keyed by component
 * id. A definition object owns each value's creation, reset, NBT encoding and clone copying, while
 * this class only loops over the components and wraps the results in a versioned NBT envelope.
 * Persistence and sync differ only in which encoder each definition applies. Reading checks the
 * envelope's schema version and resets everything if the data does not match.
 */
package com.miravio.jja.player.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class JjaPlayerState {
    private static final int SCHEMA_VERSION = 1;
    private static final String SCHEMA_VERSION_KEY = "schema_version";
    private static final String COMPONENTS_KEY = "components";

    /**
     * LinkedHashMap keeps components in registration order, so encoding, decoding and copying walk
     * them in the same sequence each time.
     */
    private final Map<String, Component<?>> components = new LinkedHashMap<>();

    public JjaPlayerState() {
        // Takes a snapshot of the registry at construction: a component registered after this
        // instance exists is not part of it, and component() throws for it.
        PlayerStateComponents.definitions().forEach(definition -> this.components.put(definition.id(), createComponent(definition)));
    }

    /**
     * Looks the component up by id, then requires the exact same definition instance before
     * casting its value to T.
     */
    public <T> T component(PlayerStateComponentDefinition<T> definition) {
        Component<?> component = this.components.get(definition.id());
        if (component == null) {
            throw new IllegalStateException("Player state component is not registered: " + definition.id());
        }
        return definitionValue(component, definition);
    }

    public void copyForCloneFrom(JjaPlayerState other, boolean wasDeath) {
        this.copyForCloneFrom(other, wasDeath, false);
    }

    /**
     * Copies only components whose id exists on both sides; a target component with no match in
     * the source keeps its current value. Each copy policy decides what survives, using the death
     * and keep-inventory flags.
     */
    public void copyForCloneFrom(JjaPlayerState other, boolean wasDeath, boolean keepInventory) {
        PlayerStateCloneContext context = new PlayerStateCloneContext(wasDeath, keepInventory);
        this.components.forEach((id, component) -> {
            Component<?> source = other.components.get(id);
            if (source != null) {
                copyComponent(component, source, context);
            }
        });
    }

    public CompoundTag writeNBT() {
        return this.encode(false);
    }

    public CompoundTag writeSyncNBT() {
        return this.encode(true);
    }

    private CompoundTag encode(boolean forSync) {
        CompoundTag root = new CompoundTag();
        // The version is written first so readNBT can reject data encoded under a different
        // layout.
        root.m_128405_(SCHEMA_VERSION_KEY, SCHEMA_VERSION);
        CompoundTag encodedComponents = new CompoundTag();
        this.components.values().forEach(component -> {
            if (forSync) {
                component.encodeSyncInto(encodedComponents);
            } else {
                component.encodeInto(encodedComponents);
            }
        });
        root.m_128365_(COMPONENTS_KEY, encodedComponents);
        return root;
    }

    public void readNBT(Tag tag) {
        // Accepts the tag only if it is a compound, carries this schema version and has a nested
        // compound (NBT type 10) under the components key; anything else resets all components.
        if (tag instanceof CompoundTag root
                && root.m_128451_(SCHEMA_VERSION_KEY) == SCHEMA_VERSION
                && root.m_128425_(COMPONENTS_KEY, 10)) {
            CompoundTag encodedComponents = root.m_128469_(COMPONENTS_KEY);
            // Every registered component is decoded, including those absent from the tag;
            // decodeFrom resets them first, so absent ones end up at their reset state.
            this.components.values().forEach(component -> component.decodeFrom(encodedComponents));
            return;
        }
        this.reset();
    }

    public void reset() {
        this.components.values().forEach(Component::reset);
    }

    private static <T> Component<T> createComponent(PlayerStateComponentDefinition<T> definition) {
        return new Component<>(definition, definition.newValue());
    }

    @SuppressWarnings("unchecked")
    private static <T> T definitionValue(Component<?> component, PlayerStateComponentDefinition<T> definition) {
        // Identity comparison: a different definition object that happens to share the id is
        // treated as a mismatch, not as the same component.
        if (component.definition() != definition) {
            throw new IllegalStateException("Player state component definition mismatch: " + definition.id());
        }
        return (T) component.value();
    }

    /**
     * Raw types let two wildcard-typed components be passed to the generic copyFrom; copyFrom
     * checks that both definitions are the same instance.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void copyComponent(Component target, Component source, PlayerStateCloneContext context) {
        target.copyFrom(source, context);
    }

    private static final class Component<T> {
        private final PlayerStateComponentDefinition<T> definition;
        private final T value;

        private Component(PlayerStateComponentDefinition<T> definition, T value) {
            this.definition = definition;
            this.value = value;
        }

        private T value() {
            return this.value;
        }

        private PlayerStateComponentDefinition<T> definition() {
            return this.definition;
        }

        private void encodeInto(CompoundTag components) {
            CompoundTag encoded = new CompoundTag();
            this.definition.encode(this.value, encoded);
            components.m_128365_(this.definition.id(), encoded);
        }

        private void encodeSyncInto(CompoundTag components) {
            CompoundTag encoded = new CompoundTag();
            this.definition.encodeSync(this.value, encoded);
            components.m_128365_(this.definition.id(), encoded);
        }

        private void decodeFrom(CompoundTag components) {
            // Resetting before decoding clears any fields the stored data does not mention, so
            // stale values never survive a load.
            this.definition.reset(this.value);
            if (components.m_128425_(this.definition.id(), 10)) {
                this.definition.decode(this.value, components.m_128469_(this.definition.id()));
            }
        }

        private void reset() {
            this.definition.reset(this.value);
        }

        private void copyFrom(Component<T> source, PlayerStateCloneContext context) {
            if (this.definition != source.definition) {
                throw new IllegalArgumentException("Cannot copy player-state components with different definitions");
            }
            this.definition.copy(this.value, source.value, context);
        }
    }
}
