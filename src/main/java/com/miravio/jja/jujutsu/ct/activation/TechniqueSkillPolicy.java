package com.miravio.jja.jujutsu.ct.activation;

/**
 * Stable technique policy keyed by skill identifier.
 */
record TechniqueSkillPolicy(
        /** Number of usable free hands required to use the skill. */
        int requiredFreeHands,
        /** True when held items must not provide the damage bonus. */
        boolean disableHeldItemDamageBonus,
        /** Body requirement for starting the technique action. */
        TechniqueBodyRequirement startRequirement,
        /** Body requirement for resolving an impact. */
        TechniqueBodyRequirement impactRequirement) {
    public TechniqueSkillPolicy {
        // Out-of-range hand counts throw at construction, so every policy holds 0 to 2.
        if (requiredFreeHands < 0 || requiredFreeHands > 2) {
            throw new IllegalArgumentException("requiredFreeHands must be between 0 and 2");
        }
        // Null body requirements become NONE, so readers never see null.
        if (startRequirement == null) {
            startRequirement = TechniqueBodyRequirement.NONE;
        }
        if (impactRequirement == null) {
            impactRequirement = TechniqueBodyRequirement.NONE;
        }
    }

    public TechniqueSkillPolicy(int requiredFreeHands, boolean disableHeldItemDamageBonus) {
        this(requiredFreeHands, disableHeldItemDamageBonus,
                TechniqueBodyRequirement.NONE, TechniqueBodyRequirement.NONE);
    }

    /**
     * Needs no free hands and keeps the held-item damage bonus.
     */
    public static TechniqueSkillPolicy unrestricted() {
        return new TechniqueSkillPolicy(0, false);
    }

    /**
     * Requiring hands also disables the held-item damage bonus, e.g. requiringFreeHands(2) gives
     * (2, true, NONE, NONE).
     */
    public static TechniqueSkillPolicy requiringFreeHands(int requiredFreeHands) {
        return new TechniqueSkillPolicy(requiredFreeHands, true);
    }

    /**
     * Returns a new policy with the hand count and bonus flag kept. A null requirement passed here
     * becomes NONE.
     */
    public TechniqueSkillPolicy withBodyRequirements(
            TechniqueBodyRequirement startRequirement,
            TechniqueBodyRequirement impactRequirement) {
        return new TechniqueSkillPolicy(
                this.requiredFreeHands, this.disableHeldItemDamageBonus,
                startRequirement, impactRequirement);
    }
}
