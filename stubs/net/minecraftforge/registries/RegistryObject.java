// Stand-in for Forge's net.minecraftforge.registries.RegistryObject: a named handle filled in at registration.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final IForgeRegistry<?> registry;
    private T value;

    private RegistryObject(ResourceLocation name, IForgeRegistry<?> registry) {
        this.name = name;
        this.registry = registry;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry);
    }

    static <T> RegistryObject<T> deferred(ResourceLocation name, IForgeRegistry<?> registry) {
        return new RegistryObject<>(name, registry);
    }

    @SuppressWarnings("unchecked")
    void updateReference(Object registered) {
        value = (T) registered;
    }

    @SuppressWarnings("unchecked")
    private T resolve() {
        // The handle looks itself up on demand and keeps the first value it finds. Forge's handle
        // is filled only when its registry updates references.
        if (value == null && registry != null) {
            value = (T) registry.getValue(name);
        }
        return value;
    }

    @Override
    public T get() {
        return Objects.requireNonNull(resolve(), () -> "Registry Object not present: " + name);
    }

    public ResourceLocation getId() {
        return name;
    }

    public boolean isPresent() {
        return resolve() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (isPresent()) {
            consumer.accept(value);
        }
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
