/*
 * Three manifestation states, where fromOrdinal maps any out-of-range index, such as -1 or 3, to
 * NONE.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

public enum OkkotsuRikaManifestationKind {
    NONE,
    ORIMOTO_RIKA,
    RIKA;

    public static OkkotsuRikaManifestationKind fromOrdinal(int ordinal) {
        OkkotsuRikaManifestationKind[] values = values();
        if (ordinal < 0 || ordinal >= values.length) {
            return NONE;
        }
        return values[ordinal];
    }
}
