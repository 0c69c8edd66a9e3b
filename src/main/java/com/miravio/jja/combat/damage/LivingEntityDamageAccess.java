/*
 * Declares three jja$-prefixed hooks taking a DamageSource: two return a damage amount after armor
 * and after magic absorption, one plays the hurt sound.
 */
package com.miravio.jja.combat.damage;

import net.minecraft.world.damagesource.DamageSource;

public interface LivingEntityDamageAccess {
   float jja$getDamageAfterArmorAbsorb(DamageSource source, float amount);

   float jja$getDamageAfterMagicAbsorb(DamageSource source, float amount);

   void jja$playHurtSound(DamageSource source);
}
