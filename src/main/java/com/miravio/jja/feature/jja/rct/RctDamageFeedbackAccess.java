/*
 * Marker interface that RCT feedback code casts living entities to, inheriting its damage access
 * methods.
 */
package com.miravio.jja.feature.jja.rct;

import com.miravio.jja.feature.combat.damage.LivingEntityDamageAccess;

public interface RctDamageFeedbackAccess extends LivingEntityDamageAccess {
}
