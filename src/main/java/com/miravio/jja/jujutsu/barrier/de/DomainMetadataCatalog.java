/*
 * Static lookup of domain ID facts. An ID is known if JjcTechniqueCatalog lists it as a domain
 * active ID or it is one of three local IDs, and two IDs carry fixed clash multipliers.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueCatalog;

import java.util.Map;
import java.util.Set;

final class DomainMetadataCatalog {
    public static final int KENJAKU_DOMAIN_ID = 81;
    private static final Set<Integer> JJA_SEMANTIC_DOMAIN_IDS = Set.of(
        33,
        37,
        KENJAKU_DOMAIN_ID
    );
    private static final Map<Integer, Double> FIXED_SPECIAL_CLASH_MULTIPLIERS = Map.of(
        27, 1.5,
        29, 2.0
    );

    private DomainMetadataCatalog() {
    }

    public static boolean isKnownDomain(int domainId) {
        return JjcTechniqueCatalog.hasDomainActiveId(domainId)
            || JJA_SEMANTIC_DOMAIN_IDS.contains(domainId);
    }

    public static double fixedSpecialClashMultiplier(int domainId) {
        // IDs 27 and 29 give 1.5 and 2.0; every other ID, known or not, gives the neutral 1.0.
        return FIXED_SPECIAL_CLASH_MULTIPLIERS.getOrDefault(domainId, 1.0);
    }
}
