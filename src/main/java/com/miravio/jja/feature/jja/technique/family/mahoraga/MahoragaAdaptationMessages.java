/*
 * Builds chat components for adaptation messages, in the form of a base message, then " - ", then
 * a target. The target comes from MahoragaAdaptation for ordinary keys, or from the damage source
 * text when a direct-damage adaptation starts. phenomenonTarget maps the five known phenomenon
 * keys to translatable names and shows any other key as literal text.
 */
package com.miravio.jja.feature.jja.technique.family.mahoraga;

import com.miravio.jja.feature.jja.technique.shared.display.JjaLocalizedComponents;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

final class MahoragaAdaptationMessages {

    /**
     * Translation keys for phenomenon names; each one pairs with a single case in
     * phenomenonTarget.
     */
    private static final String KEY_PHENOMENON_SLASH = "phenomenon.jja.slash";
    private static final String KEY_PHENOMENON_FIRE = "phenomenon.minecraft.fire";
    private static final String KEY_PHENOMENON_EXPLOSION = "phenomenon.minecraft.explosion";
    private static final String KEY_PHENOMENON_LIGHTNING = "phenomenon.minecraft.lightning";
    private static final String KEY_PHENOMENON_FREEZING = "phenomenon.minecraft.freezing";

    private MahoragaAdaptationMessages() {
    }

    static MutableComponent appendTarget(
            final MutableComponent baseMessage,
            final String adaptationKey
    ) {
        // Delegates with no entity context.
        return appendTarget(baseMessage, adaptationKey, null);
    }

    static MutableComponent appendTarget(
            final MutableComponent baseMessage,
            final String adaptationKey,
            final Entity context
    ) {
        // A null or empty key returns the base message unchanged, with no dash added.
        if (adaptationKey == null || adaptationKey.isEmpty()) {
            return baseMessage;
        }
        return appendDashTarget(
                baseMessage,
                MahoragaAdaptation.buildAdaptationTargetMessage(adaptationKey, context)
        );
    }

    static MutableComponent directDamageStart(
            final MutableComponent baseMessage,
            final String adaptationKey,
            final DamageSource damageSource
    ) {
        // There is no empty-key check here: the damageSourceDisplay text is always appended, and
        // it is empty when both key and source are null.
        return appendDashTarget(
                baseMessage,
                JjaLocalizedComponents.literal(MahoragaDirectDamageAdaptation.damageSourceDisplay(adaptationKey, damageSource))
        );
    }

    static MutableComponent phenomenonTarget(final String key) {
        // Switching on a null key throws NullPointerException, so callers must pass a non-null
        // key; unknown keys fall back to their raw text.
        return switch (key) {
            case "jja:is_slash" ->
                    JjaLocalizedComponents.translatable(KEY_PHENOMENON_SLASH);
            case "minecraft:is_fire" ->
                    JjaLocalizedComponents.translatable(KEY_PHENOMENON_FIRE);
            case "minecraft:is_explosion" ->
                    JjaLocalizedComponents.translatable(KEY_PHENOMENON_EXPLOSION);
            case "minecraft:is_lightning" ->
                    JjaLocalizedComponents.translatable(KEY_PHENOMENON_LIGHTNING);
            case "minecraft:is_freezing" ->
                    JjaLocalizedComponents.translatable(KEY_PHENOMENON_FREEZING);
            default ->
                    JjaLocalizedComponents.literal(key);
        };
    }

    /**
     * Wraps a target that is already built as "DamageSource (target)"; the surrounding words are
     * literal and are not translated.
     */
    static MutableComponent damageSourceTarget(final Component target) {
        return JjaLocalizedComponents.empty()
                .m_7220_(JjaLocalizedComponents.literal("DamageSource ("))
                .m_7220_(target)
                .m_7220_(JjaLocalizedComponents.literal(")"));
    }

    private static MutableComponent appendDashTarget(
            final MutableComponent baseMessage,
            final MutableComponent target
    ) {
        // The result starts from a new empty component and reads as base, then " - ", then target.
        return JjaLocalizedComponents.empty()
                .m_7220_(baseMessage)
                .m_7220_(JjaLocalizedComponents.literal(" - "))
                .m_7220_(target);
    }
}
