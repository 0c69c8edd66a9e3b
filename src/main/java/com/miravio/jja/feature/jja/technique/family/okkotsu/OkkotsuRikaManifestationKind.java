/*
 * Lists the Rika manifestation states; fromOrdinal maps a stored ordinal back and falls back to
 * NONE when it is out of range.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu;

public enum OkkotsuRikaManifestationKind {
    NONE,
    ORIMOTO_RIKA,
    RIKA;

    public static OkkotsuRikaManifestationKind fromOrdinal(int ordinal) {
        OkkotsuRikaManifestationKind[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NONE;
    }
}
