/*
 * Gives other packages access to the five phenomenon keys and to parent classification, delegating
 * every classification call to MahoragaPhenomenonResolver. Overloads pass null for any missing
 * damage source, direct entity or tag. A dust-backed flag is stored in the entity's persistent
 * data, and the resolver reads it when classifying skill107 damage.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/** Cross-package entrance for phenomenon relationship semantics. */
public final class MahoragaPhenomenonCatalog {
  /**
   * Only these five strings count as phenomena; stored parent links and classification results are
   * filtered against this set.
   */
  public static final String SLASH = "jja:is_slash";
  public static final String FIRE = "minecraft:is_fire";
  public static final String EXPLOSION = "minecraft:is_explosion";
  public static final String LIGHTNING = "minecraft:is_lightning";
  public static final String FREEZING = "minecraft:is_freezing";

  private static final String KEY_OPEN_DUST_BACKED = "jja_open_dust_backed";
  private static final Set<String> PHENOMENON_KEYS =
      Set.of(SLASH, FIRE, EXPLOSION, LIGHTNING, FREEZING);

  private MahoragaPhenomenonCatalog() {
  }

  public static boolean isPhenomenonKey(final String key) {
    return PHENOMENON_KEYS.contains(key);
  }

  /**
   * The returned set comes from Set.of and cannot be modified by callers.
   */
  public static Set<String> phenomenonKeys() {
    return PHENOMENON_KEYS;
  }

  /** Applies runtime classification without writing historical parent links. */
  public static List<String> parentsForDamage(final String lowerKey, final Entity source) {
    return parentsForDamage(lowerKey, null, source, null);
  }

  /** Applies runtime classification without writing historical parent links. */
  public static List<String> parentsForDamage(final String lowerKey, final Entity directSource,
      final Entity source) {
    return parentsForDamage(lowerKey, null, directSource, source);
  }

  public static List<String> parentsForDamage(final String lowerKey, @Nullable final DamageSource damageSource,
      @Nullable final Entity directSource, @Nullable final Entity source) {
    return MahoragaPhenomenonResolver.parentsForDamage(lowerKey, damageSource, directSource, source);
  }

  /**
   * A null tag means no observed links are consulted, only the fallback table and the skill107
   * explosion rule.
   */
  public static List<String> parentsForCompletion(final String lowerKey,
      final double accumulatedParentDamage) {
    return parentsForCompletion(null, lowerKey, accumulatedParentDamage);
  }

  public static List<String> parentsForCompletion(@Nullable final CompoundTag tag, final String lowerKey,
      final double accumulatedParentDamage) {
    return MahoragaPhenomenonResolver.parentsForCompletion(tag, lowerKey, accumulatedParentDamage);
  }

  /**
   * With no tag, membership comes from the fallback table or the direct-damage completion parents.
   */
  public static boolean canBelongToParent(final String lowerKey, final String parentKey) {
    return canBelongToParent(null, lowerKey, parentKey);
  }

  public static boolean canBelongToParent(@Nullable final CompoundTag tag, final String lowerKey,
      final String parentKey) {
    return MahoragaPhenomenonResolver.canBelongToParent(tag, lowerKey, parentKey);
  }

  /**
   * Null entities are ignored; the flag lets skill107 damage from this entity also count as
   * explosion.
   */
  public static void markDustBackedOpen(final Entity entity) {
    if (entity != null)
      EntityPersistentData.set(entity, MahoragaEntityData.OPEN_DUST_BACKED, true);
  }

  static boolean isDustBackedOpen(final Entity entity) {
    return entity != null && EntityPersistentData.get(entity, MahoragaEntityData.OPEN_DUST_BACKED);
  }
}
