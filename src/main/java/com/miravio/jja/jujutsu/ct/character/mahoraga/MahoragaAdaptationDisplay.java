/*
 * Builds the chat components that announce when an adaptation starts and how it progresses, and
 * sends them to a Player entity. Start keys come from MahoragaDamageObservation. Every start or
 * progress text is passed to MahoragaAdaptationMessages.appendTarget, which calls targetMessage
 * back to render the key after a dash. targetMessage chooses a rendering from the shape of the
 * key. Skill and domain keys get a technique name from, in order, a stored observation name, fixed
 * translation keys, the addon catalog, and then a probe on the player.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.jujutsu.ct.display.JjaLocalizedComponents;
import com.miravio.jja.jujutsu.ct.display.JjaTechniqueDisplayNameResolver;
import com.miravio.jja.jujutsu.ct.selection.JjaAddonTechniqueSelectionCatalog;
import com.miravio.jja.jujutsu.ct.selection.JjcTechniqueDefinitionProbe;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionCandidate;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class MahoragaAdaptationDisplay {
    private MahoragaAdaptationDisplay() {
    }

    /**
     * Returns null rather than an empty component when MahoragaDamageObservation gives back an
     * empty key, so callers must check for null before sending.
     */
    public static Component consumeStartMessage(Entity mahoraga) {
        String message = MahoragaDamageObservation.consumeStartMessageKey(mahoraga);

        return message.isEmpty() ? null : startMessage(message);
    }

    /**
     * Works like consumeStartMessage, except that direct-damage keys take their label from the
     * given DamageSource through directDamageStart, not from targetMessage.
     */
    public static Component consumeDirectDamageStartMessage(Entity mahoraga, DamageSource source) {
        String message = MahoragaDamageObservation.consumeStartMessageKey(mahoraga);

        if (message.isEmpty()) {
            return null;
        } else if (MahoragaDirectDamageAdaptation.isKey(message)) {
            return MahoragaAdaptationMessages.directDamageStart(startMessage(), message, source);
        } else {
            return startMessage(message);
        }
    }

    static void displayStart(Entity mahoraga, String startedKey) {
        display(mahoraga, startMessage(startedKey, mahoraga));
    }

    static void display(Entity mahoraga, Component message) {
        // Only Player instances receive the message, and only when m_5776_ of their level is
        // false. Every other entity is silently skipped.
        if (mahoraga instanceof Player player && !player.m_9236_().m_5776_()) {
            player.m_5661_(message, false);
        }
    }

    /**
     * classUnlocked chooses the completion text over the stage-advanced text. The overloads below
     * add a dashed target when a key is given.
     */
    static MutableComponent stageProgressMessage(boolean classUnlocked) {
        return JjaLocalizedComponents.translatable(classUnlocked
                ? "jujutsu.message.adaptation_complete"
                : "message.jja.mahoraga.adaptation_advanced");
    }

    static MutableComponent stageProgressMessage(boolean classUnlocked, String completedKey) {
        return MahoragaAdaptationMessages.appendTarget(stageProgressMessage(classUnlocked), completedKey);
    }

    static MutableComponent stageProgressMessage(boolean classUnlocked, String completedKey, Entity mahoraga) {
        return MahoragaAdaptationMessages.appendTarget(stageProgressMessage(classUnlocked), completedKey, mahoraga);
    }

    static MutableComponent startMessage() {
        return JjaLocalizedComponents.translatable("jujutsu.message.adaptation_start");
    }

    static MutableComponent startMessage(String key) {
        return MahoragaAdaptationMessages.appendTarget(startMessage(), key);
    }

    static MutableComponent startMessage(String key, Entity mahoraga) {
        return MahoragaAdaptationMessages.appendTarget(startMessage(), key, mahoraga);
    }

    /**
     * Checks run in a fixed order and the first match wins. A key that is both a phenomenon key
     * and has a numeric "skill" suffix is shown as a phenomenon. "toLiving" and any unmatched key
     * fall through to the raw key as literal text.
     */
    static MutableComponent targetMessage(String key, Entity mahoraga) {
        if (key == null || key.isEmpty()) {
            return JjaLocalizedComponents.empty();
        } else if ("toLiving".equals(key)) {
            return JjaLocalizedComponents.literal(key);
        } else if (MahoragaDirectDamageAdaptation.isKey(key)) {
            return JjaLocalizedComponents.literal(MahoragaDirectDamageAdaptation.damageSourceDisplay(key));
        } else if (MahoragaPhenomenonCatalog.isPhenomenonKey(key)) {
            return MahoragaAdaptationMessages.damageSourceTarget(MahoragaAdaptationMessages.phenomenonTarget(key));
        } else if (MahoragaEntityAdaptation.isKey(key)) {
            return MahoragaEntityAdaptation.target(mahoraga, key);
        } else if (MahoragaAdaptationState.hasNumericSuffix(key, "skill")) {
            // Strips the prefix before parsing, so "skill305" passes "305".
            return skillTechniqueDisplay(key, key.substring("skill".length()), mahoraga);
        } else if (MahoragaAdaptationState.hasNumericSuffix(key, "domain")) {
            return domainTechniqueDisplay(key, key.substring("domain".length()), mahoraga);
        } else {
            return JjaLocalizedComponents.literal(key);
        }
    }

    private static MutableComponent skillTechniqueDisplay(String key, String suffix, Entity mahoraga) {
        try {
            // The number packs the skill into the hundreds and the context into the remainder: 305
            // gives skill 3 and context 5, and 1221 gives skill 12 and context 21. A suffix too
            // large for an int throws and is caught below.
            int skillNumber = Integer.parseInt(suffix);
            int skill = skillNumber / 100;
            int context = skillNumber % 100;
            String storedKey = techniqueNameKey(key, mahoraga, skill, context);
            // An empty name key means no source could name the technique, so the raw key is shown
            // instead.
            return storedKey.isEmpty()
                    ? JjaLocalizedComponents.literal(key)
                    : JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(null, skill, context, storedKey);
        } catch (NumberFormatException exception) {
            return JjaLocalizedComponents.literal(key);
        }
    }

    private static MutableComponent domainTechniqueDisplay(String key, String suffix, Entity mahoraga) {
        try {
            int skill = Integer.parseInt(suffix);
            // Domain keys carry only the skill number, so context 20 is fixed here. For context
            // 20, techniqueNameKey also sets the probe's last argument to true.
            String storedKey = techniqueNameKey(key, mahoraga, skill, 20);

            return storedKey.isEmpty()
                    ? JjaLocalizedComponents.literal(key)
                    : JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(null, skill, 20, storedKey);
        } catch (NumberFormatException exception) {
            return JjaLocalizedComponents.literal(key);
        }
    }

    /**
     * Returns an empty string when nothing names the technique. A name stored for this exact key
     * by MahoragaTechniqueObservation beats every other rule, even the fixed context mappings.
     */
    private static String techniqueNameKey(String key, Entity mahoraga, int skill, int context) {
        String storedKey = MahoragaTechniqueObservation.storedName(mahoraga, key);
        if (!storedKey.isEmpty()) {
            return storedKey;
        }

        if (context >= 0 && context <= 2) {
            // Contexts 0, 1 and 2 map to attack1, attack2 and attack3.
            return "jujutsu.technique.attack" + (context + 1);
        } else if (context == 21) {
            return "jujutsu.technique.cancel_domain";
        } else {
            // Contexts other than 0 to 2 and 21, including domain context 20, first try the addon
            // catalog.
            TechniqueSelectionCandidate addonCandidate = JjaAddonTechniqueSelectionCatalog.resolveDefinedCandidate(skill, context);
            if (!addonCandidate.isEmpty()) {
                return addonCandidate.name();
            }

            // The probe needs a ServerPlayer. Any other entity gets "", so its key is shown raw.
            if (mahoraga instanceof ServerPlayer player) {
                JjcTechniqueDefinitionProbe.Definition definition = JjcTechniqueDefinitionProbe.probe(player, skill, context, context == 20);
                return definition == null ? "" : definition.canonicalName();
            } else {
                return "";
            }
        }
    }

}
