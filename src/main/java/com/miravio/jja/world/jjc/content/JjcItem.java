/*
 * Names the items that JjcItems.get passes to the installed JjcItemPort. registryPath lowercases
 * each constant name with the root locale, so a constant's spelling fixes the path looked up under
 * the jujutsucraft namespace.
 */
package com.miravio.jja.world.jjc.content;

import java.util.Locale;

/**
 * JJA registry keys for JJC items consumed by server mechanics.
 */
public enum JjcItem {
    BLACK_ROPE,
    CLAWS,
    CONFISCATION,
    COPIED_CURSED_TECHNIQUE,
    CURSED_TECHNIQUE_CHANGER,
    CURSED_TECHNIQUE_STARTER,
    DAITENGU_FAN,
    DEATH_PAINTING,
    DIVINE_DOG_WHITE_SPAWN_EGG,
    DRAGON_BONE,
    FESTER_LIFE_BLADE,
    GARUDA_ITEM,
    GARUDA_ITEM_BALL,
    GAVEL,
    GAVEL_BIG,
    GAVEL_LONG,
    GREAT_SERPENT_SPAWN_EGG,
    HANAMI_EYE_HELMET,
    HANAMI_HAND,
    HITEN,
    INVERTED_SPEAR_OF_HEAVEN,
    ITADORI_ARM,
    ITEM_DOLL,
    ITEM_MASTER_DOMAIN_EXPANSION,
    ITEM_MASTER_REVERSE_CURSED_TECHNIQUE,
    KITCHEN_KNIFE,
    KNIFE,
    LOUDSPEAKER,
    MAHITO_HAND_1,
    MAHITO_HAND_2,
    MAHORAGA_BODY_HELMET,
    MAHORAGA_WHEEL_HELMET,
    MAX_ELEPHANT_SPAWN_EGG,
    NAGINATA,
    NAIL,
    NUE_SPAWN_EGG,
    NYOI_STAFF,
    PENDANT_TODO_AOI,
    PLAYFUL_CLOUD,
    PIERCING_OX_SPAWN_EGG,
    PROFESSION_CHANGER,
    RECOMMENDATION_2,
    RIKA_BODY_HELMET,
    SCISSORS,
    SICKLE,
    SLAUGHTER_DEMON,
    SPLIT_SOUL_KATANA,
    SUKUNA_FINGER,
    SUPREME_MARTIAL_SOLUTION,
    SWORD_BLACK,
    WEAPON_NANAMI;

    /** Complete registry path below the {@code jujutsucraft} namespace. */
    public String registryPath() {
        // Locale.ROOT keeps the lowercase mapping independent of the default locale, so GAVEL_BIG
        // becomes gavel_big on any system. Renaming a constant therefore changes the path it
        // resolves to.
        return name().toLowerCase(Locale.ROOT);
    }
}
