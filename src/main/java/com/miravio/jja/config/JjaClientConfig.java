package com.miravio.jja.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Defines client-only JJA rendering settings.
 */
public final class JjaClientConfig {
  /**
   * Stores the built Forge client config spec.
   */
  public static final ForgeConfigSpec SPEC;

  /**
   * Enables player sleeve layer rendering on Twinned Body extra arms.
   */
  public static final ForgeConfigSpec.BooleanValue RENDER_TWINNED_BODY_EXTRA_ARM_SLEEVES;

  static {
    ForgeConfigSpec.Builder builder=new ForgeConfigSpec.Builder();
    // The two pushes place the entry at jja.twinned_body.render_extra_arm_sleeves. Each push needs
    // a matching pop, in reverse order, before build.
    builder.push("jja");
    builder.push("twinned_body");
    RENDER_TWINNED_BODY_EXTRA_ARM_SLEEVES=builder.comment("Render player skin sleeve layers on Twinned Body extra arms.").define("render_extra_arm_sleeves",true);
    builder.pop();
    builder.pop();
    SPEC=builder.build();
  }

  /**
   * Prevents instantiation of the client config facade.
   */
  private JjaClientConfig() {
  }
}
