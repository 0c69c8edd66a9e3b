/*
 * Declares hooks that apply armor and magic absorption to a damage amount and play the hurt sound
 * for a damage source.
 */
package com.miravio.jja.feature.combat.damage;

import net.minecraft.world.damagesource.DamageSource;

public interface LivingEntityDamageAccess {
    float jja$getDamageAfterArmorAbsorb(DamageSource source, float amount);

    float jja$getDamageAfterMagicAbsorb(DamageSource source, float amount);

    void jja$playHurtSound(DamageSource source);
}
