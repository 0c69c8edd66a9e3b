/*
 * Damage counts as an external attack only when it lacks the invulnerability bypass and involves
 * an explosion, a direct entity or an attacker.
 */
package com.miravio.jja.jujutsu.ct.effect;

final class InfinityProtectionRules {
    private InfinityProtectionRules() {
    }

    static boolean blocksExternalAttack(boolean bypassesInvulnerability, boolean explosion,
            boolean hasDirectEntity, boolean hasAttacker) {
        return !bypassesInvulnerability && (explosion || hasDirectEntity || hasAttacker);
    }
}
