// Stand-in for Forge's net.minecraftforge.common.util.NonNullConsumer: a functional interface LazyOptional takes.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullConsumer<T> {
    void accept(T t);
}
