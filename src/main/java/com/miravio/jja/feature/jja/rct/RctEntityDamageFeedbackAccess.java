/*
 * Hook that damage feedback code casts an entity to, so it can mark the entity hurt.
 */
package com.miravio.jja.feature.jja.rct;

public interface RctEntityDamageFeedbackAccess {
    void jja$markHurt();
}
