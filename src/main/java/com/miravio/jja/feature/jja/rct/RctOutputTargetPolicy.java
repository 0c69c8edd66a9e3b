/*
 * Two boolean rules that decide which entities reverse cursed technique output may hit.
 */
package com.miravio.jja.feature.jja.rct;

public final class RctOutputTargetPolicy {
    private RctOutputTargetPolicy() {
    }

    public static boolean shouldTargetPlayer(
        boolean registeredAttackTarget,
        boolean targetCursedSpirit
    ) {
        // True when both flags agree, either both true or both false.
        return registeredAttackTarget == targetCursedSpirit;
    }

    public static boolean shouldTargetEntity(
        boolean targetCursedSpirit,
        boolean targetHostileToCaster
    ) {
        // Entities that are not cursed spirits always qualify; cursed spirits qualify only when
        // hostile to the caster.
        return !targetCursedSpirit || targetHostileToCaster;
    }
}
