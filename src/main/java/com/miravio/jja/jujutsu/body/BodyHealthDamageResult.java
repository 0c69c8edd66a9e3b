/*
 * Immutable pair of health and absorbed damage from one mutation, with their sum.
 */
package com.miravio.jja.jujutsu.body;

record BodyHealthDamageResult(float healthDamage, float absorbedDamage) {
    static final BodyHealthDamageResult NONE = new BodyHealthDamageResult(0.0F, 0.0F);

    float totalConsumed() {
        return healthDamage + absorbedDamage;
    }
}
