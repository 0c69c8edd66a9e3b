/*
 * Decides which phenomenon parents a lower adaptation key belongs to, from three sources: the
 * damage source, per-key links stored on the wheel tag, and a fixed fallback table. Detected
 * damage categories take precedence over the table during damage, while stored links take
 * precedence during completion and membership checks. Results keep insertion order and drop
 * duplicates through LinkedHashSet. skill107 can gain explosion as an extra parent from the
 * dust-backed flag or from accumulated damage.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.combat.damage.AttackClassification;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

final class MahoragaPhenomenonResolver {
  /**
   * Sub-compound mapping each lower key to a comma-joined list of phenomenon keys, such as
   * "minecraft:is_fire,minecraft:is_explosion".
   */
  static final String KEY_PHENOMENON_LINKS = "jja_adapt_phenomenon_links";

  private MahoragaPhenomenonResolver() {
  }

  /**
   * The fallback applies only when the source showed no category. For example, skill105 hit by a
   * fire-tagged source yields [FIRE], not SLASH. An untagged skill107 hit from a dust-backed
   * entity yields [FIRE, EXPLOSION].
   */
  static List<String> parentsForDamage(final String lowerKey, @Nullable final DamageSource damageSource,
      @Nullable final Entity directSource, @Nullable final Entity source) {
    final LinkedHashSet<String> parents = new LinkedHashSet<>();
    addDamageSourceParents(parents, damageSource, directSource, source);
    if (parents.isEmpty())
      parents.addAll(fallbackParents(lowerKey));
    if ("skill107".equals(lowerKey)
        && (MahoragaPhenomenonCatalog.isDustBackedOpen(directSource)
        || MahoragaPhenomenonCatalog.isDustBackedOpen(source))) {
      parents.add(MahoragaPhenomenonCatalog.EXPLOSION);
    }
    return new ArrayList<>(parents);
  }

  /**
   * Recorded links replace the fallback entirely when present; any positive accumulated damage
   * adds explosion for skill107.
   */
  static List<String> parentsForCompletion(@Nullable final CompoundTag tag, final String lowerKey,
      final double accumulatedExplosionDamage) {
    final LinkedHashSet<String> parents = new LinkedHashSet<>(observedParents(tag, lowerKey));
    if (parents.isEmpty())
      parents.addAll(fallbackParents(lowerKey));
    if ("skill107".equals(lowerKey) && accumulatedExplosionDamage > 0.0)
      parents.add(MahoragaPhenomenonCatalog.EXPLOSION);
    return new ArrayList<>(parents);
  }

  /**
   * A parent outside the phenomenon set is never accepted. When links are recorded they decide
   * alone, without falling back.
   */
  static boolean canBelongToParent(@Nullable final CompoundTag tag, final String lowerKey, final String parentKey) {
    if (!MahoragaPhenomenonCatalog.isPhenomenonKey(parentKey))
      return false;
    final List<String> observedParents = observedParents(tag, lowerKey);
    if (!observedParents.isEmpty())
      return observedParents.contains(parentKey);
    return fallbackParents(lowerKey).contains(parentKey)
        || MahoragaDirectDamageAdaptation.completionPhenomenonParents(lowerKey).contains(parentKey);
  }

  /**
   * Invalid entries are dropped; if none remain, nothing is written. Otherwise the key's previous
   * entry is overwritten rather than merged.
   */
  static void recordObservedParents(@Nullable final CompoundTag tag, final String key,
      @Nullable final Iterable<String> parents) {
    if (tag == null || key == null || key.isEmpty() || parents == null)
      return;
    final LinkedHashSet<String> validParents = new LinkedHashSet<>();
    for (final String parent : parents) {
      if (MahoragaPhenomenonCatalog.isPhenomenonKey(parent))
        validParents.add(parent);
    }
    if (validParents.isEmpty())
      return;
    final CompoundTag links = getPhenomenonLinksTag(tag);
    links.m_128359_(key, String.join(",", validParents));
    // Re-stores the links compound under its key.
    tag.m_128365_(KEY_PHENOMENON_LINKS, links);
  }

  static List<String> observedParents(@Nullable final CompoundTag tag, final String key) {
    // Type 10 is the NBT compound id; a missing or differently typed entry means no recorded
    // links.
    if (tag == null || key == null || key.isEmpty() || !tag.m_128425_(KEY_PHENOMENON_LINKS, 10))
      return List.of();
    final String stored = tag.m_128469_(KEY_PHENOMENON_LINKS).m_128461_(key);
    if (stored.isEmpty())
      return List.of();
    final LinkedHashSet<String> parents = new LinkedHashSet<>();
    // Unknown or empty pieces from the split are skipped, and repeated entries collapse to one.
    for (final String parent : stored.split(",")) {
      if (MahoragaPhenomenonCatalog.isPhenomenonKey(parent))
        parents.add(parent);
    }
    return new ArrayList<>(parents);
  }

  private static void addDamageSourceParents(final Set<String> parents,
      @Nullable final DamageSource damageSource, @Nullable final Entity directSource,
      @Nullable final Entity source) {
    // Checks are independent, so a single source can add several parents, for example both fire
    // and explosion.
    if (AttackClassification.isSlashAttack(damageSource, directSource, source))
      parents.add(MahoragaPhenomenonCatalog.SLASH);
    if (damageSource != null) {
      if (damageSource.m_269533_(DamageTypeTags.f_268745_))
        parents.add(MahoragaPhenomenonCatalog.FIRE);
      if (damageSource.m_269533_(DamageTypeTags.f_268415_))
        parents.add(MahoragaPhenomenonCatalog.EXPLOSION);
      if (damageSource.m_269533_(DamageTypeTags.f_268725_))
        parents.add(MahoragaPhenomenonCatalog.LIGHTNING);
      if (damageSource.m_269533_(DamageTypeTags.f_268419_))
        parents.add(MahoragaPhenomenonCatalog.FREEZING);
    }
  }

  /**
   * Returns the live nested compound so writes land in the tag. Any non-compound value under the
   * key is removed before a fresh compound is installed.
   */
  private static CompoundTag getPhenomenonLinksTag(final CompoundTag tag) {
    if (tag.m_128425_(KEY_PHENOMENON_LINKS, 10))
      return tag.m_128469_(KEY_PHENOMENON_LINKS);
    final CompoundTag links = new CompoundTag();
    tag.m_128473_(KEY_PHENOMENON_LINKS);
    tag.m_128365_(KEY_PHENOMENON_LINKS, links);
    return links;
  }

  /**
   * Unknown, null and empty keys yield no parents; skill407 is the only entry with two.
   */
  private static List<String> fallbackParents(final String lowerKey) {
    if (lowerKey == null || lowerKey.isEmpty())
      return List.of();
    return switch (lowerKey) {
      case "skill105", "skill106", "skill111", "skill112", "skill113", "skill2108" ->
          List.of(MahoragaPhenomenonCatalog.SLASH);
      case "skill2405", "skill2406", "skill2408", "skill2409" -> List.of(MahoragaPhenomenonCatalog.FREEZING);
      case "skill157", "skill405", "skill406", "skill408", "skill409", "skill415", "skill731" ->
          List.of(MahoragaPhenomenonCatalog.FIRE);
      case "skill107" -> List.of(MahoragaPhenomenonCatalog.FIRE);
      case "skill305", "skill4709", "skill4715", "skill4505", "skill4510" ->
          List.of(MahoragaPhenomenonCatalog.EXPLOSION);
      case "skill407" -> List.of(MahoragaPhenomenonCatalog.FIRE, MahoragaPhenomenonCatalog.EXPLOSION);
      default -> List.of();
    };
  }

}
