/*
 * Decides which phenomenon parents a lower technique key belongs to. For a hit, parents come from
 * the slash check and the vanilla damage-type tags, falling back to a fixed per-skill table when
 * none match. For completion and membership checks, parents recorded per key under
 * jja_adapt_phenomenon_links take precedence over the table. skill107 also gets the explosion
 * parent when a dust-backed entity is involved or explosion damage has accumulated.
 */
package com.miravio.jja.feature.jja.technique.family.mahoraga;

import com.miravio.jja.feature.combat.damage.JjaCombatDamageApi;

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
    static final String KEY_PHENOMENON_LINKS = "jja_adapt_phenomenon_links";

    private MahoragaPhenomenonResolver() {
    }

    /**
     * The LinkedHashSet keeps detection order and drops duplicates. For example, skill107 fire
     * damage from a dust-backed entity gives FIRE from the tag check and then EXPLOSION. Without
     * the fire tag, the table gives FIRE first, so the result is the same.
     */
    static List<String> parentsForDamage(String lowerKey,
                                         @Nullable DamageSource damageSource,
                                         @Nullable Entity directSource,
                                         @Nullable Entity source) {
        LinkedHashSet<String> parents = new LinkedHashSet<>();
        addDamageSourceParents(parents, damageSource, directSource, source);
        if (parents.isEmpty()) {
            parents.addAll(fallbackParents(lowerKey));
        }
        if ("skill107".equals(lowerKey) && (MahoragaPhenomenonCatalog.isDustBackedOpen(directSource)
                || MahoragaPhenomenonCatalog.isDustBackedOpen(source))) {
            parents.add(MahoragaPhenomenonCatalog.EXPLOSION);
        }
        return new ArrayList<>(parents);
    }

    /**
     * Recorded links replace the table. The explosion parent for skill107 is added only when the
     * accumulated damage is strictly positive.
     */
    static List<String> parentsForCompletion(CompoundTag tag, String lowerKey, double accumulatedExplosionDamage) {
        LinkedHashSet<String> parents = new LinkedHashSet<>(observedParents(tag, lowerKey));
        if (parents.isEmpty()) {
            parents.addAll(fallbackParents(lowerKey));
        }
        if ("skill107".equals(lowerKey) && accumulatedExplosionDamage > 0.0D) {
            parents.add(MahoragaPhenomenonCatalog.EXPLOSION);
        }
        return new ArrayList<>(parents);
    }

    /**
     * Keys outside the catalog are never valid parents. Recorded links, when present, are the sole
     * authority; otherwise the table or MahoragaDirectDamageAdaptation's completion parents
     * decide.
     */
    static boolean canBelongToParent(CompoundTag tag, String lowerKey, String parentKey) {
        if (!MahoragaPhenomenonCatalog.isPhenomenonKey(parentKey)) {
            return false;
        }
        List<String> observedParents = observedParents(tag, lowerKey);
        if (!observedParents.isEmpty()) {
            return observedParents.contains(parentKey);
        }
        return fallbackParents(lowerKey).contains(parentKey)
                || MahoragaDirectDamageAdaptation.completionPhenomenonParents(lowerKey).contains(parentKey);
    }

    /**
     * Overwrites any earlier links for the key. If no given parent is a catalog key, the existing
     * links are left unchanged.
     */
    static void recordObservedParents(CompoundTag tag, String key, Iterable<String> parents) {
        if (tag == null || key == null || key.isEmpty() || parents == null) {
            return;
        }
        LinkedHashSet<String> validParents = new LinkedHashSet<>();
        for (String parent : parents) {
            if (MahoragaPhenomenonCatalog.isPhenomenonKey(parent)) {
                validParents.add(parent);
            }
        }
        if (validParents.isEmpty()) {
            return;
        }
        CompoundTag links = getPhenomenonLinksTag(tag);
        // No catalog key contains a comma, so splitting on commas in observedParents recovers
        // exactly these entries.
        links.m_128359_(key, String.join(",", validParents));
        tag.m_128365_(KEY_PHENOMENON_LINKS, links);
    }

    static List<String> observedParents(CompoundTag tag, String key) {
        if (tag == null || key == null || key.isEmpty() || !tag.m_128425_(KEY_PHENOMENON_LINKS, 10)) {
            return List.of();
        }
        String stored = tag.m_128469_(KEY_PHENOMENON_LINKS).m_128461_(key);
        if (stored.isEmpty()) {
            return List.of();
        }
        LinkedHashSet<String> parents = new LinkedHashSet<>();
        for (String parent : stored.split(",")) {
            if (MahoragaPhenomenonCatalog.isPhenomenonKey(parent)) {
                parents.add(parent);
            }
        }
        return new ArrayList<>(parents);
    }

    /**
     * The slash check runs even without a damage source, since it also inspects both entities; the
     * tag checks need the source.
     */
    private static void addDamageSourceParents(Set<String> parents,
                                               @Nullable DamageSource damageSource,
                                               @Nullable Entity directSource,
                                               @Nullable Entity source) {
        if (JjaCombatDamageApi.isSlashAttack(damageSource, directSource, source)) {
            parents.add(MahoragaPhenomenonCatalog.SLASH);
        }
        if (damageSource == null) {
            return;
        }
        if (damageSource.m_269533_(DamageTypeTags.f_268745_)) {
            parents.add(MahoragaPhenomenonCatalog.FIRE);
        }
        if (damageSource.m_269533_(DamageTypeTags.f_268415_)) {
            parents.add(MahoragaPhenomenonCatalog.EXPLOSION);
        }
        if (damageSource.m_269533_(DamageTypeTags.f_268725_)) {
            parents.add(MahoragaPhenomenonCatalog.LIGHTNING);
        }
        if (damageSource.m_269533_(DamageTypeTags.f_268419_)) {
            parents.add(MahoragaPhenomenonCatalog.FREEZING);
        }
    }

    /**
     * If the links key holds a value of another type, it is removed and replaced by a new
     * compound.
     */
    private static CompoundTag getPhenomenonLinksTag(CompoundTag tag) {
        if (tag.m_128425_(KEY_PHENOMENON_LINKS, 10)) {
            return tag.m_128469_(KEY_PHENOMENON_LINKS);
        }
        CompoundTag links = new CompoundTag();
        tag.m_128473_(KEY_PHENOMENON_LINKS);
        tag.m_128365_(KEY_PHENOMENON_LINKS, links);
        return links;
    }

    /**
     * skill107 maps only to FIRE here; its explosion parent comes from the callers' extra checks.
     * skill407 is the only entry with two parents.
     */
    private static List<String> fallbackParents(String lowerKey) {
        if (lowerKey == null || lowerKey.isEmpty()) {
            return List.of();
        }
        return switch (lowerKey) {
            case "skill105", "skill106", "skill111", "skill112", "skill113", "skill2108" -> List.of(MahoragaPhenomenonCatalog.SLASH);
            case "skill107" -> List.of(MahoragaPhenomenonCatalog.FIRE);
            case "skill305", "skill4709", "skill4715", "skill4505", "skill4510" -> List.of(MahoragaPhenomenonCatalog.EXPLOSION);
            case "skill407" -> List.of(MahoragaPhenomenonCatalog.FIRE, MahoragaPhenomenonCatalog.EXPLOSION);
            case "skill157", "skill405", "skill406", "skill408", "skill409", "skill415", "skill731" -> List.of(MahoragaPhenomenonCatalog.FIRE);
            case "skill2405", "skill2406", "skill2408", "skill2409" -> List.of(MahoragaPhenomenonCatalog.FREEZING);
            default -> List.of();
        };
    }
}
