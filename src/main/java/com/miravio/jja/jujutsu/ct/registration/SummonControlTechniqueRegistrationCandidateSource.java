/*
 * Offers one registration candidate per summon-control entry resolved for the player, but only for
 * curse technique id 18. Each candidate keeps the entry's select id and canonical name and gets a
 * cost of 0.0.
 */
package com.miravio.jja.jujutsu.ct.registration;

import com.miravio.jja.jujutsu.ct.summon.SummonControlCatalog;

import java.util.ArrayList;
import java.util.List;

final class SummonControlTechniqueRegistrationCandidateSource implements TechniqueRegistrationCandidateSource {
    static final SummonControlTechniqueRegistrationCandidateSource INSTANCE =
            new SummonControlTechniqueRegistrationCandidateSource();

    private static final int GETO_CT_ID = 18;

    private SummonControlTechniqueRegistrationCandidateSource() {
    }

    @Override
    public List<TechniqueRegistrationCandidate> collect(TechniqueRegistrationCandidateContext context) {
        // Every other curse technique yields an empty list, so this source adds nothing for them.
        if (context.curseTechniqueId() != GETO_CT_ID) {
            return List.of();
        }
        // A fresh mutable list is filled in catalog order, so candidates keep the order that
        // resolveControlEntries returns.
        List<TechniqueRegistrationCandidate> candidates = new ArrayList<>();
        for (SummonControlCatalog.ResolvedSummonControlEntry entry : SummonControlCatalog.resolveControlEntries(context.player())) {
            candidates.add(new TechniqueRegistrationCandidate(
                    GETO_CT_ID,
                    entry.selectTechniqueId(),
                    entry.canonicalName(),
                    0.0D));
        }
        return candidates;
    }
}
