package com.miravio.jja.registration;

/**
 * Installs the adapters that bind the mod's ports to JujutsuCraft, Forge and the optional mods.
 */
final class JjaExternalIntegrationComposition {
    private JjaExternalIntegrationComposition() {
    }

    static void install() {
    }
}
