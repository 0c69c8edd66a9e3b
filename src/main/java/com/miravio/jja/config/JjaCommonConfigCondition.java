package com.miravio.jja.config;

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
 * Implements a Forge condition that reads JJA common config values at runtime.
 */
public final class JjaCommonConfigCondition implements ICondition {
  /**
   * Defines the common config key for domain progression.
   */
  public static final String DOMAIN_PROGRESSION_KEY="jja.domain_related.domain_progression";

  /**
   * Defines the common config key for RCT output.
   */
  public static final String RCT_OUTPUT_KEY="jja.rct.output";

  /**
   * Defines the common config key for RCT brain destruction.
   */
  public static final String RCT_BRAIN_DESTRUCTION_KEY="jja.rct.brain_destruction";

  /**
   * Defines the common config key for RCT brain regeneration.
   */
  public static final String RCT_BRAIN_REGENERATION_KEY="jja.rct.brain_regeneration";

  /**
   * Defines the common config key for automatic RCT.
   */
  public static final String RCT_AUTO_KEY="jja.rct.auto_rct";

  /**
   * Stores the resource id registered by Forge for JJA common config conditions.
   */
  private static final ResourceLocation ID=ResourceLocation.fromNamespaceAndPath("jja","common_config");

  /**
   * Stores the common config key read by this condition.
   */
  private final String key;

  /**
   * Stores the value that makes this condition pass.
   */
  private final boolean expectedValue;

  /**
   * Creates a JJA common config condition from a supported key and expected value.
   */
  private JjaCommonConfigCondition(String key,boolean expectedValue) {
    this.key=key;
    this.expectedValue=expectedValue;
  }

  /**
   * Registers the JJA common config condition serializer with Forge.
   */
  public static void register(RegisterEvent event) {
    // RegisterEvent fires once per registry, so registering only on the recipe serializer pass
    // keeps the serializer from being registered repeatedly.
    if(!event.getRegistryKey().equals(ForgeRegistries.Keys.RECIPE_SERIALIZERS)) {
      return;
    }
    CraftingHelper.register(Serializer.INSTANCE);
  }

  /**
   * Returns the Forge condition id used by matching JSON conditions.
   */
  @Override
  public ResourceLocation getID() {
    return ID;
  }

  /**
   * Evaluates the configured JJA common config entry.
   */
  @Override
  public boolean test(IContext context) {
    // The config is read each time the condition is tested, not when the JSON is read, so the
    // result follows the current value. Example: key RCT_AUTO_KEY with expected false passes only
    // while auto RCT is disabled.
    return resolveValue(key)==expectedValue;
  }

  /**
   * Resolves a supported JJA common config key to its current boolean value.
   */
  private static boolean resolveValue(String key) {
    // Must list the same keys as validateKey. A key added to only one switch is either rejected on
    // read or throws during test.
    return switch(key) {
      case DOMAIN_PROGRESSION_KEY -> JjaCommonConfig.DOMAIN_PROGRESSION.get();
      case RCT_OUTPUT_KEY -> JjaCommonConfig.RCT_OUTPUT_ENABLED.get();
      case RCT_BRAIN_DESTRUCTION_KEY -> JjaCommonConfig.BRAIN_DESTRUCTION_ENABLED.get();
      case RCT_BRAIN_REGENERATION_KEY -> JjaCommonConfig.BRAIN_REGENERATION_ENABLED.get();
      case RCT_AUTO_KEY -> JjaCommonConfig.AUTO_RCT_ENABLED.get();
      // Conditions built by read never reach this branch, because validateKey rejects the same
      // keys first.
      default -> throw new JsonSyntaxException("Unknown JJA common config condition key: "+key);
    };
  }

  /**
   * Validates that serialized conditions only use supported common config keys.
   */
  private static void validateKey(String key) {
    // Unknown keys fail while the condition JSON is read, not later when the condition is tested.
    switch(key) {
      case DOMAIN_PROGRESSION_KEY, RCT_OUTPUT_KEY, RCT_BRAIN_DESTRUCTION_KEY, RCT_BRAIN_REGENERATION_KEY, RCT_AUTO_KEY -> {
        return;
      }
      default -> throw new JsonSyntaxException("Unknown JJA common config condition key: "+key);
    }
  }

  /**
   * Serializes {@link JjaCommonConfigCondition} instances to and from Forge condition JSON.
   */
  public static final class Serializer implements IConditionSerializer<JjaCommonConfigCondition> {
    /**
     * Provides the shared serializer instance registered with Forge.
     */
    private static final Serializer INSTANCE=new Serializer();

    /**
     * Prevents instantiation outside the shared serializer instance.
     */
    private Serializer() {
    }

    /**
     * Writes the condition key and expected value into a JSON object.
     */
    @Override
    public void write(JsonObject json,JjaCommonConfigCondition value) {
      // Writes the same "key" and "value" fields that read consumes, so a written condition reads
      // back with equal key and expected value.
      json.addProperty("key",value.key);
      json.addProperty("value",value.expectedValue);
    }

    /**
     * Reads a JJA common config condition from Forge condition JSON.
     */
    @Override
    public JjaCommonConfigCondition read(JsonObject json) {
      String key=GsonHelper.m_13906_(json,"key");
      // Validation runs before construction, so every instance holds one of the five supported
      // keys.
      validateKey(key);
      return new JjaCommonConfigCondition(key,GsonHelper.m_13912_(json,"value"));
    }

    /**
     * Returns the condition serializer id registered with Forge.
     */
    @Override
    public ResourceLocation getID() {
      // Returns the same ID constant as the condition's own getID, which ties condition and
      // serializer together.
      return ID;
    }
  }
}
