// Stand-in for Forge's net.minecraftforge.common.util.NonNullSupplier: a functional interface LazyOptional takes.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
