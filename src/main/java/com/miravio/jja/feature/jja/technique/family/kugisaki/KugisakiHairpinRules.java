/*
 * Clamps a nail count to a non-negative damage multiplier, so -2 becomes 0 and 3 stays 3.
 */
package com.miravio.jja.feature.jja.technique.family.kugisaki;

public final class KugisakiHairpinRules {
    private KugisakiHairpinRules() {}

    public static double resolveNailDamageMultiplier(double nailCount) {
        return Math.max(nailCount, 0.0);
    }
}
