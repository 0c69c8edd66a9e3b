/*
 * Adds no members; it exposes living-entity damage access under the RCT package.
 */
package com.miravio.jja.jujutsu.rct.minecraft;

import com.miravio.jja.combat.damage.LivingEntityDamageAccess;

public interface RCTDamageFeedbackContract extends LivingEntityDamageAccess {
}
