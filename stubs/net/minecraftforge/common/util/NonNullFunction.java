// Stand-in for Forge's net.minecraftforge.common.util.NonNullFunction: a functional interface LazyOptional takes.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullFunction<T, R> {
    R apply(T t);
}
