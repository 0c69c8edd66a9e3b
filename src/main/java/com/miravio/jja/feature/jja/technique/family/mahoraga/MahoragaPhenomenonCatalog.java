/*
 * Public entry point for phenomenon handling. It fixes the five phenomenon keys that can act as
 * adaptation parents and forwards every parent lookup to MahoragaPhenomenonResolver. Its shorter
 * overloads pass null for the damage source or the tag. It also keeps a persistent-data flag on
 * entities, marking them as dust-backed openings, which the resolver reads to add the explosion
 * parent for skill107.
 */
package com.miravio.jja.feature.jja.technique.family.mahoraga;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class MahoragaPhenomenonCatalog {
    public static final String SLASH = "jja:is_slash";
    public static final String FIRE = "minecraft:is_fire";
    public static final String EXPLOSION = "minecraft:is_explosion";
    public static final String LIGHTNING = "minecraft:is_lightning";
    public static final String FREEZING = "minecraft:is_freezing";

    private static final String KEY_OPEN_DUST_BACKED = "jja_open_dust_backed";
    /**
     * Set.of is immutable, and phenomenonKeys returns it directly, so callers cannot change the
     * catalog.
     */
    private static final Set<String> PHENOMENON_KEYS = Set.of(
            SLASH,
            FIRE,
            EXPLOSION,
            LIGHTNING,
            FREEZING
    );

    private MahoragaPhenomenonCatalog() {
    }

    public static boolean isPhenomenonKey(String key) {
        return PHENOMENON_KEYS.contains(key);
    }

    public static Set<String> phenomenonKeys() {
        return PHENOMENON_KEYS;
    }

    /**
     * The single entity is passed as the direct source, with no indirect source and no damage
     * source.
     */
    public static List<String> parentsForDamage(String lowerKey, Entity source) {
        return parentsForDamage(lowerKey, null, source, null);
    }

    /**
     * With no damage source, only the slash check on the entities can add parents before the
     * per-skill fallback.
     */
    public static List<String> parentsForDamage(String lowerKey, Entity directSource, Entity source) {
        return parentsForDamage(lowerKey, null, directSource, source);
    }

    public static List<String> parentsForDamage(String lowerKey,
                                                @Nullable DamageSource damageSource,
                                                @Nullable Entity directSource,
                                                @Nullable Entity source) {
        return MahoragaPhenomenonResolver.parentsForDamage(lowerKey, damageSource, directSource, source);
    }

    /**
     * With a null tag there are no recorded links, so the fallback table decides the result.
     */
    public static List<String> parentsForCompletion(String lowerKey, double accumulatedParentDamage) {
        return parentsForCompletion(null, lowerKey, accumulatedParentDamage);
    }

    public static List<String> parentsForCompletion(CompoundTag tag, String lowerKey, double accumulatedParentDamage) {
        return MahoragaPhenomenonResolver.parentsForCompletion(tag, lowerKey, accumulatedParentDamage);
    }

    public static boolean canBelongToParent(String lowerKey, String parentKey) {
        return canBelongToParent(null, lowerKey, parentKey);
    }

    public static boolean canBelongToParent(CompoundTag tag, String lowerKey, String parentKey) {
        return MahoragaPhenomenonResolver.canBelongToParent(tag, lowerKey, parentKey);
    }

    /**
     * The flag is only set here; nothing in this class clears it.
     */
    public static void markDustBackedOpen(Entity entity) {
        if (entity != null) {
            entity.getPersistentData().m_128379_(KEY_OPEN_DUST_BACKED, true);
        }
    }

    static boolean isDustBackedOpen(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(KEY_OPEN_DUST_BACKED);
    }
}
