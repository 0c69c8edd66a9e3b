/*
 * Recipe condition that passes when one named common-config boolean equals the value written in
 * the recipe JSON. register adds the Serializer to CraftingHelper when the recipe-serializer
 * registry event fires. Serializer.read checks the key against the five known constants before
 * building the condition, and test looks up the live value by key each time it runs. Recipe JSON
 * must spell the keys exactly as the constants below.
 */
package com.miravio.jja.integration.forge.config;

import com.miravio.jja.integration.forge.config.common.DomainConfig;
import com.miravio.jja.integration.forge.config.common.ReverseCursedTechniqueConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads and evaluates the small set of repository-defined recipe conditions that depend on common configs.
 */
final class JjaCommonConfigCondition implements ICondition {
    // JSON keys used by repository-owned recipe JSON to express common-config conditions.
    public static final String DOMAIN_PROGRESSION_KEY = "JJA.domain.staged_progression";
    public static final String RCT_OUTPUT_KEY = "JJA.RCT.output";
    public static final String RCT_BRAIN_DESTRUCTION_KEY = "JJA.RCT.brain_destruction";
    public static final String RCT_BRAIN_REGENERATION_KEY = "JJA.RCT.brain_regeneration";
    public static final String RCT_AUTO_KEY = "JJA.RCT.auto_rct_enabled";
    /**
     * The condition and its serializer both report this id, which ties JSON conditions of this
     * type to Serializer.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("jja", "common_config");
    private final String key;
    private final boolean expectedValue;
    private JjaCommonConfigCondition(String key, boolean expectedValue) {
        this.key = key;
        this.expectedValue = expectedValue;
    }
    /**
     * RegisterEvent fires for each registry; the key check registers the serializer only on the
     * recipe-serializer event.
     */
    public static void register(RegisterEvent event) {
        if (event.getRegistryKey().equals(ForgeRegistries.Keys.RECIPE_SERIALIZERS)) {
            CraftingHelper.register(Serializer.INSTANCE);
        }
    }
    @Override public ResourceLocation getID() { return ID; }
    /**
     * The config is read at test time, not at parse time; for example, key RCT_OUTPUT_KEY with
     * value false passes only while RCT output is disabled.
     */
    @Override public boolean test(IContext context) { return resolveValue(key) == expectedValue; }
    private static boolean resolveValue(String key) {
        return switch (key) {
            case DOMAIN_PROGRESSION_KEY -> DomainConfig.stagedProgression();
            case RCT_OUTPUT_KEY -> ReverseCursedTechniqueConfig.outputEnabled();
            case RCT_BRAIN_DESTRUCTION_KEY -> ReverseCursedTechniqueConfig.brainDestructionEnabled();
            case RCT_BRAIN_REGENERATION_KEY -> ReverseCursedTechniqueConfig.brainRegenerationEnabled();
            case RCT_AUTO_KEY -> ReverseCursedTechniqueConfig.autoRctEnabled();
            default -> throw new JsonSyntaxException("Unknown JJA common config condition key: " + key);
        };
    }
    /**
     * Must list the same keys as resolveValue; a key added to only one switch is either rejected
     * at parse time or throws when tested.
     */
    private static void validateKey(String key) {
        switch (key) {
            case DOMAIN_PROGRESSION_KEY, RCT_OUTPUT_KEY, RCT_BRAIN_DESTRUCTION_KEY, RCT_BRAIN_REGENERATION_KEY, RCT_AUTO_KEY -> {
            }
            default -> throw new JsonSyntaxException("Unknown JJA common config condition key: " + key);
        }
    }
    /**
     * Reads and writes the recipe condition's {@code key} and {@code value} JSON fields.
     */
    public static final class Serializer implements IConditionSerializer<JjaCommonConfigCondition> {
        /**
         * The single instance that register hands to CraftingHelper.
         */
        private static final Serializer INSTANCE = new Serializer();
        private Serializer() {
        }
        @Override public void write(JsonObject json, JjaCommonConfigCondition value) {
            json.addProperty("key", value.key);
            // write emits the same key and value fields that read consumes, so a written condition
            // reads back with the same key and expected value.
            json.addProperty("value", value.expectedValue);
        }
        @Override
        public JjaCommonConfigCondition read(JsonObject json) {
            String key = GsonHelper.m_13906_(json, "key");
            // Checked before value is read, so an unknown key fails with its name in the message
            // even when value is missing.
            validateKey(key);
            boolean expected = GsonHelper.m_13912_(json, "value");
            return new JjaCommonConfigCondition(key, expected);
        }
        @Override public ResourceLocation getID() { return ID; }
    }
}
