/*
 * Decides whether a player may recover a cursed spirit in three stages: hard gates on the context
 * record, then a creative bypass, then a power-versus-resistance test.
 */
package com.miravio.jja.feature.jja.technique.family.geto;

public final class GetoCursedSpiritRecoveryRules {
    private GetoCursedSpiritRecoveryRules() {
    }

    public record RecoveryContext(
            boolean sourceIsPlayer,
            boolean inManipulationDimension,
            boolean sourceHasGetoTechnique,
            boolean sourceUnstable,
            boolean targetIsPlayer,
            boolean targetAlive,
            boolean targetIsCursedSpirit,
            double targetSelect,
            double sourceCapturePower,
            double targetStrengthResistance,
            double targetCurrentHealth,
            double targetMaxHealth,
            boolean sourceCreative,
            boolean friend,
            double targetFriendNumWorker) {
    }

    /**
     * Every gate must pass first, including a zero select value and not being a friend. Creative
     * sources skip only the power test.
     */
    public static boolean isRecoverable(RecoveryContext context) {
        if (!context.sourceIsPlayer()
                || context.inManipulationDimension()
                || !context.sourceHasGetoTechnique()
                || context.sourceUnstable()
                || context.targetIsPlayer()
                || !context.targetAlive()
                || !context.targetIsCursedSpirit()
                || context.targetSelect() != 0.0D
                || context.friend()) {
            return false;
        }
        if (context.sourceCreative()) {
            return true;
        }
        return isLogicARecoverable(
                context.sourceCapturePower(),
                context.targetStrengthResistance(),
                context.targetCurrentHealth(),
                context.targetMaxHealth(),
                context.targetFriendNumWorker());
    }

    static boolean isLogicARecoverable(double sourceCapturePower,
            double targetStrengthResistance,
            double targetCurrentHealth,
            double targetMaxHealth,
            double targetFriendNumWorker) {
        // A spirit that already has a non-zero worker number is never recoverable by power.
        if (targetFriendNumWorker != 0.0D) {
            return false;
        }

        // Power above 13 only counts at 30%.
        double effectiveSourcePower = sourceCapturePower;
        // Example: power 20 becomes 13 + 7 * 0.3 = 15.1, while any power below 13 is unchanged.
        if (effectiveSourcePower >= 13.0D) {
            effectiveSourcePower = 13.0D + (effectiveSourcePower - 13.0D) * 0.3D;
        }

        // A clear power margin captures outright; otherwise compare against health-scaled resistance.
        if (effectiveSourcePower - 8.0D >= targetStrengthResistance) {
            return true;
        }

        // Health values are floored at 0.01 so a zero max health cannot divide by zero. Example:
        // power 15.1 fails the margin test against resistance 10, since 7.1 < 10. At 5 of 20
        // health the target power is 14 * 0.25 = 3.5, and 15.1 * 0.5 = 7.55 captures. At full
        // health the target power is 14, so the capture fails.
        double healthRatio = Math.max(targetCurrentHealth, 0.01D) / Math.max(targetMaxHealth, 0.01D);
        double effectiveTargetPower = (targetStrengthResistance + 4.0D) * healthRatio;
        return effectiveSourcePower * 0.5D >= effectiveTargetPower;
    }
}
