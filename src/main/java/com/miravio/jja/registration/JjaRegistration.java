/*
 * Mod registration entry point: installs gameplay feature wiring, then external integrations, then
 * Forge registrations using the given loading context.
 */
package com.miravio.jja.registration;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class JjaRegistration {
  private JjaRegistration() {
  }

  public static void register(FMLJavaModLoadingContext context) {
    JjaGameplayFeatureComposition.install();
    JjaExternalIntegrationComposition.install();
    JjaForgeRegistration.register(context);
  }
}
