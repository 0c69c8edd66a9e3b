/*
 * Immutable description of one technique that can be imbued into a domain, with its capacity cost
 * for each imbue mode; native domain techniques cost capacity only at sure-kill.
 */
package com.miravio.jja.feature.jja.domain.de;

public record DomainImbueCandidate(
        String assignmentKey,
        int curseTechniqueId,
        int selectTechniqueId,
        int skillId,
        String canonicalName,
        String displayName,
        double rawCost,
        double effect,
        String shikigamiName,
        double shikigamiHp,
        boolean nativeDomainTechnique
) {
    /**
     * Shorter form for ordinary techniques; nativeDomainTechnique defaults to false.
     */
    public DomainImbueCandidate(
            String assignmentKey,
            int curseTechniqueId,
            int selectTechniqueId,
            int skillId,
            String canonicalName,
            String displayName,
            double rawCost,
            double effect,
            String shikigamiName,
            double shikigamiHp
    ) {
        this(
                assignmentKey,
                curseTechniqueId,
                selectTechniqueId,
                skillId,
                canonicalName,
                displayName,
                rawCost,
                effect,
                shikigamiName,
                shikigamiHp,
                false
        );
    }

    public DomainImbueCandidate {
        // Null text fields become empty strings, so callers can compare keys and names without
        // null checks.
        assignmentKey = assignmentKey == null ? "" : assignmentKey;
        canonicalName = canonicalName == null ? "" : canonicalName;
        displayName = displayName == null ? "" : displayName;
        shikigamiName = shikigamiName == null ? "" : shikigamiName;
    }

    /**
     * Negative raw costs count as zero. Example: with rawCost 4, a normal technique costs 4 times
     * the mode's multiplier. A native one costs 4 only at SURE_KILL and 0 at any other mode.
     */
    public double capacityCost(DomainImbueMode mode) {
        if (mode == null || mode == DomainImbueMode.DISABLED) {
            return 0.0;
        }
        if (nativeDomainTechnique) {
            return mode == DomainImbueMode.SURE_KILL ? Math.max(0.0, rawCost) : 0.0;
        }
        return Math.max(0.0, rawCost) * mode.costMultiplier();
    }

    /**
     * Outside SURE_KILL, including null or DISABLED, the unscaled raw cost is shown, so the shown
     * value can differ from what capacityCost charges.
     */
    public double displayCost(DomainImbueMode mode) {
        if (mode == DomainImbueMode.SURE_KILL) {
            return capacityCost(mode);
        }
        return Math.max(0.0, rawCost);
    }
}
