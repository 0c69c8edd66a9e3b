// Stand-in for Forge's net.minecraftforge.common.util.NonNullPredicate: a functional interface LazyOptional takes.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullPredicate<T> {
    boolean test(T t);
}
