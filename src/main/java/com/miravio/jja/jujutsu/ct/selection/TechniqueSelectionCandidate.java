package com.miravio.jja.jujutsu.ct.selection;

/**
 * One entry offered to JJC's technique selection cycle. An empty name means the slot holds
 * nothing and the cycle skips it.
 */
public record TechniqueSelectionCandidate(double selectTechniqueId, String name, boolean passive, boolean physical, double cost) {
    public TechniqueSelectionCandidate {
        name = name == null ? "" : name;
    }

    public static TechniqueSelectionCandidate none(double selectTechniqueId) {
        return new TechniqueSelectionCandidate(selectTechniqueId, "", false, false, 0.0D);
    }

    public boolean isEmpty() {
        return this.name.isEmpty();
    }
}
