/*
 * Maps entity types, items, sounds and particle types to their registry ids, and ids back to those
 * plus blocks and attributes, through Forge's registries. Each method guards only against null
 * input, returning null before touching a registry, and otherwise hands back whatever the registry
 * returns. Blocks and attributes have only the find direction here.
 */
package com.miravio.jja.world.content;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registry ids and lookups for game content. Lookups pass the registry's own answer through, so a
 * defaulted registry (entity types, items, blocks) gives its default entry for an unknown id.
 */
public final class GameContentRegistry {
    private GameContentRegistry() {
    }

    /**
     * Null input gives null.
     */
    @Nullable
    public static ResourceLocation id(@Nullable EntityType<?> entityType) {
        return entityType == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(entityType);
    }

    @Nullable
    public static ResourceLocation id(@Nullable Item item) {
        return item == null ? null : ForgeRegistries.ITEMS.getKey(item);
    }

    @Nullable
    public static ResourceLocation id(@Nullable SoundEvent sound) {
        return sound == null ? null : ForgeRegistries.SOUND_EVENTS.getKey(sound);
    }

    @Nullable
    public static ResourceLocation id(@Nullable ParticleType<?> particleType) {
        return particleType == null ? null : ForgeRegistries.PARTICLE_TYPES.getKey(particleType);
    }

    @Nullable
    public static EntityType<?> findEntityType(@Nullable ResourceLocation id) {
        // For an unregistered id this returns whatever the registry answers; since entity types
        // fall back to a default entry, a non-null result does not by itself prove the id was
        // registered.
        return id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
    }

    @Nullable
    public static Item findItem(@Nullable ResourceLocation id) {
        return id == null ? null : ForgeRegistries.ITEMS.getValue(id);
    }

    @Nullable
    public static SoundEvent findSound(@Nullable ResourceLocation id) {
        return id == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(id);
    }

    @Nullable
    public static ParticleType<?> findParticleType(@Nullable ResourceLocation id) {
        // Particle types, like sounds and attributes, are not among the defaulted registries the
        // class comment names, so callers here should not count on a fallback entry for an unknown
        // id.
        return id == null ? null : ForgeRegistries.PARTICLE_TYPES.getValue(id);
    }

    @Nullable
    public static Block findBlock(@Nullable ResourceLocation id) {
        return id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
    }

    @Nullable
    public static Attribute findAttribute(@Nullable ResourceLocation id) {
        return id == null ? null : ForgeRegistries.ATTRIBUTES.getValue(id);
    }
}
