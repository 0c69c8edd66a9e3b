/*
 * Pure boolean and numeric gates for a levitation-and-teleport ability, taking flags the caller
 * has already read rather than game objects. Award checks decide when each spell is granted, the
 * apply, allow and charge checks decide use while the key is held, and the charge helpers turn
 * held ticks into a scan distance.
 */
package com.miravio.jja.jujutsu.ct.character.gojo;

final class GojoTeleportRules {
    private GojoTeleportRules() {
    }

    /**
     * Ids arrive as doubles and are rounded, so 1.6 counts as 2; a match in either slot is enough.
     */
    static boolean isGojoTechnique(double technique1Id, double technique2Id) {
        return Math.round(technique1Id) == 2 || Math.round(technique2Id) == 2;
    }

    static boolean shouldAwardLevitation(boolean hasGojoTechnique, boolean hasSixEyes, boolean hasGradeOneLevel) {
        return hasGojoTechnique && hasSixEyes && hasGradeOneLevel;
    }

    static boolean shouldAwardTeleport(boolean hasGojoTechnique, boolean hasSixEyes, boolean hasSpecialGradeOne, boolean hasRctOne) {
        return hasGojoTechnique && hasSixEyes && hasSpecialGradeOne && hasRctOne;
    }

    static boolean shouldApplyLevitation(boolean hasGojoTechnique, boolean hasLevitationSpell, boolean isLevitationActive) {
        return hasGojoTechnique && hasLevitationSpell && isLevitationActive;
    }

    /**
     * Unlike shouldCharge, this also requires Six Eyes and no active cooldown.
     */
    static boolean shouldAllowTeleport(boolean hasGojoTechnique, boolean hasSixEyes, boolean hasTeleportSpell, boolean isLevitationActive, boolean isTeleportOnCooldown) {
        return hasGojoTechnique && hasSixEyes && hasTeleportSpell && isLevitationActive && !isTeleportOnCooldown;
    }

    static boolean shouldCharge(boolean hasGojoTechnique, boolean hasTeleportSpell, boolean isLevitationActive, boolean isPressed) {
        return hasGojoTechnique && hasTeleportSpell && isLevitationActive && isPressed;
    }

    static boolean shouldKeepCharge(int currentSkillId, boolean canUseTeleport) {
        return currentSkillId == 216 && canUseTeleport;
    }

    static boolean shouldPerformOnRelease(int currentSkillId, int chargeTicks, boolean canUseTeleport) {
        return currentSkillId == 216 && chargeTicks > 0 && canUseTeleport;
    }

    /**
     * Only skill 216 is held back by the cooldown; any other selection always returns true.
     */
    static boolean canStartSelected(int selectedSkillId, boolean isTeleportOnCooldown) {
        return selectedSkillId != 216 || !isTeleportOnCooldown;
    }

    static int clampChargeTicks(int chargeTicks) {
        return Math.max(0, Math.min(chargeTicks, 20));
    }

    /**
     * Charge is clamped to 0..20 first, so the result spans 0 to 400; e.g. 7 ticks gives 140 and
     * 35 ticks gives 400.
     */
    static double scanDistance(int chargeTicks) {
        return clampChargeTicks(chargeTicks) * 20.0D;
    }
}
