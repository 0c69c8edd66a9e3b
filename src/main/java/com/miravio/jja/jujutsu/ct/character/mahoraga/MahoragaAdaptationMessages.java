/*
 * Assembles adaptation chat text. It joins a message and a target with " - ", gives translated
 * labels to the five known phenomenon keys, and wraps a target as "DamageSource (…)". appendTarget
 * renders keys through MahoragaAdaptationDisplay.targetMessage, which in turn calls back into
 * phenomenonTarget and damageSourceTarget, so the two classes depend on each other.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.jujutsu.ct.display.JjaLocalizedComponents;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

final class MahoragaAdaptationMessages {
    private static final String KEY_PHENOMENON_SLASH = "phenomenon.jja.slash";
    private static final String KEY_PHENOMENON_FIRE = "phenomenon.minecraft.fire";
    private static final String KEY_PHENOMENON_EXPLOSION = "phenomenon.minecraft.explosion";
    private static final String KEY_PHENOMENON_LIGHTNING = "phenomenon.minecraft.lightning";
    private static final String KEY_PHENOMENON_FREEZING = "phenomenon.minecraft.freezing";

    private MahoragaAdaptationMessages() {
    }

    static MutableComponent appendTarget(MutableComponent message, String key) {
        return appendTarget(message, key, null);
    }

    /**
     * A null or empty key returns the message unchanged, with no dash. The entity is passed
     * through so skill and domain keys can be resolved for it.
     */
    static MutableComponent appendTarget(MutableComponent message, String key, Entity mahoraga) {
        return key == null || key.isEmpty()
                ? message
                : appendDashTarget(message, MahoragaAdaptationDisplay.targetMessage(key, mahoraga));
    }

    /**
     * Unlike appendTarget, this always adds a dash. Its label comes from damageSourceDisplay with
     * the actual source, not from the key alone.
     */
    static MutableComponent directDamageStart(MutableComponent message, String key, DamageSource source) {
        return appendDashTarget(message, JjaLocalizedComponents.literal(
                MahoragaDirectDamageAdaptation.damageSourceDisplay(key, source)));
    }

    static MutableComponent phenomenonTarget(String key) {
        // Any key outside the five cases is shown as its literal text rather than translated.
        return switch (key) {
            case "jja:is_slash" -> JjaLocalizedComponents.translatable(KEY_PHENOMENON_SLASH);
            case "minecraft:is_fire" -> JjaLocalizedComponents.translatable(KEY_PHENOMENON_FIRE);
            case "minecraft:is_explosion" -> JjaLocalizedComponents.translatable(KEY_PHENOMENON_EXPLOSION);
            case "minecraft:is_lightning" -> JjaLocalizedComponents.translatable(KEY_PHENOMENON_LIGHTNING);
            case "minecraft:is_freezing" -> JjaLocalizedComponents.translatable(KEY_PHENOMENON_FREEZING);
            default -> JjaLocalizedComponents.literal(key);
        };
    }

    static MutableComponent damageSourceTarget(Component target) {
        // For "minecraft:is_fire" this renders as DamageSource (fire label), with the label
        // translated.
        return JjaLocalizedComponents.empty()
                .m_7220_(JjaLocalizedComponents.literal("DamageSource ("))
                .m_7220_(target)
                .m_7220_(JjaLocalizedComponents.literal(")"));
    }

    private static MutableComponent appendDashTarget(MutableComponent message, MutableComponent target) {
        // Joins the parts under a new empty component, which gives "message - target".
        return JjaLocalizedComponents.empty()
                .m_7220_(message)
                .m_7220_(JjaLocalizedComponents.literal(" - "))
                .m_7220_(target);
    }

}
