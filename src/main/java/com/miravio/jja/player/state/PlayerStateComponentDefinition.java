/*
 * Describes one player-state component: how to create its mutable value, encode it for saving and
 * for sync, decode it, reset it and copy it across a clone. Every hook except the factory works on
 * an existing value in place, so JjaPlayerState creates one instance per component and mutates
 * only that. Access is package-private except for construction and id, which keeps the hooks
 * callable only through the state classes.
 */
package com.miravio.jja.player.state;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;

public final class PlayerStateComponentDefinition<T> {
    private final String id;
    private final Supplier<T> factory;
    private final BiConsumer<T, CompoundTag> encoder;
    private final BiConsumer<T, CompoundTag> syncEncoder;
    private final BiConsumer<T, CompoundTag> decoder;
    private final Consumer<T> resetter;
    private final PlayerStateCopyPolicy<T> copyPolicy;

    public PlayerStateComponentDefinition(
            String id,
            Supplier<T> factory,
            BiConsumer<T, CompoundTag> encoder,
            BiConsumer<T, CompoundTag> decoder,
            Consumer<T> resetter,
            PlayerStateCopyPolicy<T> copyPolicy) {
        // With no separate sync encoder, the save encoder is reused, so clients receive the same
        // fields that are saved.
        this(id, factory, encoder, encoder, decoder, resetter, copyPolicy);
    }

    public PlayerStateComponentDefinition(
            String id,
            Supplier<T> factory,
            BiConsumer<T, CompoundTag> encoder,
            BiConsumer<T, CompoundTag> syncEncoder,
            BiConsumer<T, CompoundTag> decoder,
            Consumer<T> resetter,
            PlayerStateCopyPolicy<T> copyPolicy) {
        // Every part is required; a missing hook fails here at construction, not later during save
        // or load.
        this.id = Objects.requireNonNull(id);
        this.factory = Objects.requireNonNull(factory);
        this.encoder = Objects.requireNonNull(encoder);
        this.syncEncoder = Objects.requireNonNull(syncEncoder);
        this.decoder = Objects.requireNonNull(decoder);
        this.resetter = Objects.requireNonNull(resetter);
        this.copyPolicy = Objects.requireNonNull(copyPolicy);
    }

    public String id() {
        return this.id;
    }

    /**
     * Called once per component when a JjaPlayerState is built; each call must return a fresh
     * instance, since the value is mutated in place afterwards.
     */
    T newValue() {
        return this.factory.get();
    }

    void encode(T value, CompoundTag output) {
        this.encoder.accept(value, output);
    }

    void encodeSync(T value, CompoundTag output) {
        this.syncEncoder.accept(value, output);
    }

    /**
     * Fills the given value from input rather than returning a new one; JjaPlayerState resets the
     * value before calling this.
     */
    void decode(T value, CompoundTag input) {
        this.decoder.accept(value, input);
    }

    void reset(T value) {
        this.resetter.accept(value);
    }

    void copy(T target, T source, PlayerStateCloneContext context) {
        this.copyPolicy.copy(target, source, context);
    }
}
