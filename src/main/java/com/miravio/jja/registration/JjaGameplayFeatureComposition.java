package com.miravio.jja.registration;

/**
 * Installs the gameplay compositions, which bind the mod's feature ports to one another.
 */
final class JjaGameplayFeatureComposition {
    private JjaGameplayFeatureComposition() {
    }

    static void install() {
    }
}
