/*
 * Chooses which imbue candidates become active within a capacity budget. Each candidate's
 * configured mode is normalized, the candidates are sorted by cost, and they are admitted greedily
 * while the running total fits. A SURE_KILL candidate that clashes with an already active
 * sure-kill is downgraded to a normalized SURE_HIT. The Result holds an immutable list of
 * assignments and the capacity used.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Function;

final class DomainImbueActivationResolver {
    private DomainImbueActivationResolver() {
    }

    static Result resolve(
        List<DomainImbueCandidate> candidates,
        Function<DomainImbueCandidate, DomainImbueMode> configuredModes,
        DomainImbueMode configuredMaximum,
        double effectiveCapacity,
        BiPredicate<DomainImbueCandidate, DomainImbueCandidate> sureKillCompatibility
    ) {
        // With no candidates the result is empty with zero used capacity.
        if (candidates == null || candidates.isEmpty()) return new Result(List.of(), 0.0D);

        List<RankedCandidate> ranked = new ArrayList<>(candidates.size());
        for (int index = 0; index < candidates.size(); index++) {
            DomainImbueCandidate candidate = candidates.get(index);
            // Null entries are skipped, but the loop index still records each candidate's original
            // position for tie-breaking.
            if (candidate == null) continue;
            DomainImbueMode configured = DomainImbueRuntimePolicy.normalizeMode(
                candidate,
                configuredModes.apply(candidate),
                configuredMaximum
            );
            ranked.add(new RankedCandidate(candidate, configured, index));
        }

        // Cheapest configured cost first, then earlier list position, then assignment key; the
        // cost is taken before any sure-kill downgrade.
        ranked.sort(Comparator
            .comparingDouble(RankedCandidate::configuredCost)
            .thenComparingInt(RankedCandidate::catalogIndex)
            .thenComparing(entry -> entry.candidate().assignmentKey()));

        // A negative capacity becomes a zero budget, so only zero-cost modes other than DISABLED
        // can still be admitted.
        double budget = Math.max(0.0D, effectiveCapacity);
        double used = 0.0D;
        List<DomainImbueAssignment> active = new ArrayList<>();
        List<DomainImbueCandidate> activeSureKill = new ArrayList<>();

        for (RankedCandidate entry : ranked) {
            DomainImbueCandidate candidate = entry.candidate();
            DomainImbueMode resolvedMode = entry.mode();
            if (resolvedMode == DomainImbueMode.SURE_KILL
                && activeSureKill.stream().anyMatch(other -> !sureKillCompatibility.test(other, candidate))) {
                resolvedMode = DomainImbueRuntimePolicy.normalizeMode(candidate, DomainImbueMode.SURE_HIT, configuredMaximum);
            }
            double cost = candidate.capacityCost(resolvedMode);
            // Skipping does not stop the loop: with a budget of 10 and costs 3, 4 and 5, the first
            // two are admitted (used 7), then 7 + 5 = 12 > 10 skips the third.
            if (resolvedMode == DomainImbueMode.DISABLED || used + cost > budget) continue;

            active.add(new DomainImbueAssignment(candidate, resolvedMode));
            used += cost;
            if (resolvedMode == DomainImbueMode.SURE_KILL) activeSureKill.add(candidate);
        }
        return new Result(List.copyOf(active), used);
    }

    private record RankedCandidate(DomainImbueCandidate candidate, DomainImbueMode mode, int catalogIndex) {
        double configuredCost() {
            return candidate.capacityCost(mode);
        }
    }

    record Result(List<DomainImbueAssignment> assignments, double usedCapacity) {
        Result {
            // Null assignments become an empty list, and the list is copied so the Result cannot
            // change afterwards.
            assignments = List.copyOf(assignments == null ? List.of() : assignments);
            usedCapacity = Math.max(0.0D, usedCapacity);
        }

        /**
         * Linear search by assignment key; any key without an active assignment reports DISABLED.
         */
        DomainImbueMode activeMode(String assignmentKey) {
            for (DomainImbueAssignment assignment : this.assignments) {
                if (assignment.candidate().assignmentKey().equals(assignmentKey)) return assignment.mode();
            }
            return DomainImbueMode.DISABLED;
        }
    }
}
