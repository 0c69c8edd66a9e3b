/*
 * Lists the status-effect identities that JjcEffects.get passes to the installed JjcEffectPort,
 * which maps each constant to a MobEffect. Unlike JjcAttribute and JjcItem, this enum has no
 * registryPath method, so any mapping from name to effect lives in the port.
 */
package com.miravio.jja.world.jjc.content;

/**
 * Stable JJA IDs for JJC status effects.
 */
public enum JjcEffect {
    ATTACKING,
    BRAIN_DAMAGE,
    CANCEL_CURSED_TECHNIQUE,
    COMEDIAN,
    COOLDOWN_TIME,
    COOLDOWN_TIME_BACK_STEP,
    COOLDOWN_TIME_COMBAT,
    COOLDOWN_TIME_GUARD,
    CURSED_TECHNIQUE,
    DOMAIN_AMPLIFICATION,
    DOMAIN_EXPANSION,
    DOUBLE_JUMP_EFFECT,
    FALLING_BLOSSOM_EMOTION,
    FATIGUE,
    FLY_EFFECT,
    GUARD,
    IGNORE_GUARD,
    INFINITY_EFFECT,
    INSECT_ARMOR_TECHNIQUE,
    INSTANT_SPIRIT_BODYOF_DISTORTED_KILLING_EFFECT,
    JACKPOT,
    NEUTRALIZATION,
    PHYSICAL_GIFTED_EFFECT,
    PRAYER_SONG,
    PROJECTION_SORCERY,
    REVERSE_CURSED_TECHNIQUE,
    SIMPLE_DOMAIN,
    SIX_EYES,
    STAR_RAGE,
    STUN,
    SUKUNA_EFFECT,
    UNSTABLE,
    ZONE
}
